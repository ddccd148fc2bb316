package com.sylefen.posweb;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.sylefen.posweb";
  public static final String BUILD_TYPE = "debug";

  public static final boolean DRIVE_IN_APK = true;

  public static final boolean useMuxiEmv = false;

  public static final boolean DELETE_BASE_DIR = true;

  public static final int PRM_VERSION = 0;

  public static final String poswebDataPath = "posweb_muxi";
}
