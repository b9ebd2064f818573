package com.daltaren.ecoghost;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.daltaren.ecoghost.prueba";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prueba";

  public static final int VERSION_CODE = 9;

  public static final String VERSION_NAME = "0.7.0-prueba";

  public static final String API_URL = "https://api.example/api/v1/";

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";

  public static final String UPDATE_URL = "https://downloads.example/app/prueba.json";
}
