/*
 * Global mutable settings and login state, shared through static fields.
 */
package unnamed;

public class AppSettings {
  public static boolean debugMode;
  public static String serverUrl, appKey, deviceId, token;
  public static boolean loggedIn;

}
