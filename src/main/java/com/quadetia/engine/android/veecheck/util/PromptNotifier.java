/*
 * createIntent turns the version attributes into a view intent for the package. createNotification
 * wraps that intent in a notification whose text is its "desc" extra and whose tap starts
 * PromptActivity. The fixed id makes each new notification replace the last one.
 */
package com.quadetia.engine.android.veecheck.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadetia.engine.android.util.UIUtil;
import com.quadetia.engine.android.veecheck.VeecheckNotifier;
import com.quadetia.engine.android.veecheck.activity.PromptActivity;

import java.util.Map;

/**
 * A status bar notification whose tap opens PromptActivity with the update intent.
 */
public class PromptNotifier implements VeecheckNotifier {

  private final Context context;

  public PromptNotifier(Context context) {
    this.context = context;
  }

  public int getNotificationId() {
    return 0x7ec;
  }

  public Notification createNotification(Intent intent) {
    // The update intent travels as EXTRA_INTENT, so PromptActivity receives the whole intent,
    // including its extras.
    Intent prompt = new Intent(context, PromptActivity.class).putExtra(Intent.EXTRA_INTENT, intent)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras, so
    // an older notification opens the newest update.
    PendingIntent open = PendingIntent.getActivity(context, 0, prompt,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Icon and title are looked up by resource name through UIUtil rather than through generated
    // ids.
    return new Notification.Builder(context)
        .setSmallIcon(UIUtil.getAndroidResourceId(context, "icon", "drawable"))
        .setContentTitle(context.getText(UIUtil.getAndroidResourceId(context, "app_name", "string")))
        .setContentText(intent.getStringExtra("desc"))
        .setContentIntent(open)
        .setAutoCancel(true)
        .build();
  }

  /** The link and type of the package, and its description as the extra "desc". */
  public Intent createIntent(String appVersion, String link, String message, Map<String, String> paramMap) {
    // setDataAndType sets both values together; setData or setType alone would clear the other.
    return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), paramMap.get("type"))
        .putExtra("desc", message);
  }
}
