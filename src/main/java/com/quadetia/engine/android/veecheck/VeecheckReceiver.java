/*
 * Any action other than the reschedule action is treated as the check alarm. Settings are read
 * fresh from PrefSettings on every broadcast. On the alarm, the check runs on a new thread while
 * goAsync keeps the broadcast open, and PrefState records the check time before the network work
 * starts.
 */
package com.quadetia.engine.android.veecheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quadetia.engine.android.veecheck.util.PrefSettings;
import com.quadetia.engine.android.veecheck.util.PrefState;
import com.quadetia.engine.android.veecheck.util.PromptNotifier;

/**
 * On the reschedule action it sets the check alarm, every period while checks are enabled; on the
 * alarm it checks, when the check interval has passed since the last check.
 */
public class VeecheckReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    final PrefSettings settings = new PrefSettings(context);
    if (Veecheck.getRescheduleAction(context).equals(intent.getAction())) {
      // setPackage keeps the broadcast inside this app. The same action, package and request code
      // 0 yield the same PendingIntent every time, so the cancel below removes the alarm set by an
      // earlier reschedule.
      Intent check = new Intent(Veecheck.getCheckAction(context)).setPackage(context.getPackageName());
      PendingIntent alarm = PendingIntent.getBroadcast(context, 0, check,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarms.cancel(alarm);
      if (settings.isEnabled()) {
        // The first alarm fires at once. ELAPSED_REALTIME does not wake a sleeping device, so an
        // alarm due while asleep waits for the next wake.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
            settings.getPeriod(), alarm);
      }
    } else if (settings.isEnabled()) {
      final PrefState state = new PrefState(context);
      long now = System.currentTimeMillis();
      // With no stored check, the last check reads as 0, so the first alarm always checks. With a
      // one-day interval and a check an hour ago, it skips.
      if (now - state.getLastCheck() >= settings.getCheckInterval()) {
        // Stored before the check, so an alarm arriving while this check is still running skips. A
        // failed check also counts as done.
        state.setLastCheckNow(now);
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
          public void run() {
            try {
              Veecheck.check(context, settings, state, new PromptNotifier(context));
            } finally {
              // In finally so the broadcast is released even when the check throws.
              result.finish();
            }
          }
        }).start();
      }
    }
  }
}
