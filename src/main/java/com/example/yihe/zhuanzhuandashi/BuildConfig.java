package com.example.yihe.zhuanzhuandashi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.yihe.book";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "other_bookyingyongbao";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final Integer ABOUT = R.mipmap.logo11;
  public static final Integer LAUNCH = R.drawable.startpage;
  public static final Integer LOGO2 = R.drawable.logo7;
}
