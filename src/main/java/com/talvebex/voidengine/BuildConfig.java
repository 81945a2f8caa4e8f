package com.talvebex.voidengine;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
