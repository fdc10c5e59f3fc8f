/*
 * Preference screen for the update checker, bound to the PrefSettings shared file, which asks for
 * a reschedule whenever the screen is left.
 */
package com.quadetia.engine.android.veecheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.quadetia.engine.android.util.UIUtil;
import com.quadetia.engine.android.veecheck.Veecheck;
import com.quadetia.engine.android.veecheck.util.PrefSettings;

/**
 * Activity for setting user preferences.
 * 
 * Usage:
 * <pre>
 * public void onCreate(Bundle savedInstanceState) {
 *   super.onCreate(savedInstanceState);
 *   addPreferencesFromResource(
 *     UIUtil.getAndroidResourceId(getApplicationContext(), 
 *       "veecheck_preferences", "xml"));
 * }
 * </pre>
 */
public class UserPreferences extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // This must come before addPreferencesFromResource so the inflated preferences read and write
    // that file rather than the default one.
    getPreferenceManager().setSharedPreferencesName(
        PrefSettings.SHARED_PREFS_NAME);

    addPreferencesFromResource(
      UIUtil.getAndroidResourceId(
          getApplicationContext(), "veecheck_preferences", "xml") );
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // The broadcast goes out on every pause, whether or not a value changed.
    sendBroadcast( new Intent( Veecheck.getRescheduleAction(this) ) );
    
    PrefSettings prefSetting = new PrefSettings(this);
    // A duration of 1 equals Toast.LENGTH_LONG, and the value shown is the raw check interval from
    // PrefSettings.
    Toast.makeText(this, "设置已经更新,检查时间为:" + prefSetting.getCheckInterval(), 1).show();
    
  }
}
