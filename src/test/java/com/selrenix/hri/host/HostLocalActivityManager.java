/*
 * Replaces LocalActivityManager under Robolectric so TabHost can embed each tab's activity.
 * startActivity builds the activity once per tab id, keeps it in a map, and returns its window.
 * getActivity reads that map, and getCurrentActivity returns the activity started last. Activities
 * are never finished or removed, so switching back to a tab reuses the same instance.
 */
package com.selrenix.hri.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each tab's activity as the device does inside a TabActivity: built with Robolectric,
 * with the TabActivity as its parent, created, started and resumed, its window handed to the tab.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	/**
	 * The manager being shadowed. Its private mParent is the TabActivity that owns the tabs.
	 */
	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// A tab id that was already started returns the stored activity; the intent passed this
		// time is not used for it.
		Activity activity = activities.get(id);
		if (activity == null) {
			Class<? extends Activity> type =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// The parent is set before create, so the activity already has the TabActivity as its
			// parent during its own setup.
			shadowOf(controller.get()).setParent(ReflectionHelpers.<Activity>getField(realManager, "mParent"));
			// postCreate(null) means there is no saved state, and the lifecycle stops at resumed.
			activity = controller.create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until the first startActivity.
		return current;
	}
}
