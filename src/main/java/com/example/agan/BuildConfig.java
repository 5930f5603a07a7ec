package com.example.agan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
