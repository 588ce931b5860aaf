package com.selrenix.hri.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Restores the real TabActivity code in place of Robolectric's fake. */
@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}
