package com.torritor.zjch;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
