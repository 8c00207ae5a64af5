package com.syrifen.syrifen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrifen.eagleapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod901fmTheEagle";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.2.2";
  public static final String API_END_POINT = "https://api.streamco.example";
  public static final String radioFilter = "{stationGroup:{eq:kojb}}";
  public static final String stationGroup = "kojb";
}
