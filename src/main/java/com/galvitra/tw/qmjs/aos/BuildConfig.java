package com.galvitra.tw.qmjs.aos;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
