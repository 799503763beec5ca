package com.zaldefen.bikewificam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldefen.BorescopePlus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eightnew";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.5";
}
