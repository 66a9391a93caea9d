package com.norlebex.drive.dashboard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.norlebex.drive.dashboard";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "product";
    public static final int VERSION_CODE = 9090;
    public static final String VERSION_NAME = "1.6.9090_release-eld_7dff3e2265541201fddf08c26e498501ccd32f10";
}
