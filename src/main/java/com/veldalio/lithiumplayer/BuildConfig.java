package com.veldalio.lithiumplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.veldalio.lithiumplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withDecoderExtensions";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.1.2r";

  public static final boolean USE_DECODER_EXTENSIONS = true;
}
