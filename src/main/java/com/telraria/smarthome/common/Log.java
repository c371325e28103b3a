/*
 * Wraps android.util.Log so that every call logs only when AppConfig reports getShareDevice() as
 * true, reading that flag afresh on each call. The two-argument d, i and e overloads also hand
 * their entry to saveInfo2File, which appends it to daily text files under the app's LOG
 * directory. All other overloads, including the exception and one-argument forms, write to logcat
 * only. Three helpers format the current time and date with the default locale for file names and
 * entry prefixes.
 */
package com.telraria.smarthome.common;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringHelper;

public class Log
{
  /**
   * Holds the same string the one-argument overloads pass as a literal, so changing this constant
   * does not change their tag.
   */
  public static final String LOGTAG = "com.telraria.smarthome";

  public static void d(String tag, String message)
  {
    // The flag is looked up on every call, so turning it off at runtime silences both logcat and
    // the file copy from the next call on.
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
    {
      android.util.Log.d(tag, message);
      // Written after logcat, so a failure to create the log directory still leaves the logcat
      // line in place.
      saveInfo2File("D", tag, message);
    }
  }

  /**
   * Uses the fixed app tag and, like the three-argument form, never reaches the log files.
   */
  public static void e(String message, Exception exception)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.e("com.telraria.smarthome", message, exception);
  }

  public static void e(String tag, String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
    {
      android.util.Log.e(tag, message);
      saveInfo2File("E", tag, message);
    }
  }

  public static void e(String tag, String message, Exception exception)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.e(tag, message, exception);
  }

  public static void i(String tag, String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
    {
      android.util.Log.i(tag, message);
      saveInfo2File("I", tag, message);
    }
  }

  public static void v(String tag, String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.v(tag, message);
  }

  public static void w(String tag, String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.w(tag, message);
  }

  public static void wtf(String tag, String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.wtf(tag, message);
  }

  public static String formatTime(long time)
  {
    // A new formatter is built on every call, so no SimpleDateFormat instance is shared between
    // threads; 14:05:09.123 on a Monday gives "14:05:09.123/Mon" under an English locale.
    return new SimpleDateFormat("HH:mm:ss.SSS/E", Locale.getDefault()).format(new Date(time));
  }

  public static String getDate()
  {
    // Gives eight digits, year then month then day, which become the day part of each log file
    // name.
    return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
  }

  public static String getTime()
  {
    // Produces the bracketed prefix of each file entry, for example "[14:05:09]".
    return new SimpleDateFormat("[HH:mm:ss]", Locale.getDefault()).format(new Date());
  }

  /**
   * It is public and not gated by the share-device flag, so direct callers always write. The
   * message must be non-null because getBytes is called on it. Levels "D", "I" and "E" get a
   * per-level file; any other level string goes only to the combined file.
   */
  public static void saveInfo2File(String level, String tag, String message)
  {
    try
    {
      message = new String(message.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException encodingException)
    {
      encodingException.printStackTrace();
    }
    // Resolves to DEFAULT_APP_ROOT_PATH followed by the separator and "LOG"; every file in this
    // method lives in that one directory.
    String logDirPath = StringHelper.appendAndBuild(new StringBuilder().append(AppConfig.DEFAULT_APP_ROOT_PATH), File.separator, "LOG");
    File logDir = new File(logDirPath);
    // If the directory is missing and cannot be created, the entry is dropped silently and nothing
    // is written.
    if (!logDir.exists() && !logDir.mkdirs())
      return;
    // Each level also has its own daily file besides the combined one
    switch (level)
    {
    case "D":
    {
      File logFile = new File(logDir, StringHelper.prefixedBuilder("LOG_").append(getDate()).append("_DEBUG.log").toString());
      // Mode "rw" creates the file when absent, and try-with-resources closes it even when the
      // write fails.
      try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw"))
      {
        // Seeking to the current length makes the write an append; without it, each entry would
        // overwrite the start of the file.
        randomAccessFile.seek(randomAccessFile.length());
        // getBytes() uses the default charset, so this file's bytes match the other logs.
        randomAccessFile.write(("\n" + getTime() + level + ":" + tag + ":" + message + "\n").getBytes());
      }
      catch (IOException ioException)
      {
        // I/O errors are printed and swallowed, so logging never throws back to the caller for
        // them.
        ioException.printStackTrace();
      }
      break;
    }
    case "I":
    {
      File logFile = new File(logDir, StringHelper.prefixedBuilder("LOG_").append(getDate()).append("_INFO.log").toString());
      try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw"))
      {
        randomAccessFile.seek(randomAccessFile.length());
        randomAccessFile.write(("\n" + getTime() + level + ":" + tag + ":" + message + "\n").getBytes());
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
      break;
    }
    case "E":
    {
      File logFile = new File(logDir, StringHelper.prefixedBuilder("LOG_").append(getDate()).append("_ERROR.log").toString());
      try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw"))
      {
        randomAccessFile.seek(randomAccessFile.length());
        randomAccessFile.write(("\n" + getTime() + level + ":" + tag + ":" + message + "\n").getBytes());
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
      break;
    }
    default:
      break;
    }
    // Every entry is also appended to the combined daily log
    File logFile = new File(logDir, StringHelper.prefixedBuilder("LOG_").append(getDate()).append(".log").toString());
    try (RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw"))
    {
      randomAccessFile.seek(randomAccessFile.length());
      randomAccessFile.write(("\n" + getTime() + level + ":" + tag + ":" + message + "\n").getBytes());
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
  }

  /**
   * The one-argument overloads use the fixed app tag and write to logcat only, never to a file,
   * even at d, i or e level.
   */
  public static void v(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.v("com.telraria.smarthome", message);
  }

  public static void w(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.w("com.telraria.smarthome", message);
  }

  public static void wtf(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.wtf("com.telraria.smarthome", message);
  }

  public static void d(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.d("com.telraria.smarthome", message);
  }

  public static void e(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.e("com.telraria.smarthome", message);
  }

  public static void i(String message)
  {
    if (AppConfig.getAppConfig(AppContext.mAppContext).getShareDevice())
      android.util.Log.i("com.telraria.smarthome", message);
  }
}
