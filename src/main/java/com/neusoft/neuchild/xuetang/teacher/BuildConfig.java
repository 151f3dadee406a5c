package com.neusoft.neuchild.xuetang.teacher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.neusoft.neuchild.xuetang.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NeuTest";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean TEST_MODE = false;
}
