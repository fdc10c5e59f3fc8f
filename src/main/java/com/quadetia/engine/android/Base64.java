package com.quadetia.engine.android;

/**
 * Base64 for byte arrays kept as strings in the preferences.
 */
public class Base64 {
  public static String encode(byte[] data) {
    return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
  }

  /**
   * @throws IllegalArgumentException if the text is not Base64
   */
  public static byte[] decode(String text) {
    return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
  }
}
