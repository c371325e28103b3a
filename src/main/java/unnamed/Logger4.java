/*
 * Static helpers that write to the Android log under the image loader's tag; clearing the volatile
 * enabled flag silences all output.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.util.Log;

public final class Logger4 {

  public static volatile boolean enabled = true;
  public static volatile boolean verbose = false;

  @SuppressWarnings({"UnusedDeclaration"})
  public static void warn(String format, Object... args) {
    println(Log.WARN, null, format, args);
  }

  public static void error(Throwable t) {
    println(Log.ERROR, t, null);
  }

  public static void println(int priority, Throwable t, String format, Object... args) {
    if (!enabled) {
      return;
    }
    if (args.length > 0) {
      format = String.format(format, args);
    }
    // When a throwable is given, a null format falls back to its message, and the stack trace is
    // added on the next line.
    if (t != null) {
      if (format == null) {
        format = t.getMessage();
      }
      format = String.format("%1$s\n%2$s", format, Log.getStackTraceString(t));
    }
    Log.println(priority, ImageLoader.TAG, format);
  }

}
