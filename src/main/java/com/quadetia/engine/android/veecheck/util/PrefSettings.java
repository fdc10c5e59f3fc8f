/*
 * Every getter reads the private "veecheck" file at call time, so edits take effect on the next
 * broadcast. Absent keys give checks disabled, a period and interval of 0, and a null check uri.
 */
package com.quadetia.engine.android.veecheck.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadetia.engine.android.veecheck.VeecheckSettings;

/**
 * The settings kept in the shared preferences that UpdateApplication writes and UserPreferences
 * edits.
 */
public class PrefSettings implements VeecheckSettings {

  public static final String SHARED_PREFS_NAME = "veecheck";

  private final SharedPreferences prefs;

  /**
   * Static so that writers of the settings open the same file by the same name and mode.
   */
  public static SharedPreferences getSharedPrefs(Context context) {
    return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
  }

  public PrefSettings(Context context) {
    prefs = getSharedPrefs(context);
  }

  public long getPeriod() {
    return prefs.getLong("period", 0);
  }

  public boolean isEnabled() {
    return prefs.getBoolean("enabled", false);
  }

  public String getCheckUri() {
    return prefs.getString("check_uri", null);
  }

  public long getCheckInterval() {
    return prefs.getLong("check_interval", 0);
  }
}
