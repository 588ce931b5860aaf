package com.selrenix.hri;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
