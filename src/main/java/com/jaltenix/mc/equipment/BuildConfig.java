package com.jaltenix.mc.equipment;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaltenix.mc.ed";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 300300300;
  public static final String VERSION_NAME = "3.3.3";
  public static final boolean LOGGING_ENABLED = ( DEBUG );
}
