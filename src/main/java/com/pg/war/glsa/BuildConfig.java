package com.pg.war.glsa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pg.war.glsa";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 251;
  public static final String VERSION_NAME = "4.5.1";
}
