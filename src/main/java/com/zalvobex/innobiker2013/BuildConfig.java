package com.zalvobex.innobiker2013;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
