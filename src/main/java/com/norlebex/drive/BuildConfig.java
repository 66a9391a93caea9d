package com.norlebex.drive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norlebex.drive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final long TIMESTAMP = 1531727125380L;
}
