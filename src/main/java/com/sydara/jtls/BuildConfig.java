package com.sydara.jtls;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
