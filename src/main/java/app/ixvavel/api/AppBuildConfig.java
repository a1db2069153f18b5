/*
 * Fixed build flags. DEBUG comes from parseBoolean, so it is true at runtime but is not a
 * compile-time constant that callers inline.
 */
package app.ixvavel.api;

public final class AppBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ixvavel.gapp";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
