package com.selrenix.hri.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Restores the real TabHost.TabSpec code in place of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
