package com.garvodor.ZhongYiTrain;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvodor.ZhongYiTrain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qudao";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.1.4";
  public static final boolean LOG_DEBUG = false;
}
