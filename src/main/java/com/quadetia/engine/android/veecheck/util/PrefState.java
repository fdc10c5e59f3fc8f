/*
 * Kept in its own "veecheck_state" file, apart from the settings. Each setter commits one key
 * synchronously. Only one ignored update is stored; ignoring another replaces it.
 */
package com.quadetia.engine.android.veecheck.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quadetia.engine.android.veecheck.VeecheckState;

/**
 * The check state kept in shared preferences: the last check time and the one ignored update.
 */
public class PrefState implements VeecheckState {

  private final SharedPreferences prefs;

  public PrefState(Context context) {
    prefs = context.getSharedPreferences("veecheck_state", Context.MODE_PRIVATE);
  }

  public long getLastCheck() {
    return prefs.getLong("last_check", 0);
  }

  public boolean isIgnoredIntent(Intent update) {
    // Compares the full URI form, extras included, so a new link or description is not ignored.
    // With nothing stored, this is false.
    return update.toUri(0).equals(prefs.getString("ignored_intent", null));
  }

  public void setLastCheckNow(long currentTimeMillis) {
    prefs.edit().putLong("last_check", currentTimeMillis).commit();
  }

  public void setIgnoredIntent(Intent update) {
    prefs.edit().putString("ignored_intent", update.toUri(0)).commit();
  }
}
