package com.sylefen.posweb_app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "br.com.muxi.pwjar_teste";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "a920";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "1.42.73b01_ecpruebas";
}
