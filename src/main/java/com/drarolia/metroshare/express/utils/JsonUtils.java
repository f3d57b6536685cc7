/*
 * Reads typed values from org.json objects and arrays, turning any JSONException (such as a
 * missing key, an index past the end of the array, or a value that can't be converted to the
 * requested type) into a null result plus a debug log line through the package's Log wrapper.
 * Every method has the same shape: start with null, try the matching org.json getter, and return
 * whatever was assigned. The boxed return types are what let null mean "not available", so callers
 * must null-check before unboxing into a primitive. Only JSONException is caught, so a null json
 * argument still throws NullPointerException.
 */
package com.drarolia.metroshare.express.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  private static final String TAG = JsonUtils.class.getSimpleName();

  /**
   * A missing key and a failed conversion both return null, so the caller cannot tell them apart;
   * the log line records only the key, not the cause.
   */
  public static String getString(JSONObject json, String key) {
    String data = null;
    try {
      data = json.getString(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  /**
   * The int from getInt is autoboxed into data, which stays null on failure. For example,
   * getInteger(obj, "count") yields null when "count" is absent, and then int n = getInteger(obj,
   * "count") would throw NullPointerException.
   */
  public static Integer getInteger(JSONObject json, String key) {
    Integer data = null;
    try {
      data = json.getInt(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  public static Long getLong(JSONObject json, String key) {
    Long data = null;
    try {
      data = json.getLong(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  public static Boolean getBoolean(JSONObject json, String key) {
    Boolean data = null;
    try {
      data = json.getBoolean(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  public static Double getDouble(JSONObject json, String key) {
    Double data = null;
    try {
      data = json.getDouble(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  public static JSONObject getJSONObject(JSONObject json, String key) {
    JSONObject data = null;
    try {
      data = json.getJSONObject(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  public static JSONArray getJSONArray(JSONObject json, String key) {
    JSONArray data = null;
    try {
      data = json.getJSONArray(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  /**
   * Returns the stored value without conversion, so the caller has to check its runtime type; on
   * failure the result is again null.
   */
  public static Object getObject(JSONObject json, String key) {
    Object data = null;
    try {
      data = json.get(key);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + key);
    }
    return data;
  }

  /**
   * The array overloads mirror the object ones, with the index taking the key's place in the log
   * message.
   */
  public static Integer getInteger(JSONArray json, int index) {
    Integer data = null;
    try {
      data = json.getInt(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static Long getLong(JSONArray json, int index) {
    Long data = null;
    try {
      data = json.getLong(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static Boolean getBoolean(JSONArray json, int index) {
    Boolean data = null;
    try {
      data = json.getBoolean(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static Double getDouble(JSONArray json, int index) {
    Double data = null;
    try {
      data = json.getDouble(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static Object getObject(JSONArray json, int index) {
    Object data = null;
    try {
      data = json.get(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static String getString(JSONArray json, int index) {
    String data = null;
    try {
      data = json.getString(index);
    } catch (JSONException e) {
      Log.d(TAG, "未找到对应项: " + index);
    }
    return data;
  }

  public static JSONObject getJSONObject(JSONArray json, int index) {
    JSONObject data = null;
    try {
      data = json.getJSONObject(index);
    } catch (JSONException e) {
      // Unlike the other overloads, this one and getJSONArray below log the exception's own
      // message and stack trace instead of the index.
      Log.d(TAG, e.getMessage(), e);
    }
    return data;
  }

  public static JSONArray getJSONArray(JSONArray json, int index) {
    JSONArray data = null;
    try {
      data = json.getJSONArray(index);
    } catch (JSONException e) {
      Log.d(TAG, e.getMessage(), e);
    }
    return data;
  }
}
