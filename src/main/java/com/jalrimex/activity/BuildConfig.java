package com.jalrimex.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalrimex.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "5.5.5";
  public static final String API_SERVER_HOST = "https://www.app-server.example/";
}
