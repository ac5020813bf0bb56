package app.bellatra;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "app.bellatra.staging";

  public static final String BUILD_TYPE = "staging";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "0.1.0-staging";

  public static final String API_BASE_URL = System.getProperty("bellatra.apiBaseUrl", "https://api.staging.example/");

  public static final String DEMO_USER_ID = "bbbbbbbb-bbbb-bbbb-bbbb-bbbbbbbbbbbb";
}
