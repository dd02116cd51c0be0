package com.elleren.dryv_android.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elleren.dryv_android.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dryv";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "3.2.23";
  public static final String DRYV_WEB_URL = "https://laundry-service.example";
}
