package com.quadetia.engine.android.veecheck;

import android.app.Notification;
import android.content.Intent;

import java.util.Map;

/**
 * This interface defines some methods to display
 * information about veecheck in status bar.
 */
public interface VeecheckNotifier {

  int getNotificationId();
  Notification createNotification(Intent intent);
  /**
   * paramMap carries any values beyond the version, link and message.
   */
  Intent createIntent(String appVersion, String link, String message, Map<String,String> paramMap);
}
