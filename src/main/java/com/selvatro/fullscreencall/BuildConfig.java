package com.selvatro.fullscreencall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
