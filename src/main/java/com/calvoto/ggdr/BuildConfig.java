package com.calvoto.ggdr;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.calvoto.ggdr";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "product";

  public static final int VERSION_CODE = 492;

  public static final String VERSION_NAME = "4.2.6";

  public static final String ANDROID_APP_ID = "com.calvoto.ggdr";

  public static final String ANDROID_APP_VERSION_CODE = "492";

  public static final String ANDROID_APP_VERSION_NAME = "4.2.6";

  public static final String API_DOMAIN = "https://api.service.example";

  public static final String APP_NAME = "Demo App";

  public static final String ENV = "PRODUCTION";

  public static final String GSM_AUTH_URL = "https://gsm.service.example/auth/api/v1/";

  public static final String GSM_BASE_URL = "https://gsm.service.example/gsm/api/v1/";

  public static final String GS_SOCKET_API_URL = "https://socket.service.example:7555";

  public static final String G_TOUR_BASE_URL = "https://www.service.example";

  public static final String IAB_DOMAIN = "https://inapp.service.example";

  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;

  public static final String WEB_DOMAIN = "https://www.service.example";
}
