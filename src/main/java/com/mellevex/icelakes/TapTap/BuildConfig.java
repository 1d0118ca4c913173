package com.mellevex.icelakes.TapTap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
