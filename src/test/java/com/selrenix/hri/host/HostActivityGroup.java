package com.selrenix.hri.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Restores the real ActivityGroup code in place of Robolectric's fake. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
