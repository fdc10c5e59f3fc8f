/*
 * Writes the update-check settings into the shared preferences each time the process starts, then
 * broadcasts the reschedule action so the checker picks up the stored values.
 */
package com.quadetia.engine.android.veecheck.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.quadetia.engine.android.veecheck.Veecheck;
import com.quadetia.engine.android.veecheck.util.PrefSettings;

public class UpdateApplication extends Application{
  
  @Override
  public void onCreate() {
    super.onCreate();
    final SharedPreferences prefs = PrefSettings.getSharedPrefs(this);
    String packageName = this.getPackageName();
    Editor editor = prefs.edit();
    // The user's own choices outlive a restart; the defaults fill in only what is not set.
    editor.putBoolean("enabled", prefs.getBoolean("enabled", true));
    editor.putLong("period", prefs.getLong("period", DateUtils.DAY_IN_MILLIS));
    // check_interval and check_uri are overwritten on every start, so edits to them do not persist
    // across restarts.
    editor.putLong("check_interval", DateUtils.HOUR_IN_MILLIS);
    editor.putString("check_uri", "https://version.example/" + packageName + ".xml");
    editor.commit();
    // Sent after the synchronous commit, so receivers read the new values.
    Intent intent = new Intent( Veecheck.getRescheduleAction(this) );
    sendBroadcast(intent);
  }

}
