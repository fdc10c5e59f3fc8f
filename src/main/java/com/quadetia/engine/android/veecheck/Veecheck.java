package com.quadetia.engine.android.veecheck;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.quadetia.engine.android.GameUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The version check. The document at the check uri names the newest version:
 * <pre>
 * &lt;version code="2" name="1.1" link="http://host/golden.apk"
 *     type="application/vnd.android.package-archive" desc="New levels"/&gt;
 * </pre>
 * A code above the installed versionCode is handed to the notifier, unless the user ignored it.
 */
public class Veecheck {

  /** Broadcast when the settings change: VeecheckReceiver schedules the checks again. */
  public static String getRescheduleAction(Context context) {
    return context.getPackageName() + ".VEECHECK_RESCHEDULE_CHECKS";
  }

  /** Broadcast by the check alarm. */
  public static String getCheckAction(Context context) {
    return context.getPackageName() + ".VEECHECK_CONSIDER_CHECK";
  }

  /**
   * Reads the document and notifies a newer version; blocks on the network.
   * @return whether a notification was shown
   */
  public static boolean check(Context context, VeecheckSettings settings, VeecheckState state,
      VeecheckNotifier notifier) {
    String document = GameUtils.getStringFromURL(settings.getCheckUri());
    if (document == null) {
      return false;
    }
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(document));
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.getEventType() == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
          int code = Integer.parseInt(parser.getAttributeValue(null, "code"));
          int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
          if (code <= installed) {
            return false;
          }
          Map<String, String> params = new HashMap<String, String>();
          params.put("type", parser.getAttributeValue(null, "type"));
          Intent update = notifier.createIntent(parser.getAttributeValue(null, "name"),
              parser.getAttributeValue(null, "link"), parser.getAttributeValue(null, "desc"), params);
          if (state.isIgnoredIntent(update)) {
            return false;
          }
          NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          manager.notify(notifier.getNotificationId(), notifier.createNotification(update));
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
