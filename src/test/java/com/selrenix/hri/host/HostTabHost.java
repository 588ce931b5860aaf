package com.selrenix.hri.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Restores the real TabHost code in place of Robolectric's fake. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
