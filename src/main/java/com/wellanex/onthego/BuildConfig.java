package com.wellanex.onthego;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.wellanex.onthego";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 374;
  public static final String VERSION_NAME = "1.6.107";
  // Fields from build type: release
  public static final String ADDRESS = "https://api.example:5000/";
}
