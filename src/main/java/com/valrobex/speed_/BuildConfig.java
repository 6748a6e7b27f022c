package com.valrobex.speed_;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrobex.speed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_yingyongbao";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "3.7";
}
