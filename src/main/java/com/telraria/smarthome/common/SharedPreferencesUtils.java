/*
 * Thin static helpers over SharedPreferences, working either on the app's default preferences file
 * or on a named private file. Methods without a name parameter use the default file and save with
 * apply(), which returns before the write reaches disk. Named-file writes use commit(), which
 * writes synchronously. put and get store any Java-serializable object as a Base64 string through
 * putString and getString on the default file, so the two must stay paired.
 */
package com.telraria.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferencesUtils
{
  public static final String TAG = "SharedPreferencesUtils";

  public static boolean getBoolean(Context context, String key, boolean defValue)
  {
    return getSharedPreferences(context).getBoolean(key, defValue);
  }

  public static SharedPreferences.Editor getEditor(Context context)
  {
    return getSharedPreferences(context).edit();
  }

  public static int getInt(Context context, String key, int defValue)
  {
    return getSharedPreferences(context).getInt(key, defValue);
  }

  public static long getLong(Context context, String key, long defValue)
  {
    return getSharedPreferences(context).getLong(key, defValue);
  }

  /** Reads a Base64-encoded serialized object stored under the key. */
  public static Object get(Context context, String key)
    throws IOException, ClassNotFoundException
  {
    // A missing key yields the empty default of getString(context, key), which is turned into null
    // here.
    String encoded = getString(context, key);
    if (TextUtils.isEmpty(encoded))
      return null;
    // Flag 0 is Base64.DEFAULT, matching the encoding in put; a value not written by put fails in
    // decode or readObject.
    byte[] bytes = Base64.decode(encoded.getBytes(), 0);
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
    // Throws ClassNotFoundException if the stored class is no longer on the classpath.
    Object object = objectInputStream.readObject();
    byteArrayInputStream.close();
    objectInputStream.close();
    return object;
  }

  public static SharedPreferences getSharedPreferences(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static String getString(Context context, String key, String defValue)
  {
    return getSharedPreferences(context).getString(key, defValue);
  }

  /** Stores the object serialized and Base64-encoded under the key. */
  public static void put(Context context, String key, Object object)
    throws IOException
  {
    // A null object is ignored, so any previous value under the key stays in place rather than
    // being cleared.
    if (object == null)
      return;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
    objectOutputStream.writeObject(object);
    // Base64.DEFAULT may insert line breaks into the string; decode with the same flag accepts
    // them.
    String encoded = new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
    byteArrayOutputStream.close();
    objectOutputStream.close();
    putString(context, key, encoded);
  }

  public static void putBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(key, value);
    editor.apply();
  }

  public static void putInt(Context context, String key, int value)
  {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putInt(key, value);
    editor.apply();
  }

  public static void putLong(Context context, String key, long value)
  {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putLong(key, value);
    editor.apply();
  }

  /**
   * The file name comes first here, unlike the other named-file methods. All removals go into one
   * commit, and an empty key list still commits with no changes.
   */
  public static void remove(String name, Context context, String... keys)
  {
    // Mode 0 is Context.MODE_PRIVATE, which every named-file method uses.
    SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
    int count = keys.length;
    int index = 0;
    while (true)
    {
      if (index >= count)
      {
        editor.commit();
        return;
      }
      String key = keys[index];
      editor.remove(key);
      index += 1;
    }
  }

  /**
   * Argument order is context, file name, key, value; swapping name and key writes to the wrong
   * file without any error.
   */
  public static void putString(Context context, String name, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static SharedPreferences getSharedPreferences(Context context, String name)
  {
    return context.getSharedPreferences(name, 0);
  }

  public static boolean getBoolean(Context context, String key)
  {
    return getBoolean(context, key, false);
  }

  public static SharedPreferences.Editor getEditor(Context context, String name)
  {
    return context.getSharedPreferences(name, 0).edit();
  }

  public static int getInt(Context context, String key)
  {
    // Defaults to -1, so a stored -1 cannot be told apart from a missing key.
    return getInt(context, key, -1);
  }

  public static long getLong(Context context, String key)
  {
    return getLong(context, key, -1L);
  }

  public static String getString(Context context, String name, String key, String defValue)
  {
    return context.getSharedPreferences(name, 0).getString(key, defValue);
  }

  public static String getString(Context context, String key)
  {
    // The empty default is what lets get treat a missing key as null.
    return getString(context, key, "");
  }

  public static void putString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * Removals from the default file are applied asynchronously in one batch.
   */
  public static void remove(Context context, String... keys)
  {
    SharedPreferences.Editor editor = getEditor(context);
    int count = keys.length;
    int index = 0;
    while (true)
    {
      if (index >= count)
      {
        editor.apply();
        return;
      }
      String key = keys[index];
      editor.remove(key);
      index += 1;
    }
  }
}
