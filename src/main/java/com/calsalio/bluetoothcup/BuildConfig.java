package com.calsalio.bluetoothcup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsalio.bluetoothcup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "C00001";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.calsalio.bluetoothcup";
}
