package com.dalrolin.checkme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrolin.checkme";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.91.2";
  public static final int VERSION_CODE = 432;
}
