package com.garraren.banescomovilpa.tcmbpa.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.garraren.banescomovilpa.tcmbpa.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2023032001;
  public static final String VERSION_NAME = "2.0.29";
}
