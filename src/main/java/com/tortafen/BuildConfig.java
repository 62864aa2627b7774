package com.tortafen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortafen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "m3i";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "2.581.0.154";
  public static final boolean IS_INTERNAL_NETWORK = false;
  public static final String versionDateTime = "20191023";
}
