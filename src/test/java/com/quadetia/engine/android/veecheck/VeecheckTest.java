/*
 * Runs the version check end to end against an UpdateServer that publishes a chosen version code
 * for this package. Each test stores the server's ".xml" address as check_uri, fires the scheduled
 * check alarm, and waits for a notification. The notification's saved intent then opens the prompt
 * or install activity, whose buttons are clicked and whose started intents are checked. Setup
 * allows installs from unknown sources, and teardown closes the server when one was started.
 */
package com.quadetia.engine.android.veecheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadetia.android.golden.R;
import com.quadetia.engine.android.util.Downloader;
import com.quadetia.engine.android.veecheck.activity.InstallActivity;
import com.quadetia.engine.android.veecheck.activity.PromptActivity;
import com.quadetia.engine.android.veecheck.activity.UserPreferences;
import com.quadetia.engine.android.veecheck.util.PrefSettings;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import versionserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class VeecheckTest {
	private Application app;
	private UpdateServer server;

	private void serve(int code) throws Exception {
		// For code 2 the server publishes version name "1.2", the text "New levels" and a
		// three-byte package, and the check reads it from the server's ".xml" address.
		server = new UpdateServer(app.getPackageName(), code, "1." + code, "New levels", new byte[] { 1, 2, 3 });
		PrefSettings.getSharedPrefs(app).edit().putString("check_uri", server.url(".xml")).commit();
	}

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
	}

	@After
	public void stop() {
		// server stays null if a test failed before serve ran.
		if (server != null) {
			server.close();
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the check alarm as the system does, and waits for the check to end. */
	private List<Notification> check() throws Exception {
		// Idles so the check alarm has been scheduled, then sends its PendingIntent as the system
		// would when the alarm fires.
		shadowOf(Looper.getMainLooper()).idle();
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 40 polls of 50 ms for a first notification, then 100 ms more so a late one
		// is counted and an empty list is really empty.
		for (int i = 0; i < 40 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		return shadowOf(manager).getAllNotifications();
	}

	private static PromptActivity prompt(Notification notification) {
		// The saved intent is what tapping the notification would start, so the prompt is built
		// with the version details it carries.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(PromptActivity.class, open).setup().get();
	}

	@Test
	public void aNewerVersionIsNotifiedAndItsPromptStartsTheUpdate() throws Exception {
		serve(2);
		List<Notification> shown = check();
		assertEquals(1, shown.size());
		PromptActivity prompt = prompt(shown.get(0));
		TextView text = prompt.findViewById(R.id.veecheck_prompttv);
		// The prompt shows the confirm text, a newline, then the served description.
		assertEquals(app.getString(R.string.veecheck_confirm_text) + "\nNew levels", text.getText().toString());

		prompt.findViewById(R.id.veecheck_yes).performClick();
		Intent update = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// Yes must open the served .apk with the package archive type and finish the prompt.
		assertEquals(server.url(".apk"), update.getDataString());
		assertEquals("application/vnd.android.package-archive", update.getType());
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void noWithStopIgnoresTheVersionAtTheNextCheck() throws Exception {
		serve(2);
		PromptActivity prompt = prompt(check().get(0));
		((CheckBox) prompt.findViewById(R.id.veecheck_stop)).setChecked(true);
		prompt.findViewById(R.id.veecheck_no).performClick();
		assertTrue(prompt.isFinishing());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.getSharedPreferences("veecheck_state", 0).edit().putLong("last_check", 0).commit();
		assertTrue(check().isEmpty());
	}

	@Test
	public void aVersionThatIsNotNewerGivesNothing() throws Exception {
		// Served code 1 is not newer, so no notification may appear.
		serve(1);
		assertTrue(check().isEmpty());
	}

	@Test
	public void settingOpensThePreferencesWhoseChangesRescheduleTheCheck() throws Exception {
		serve(2);
		PromptActivity prompt = prompt(check().get(0));
		prompt.findViewById(R.id.veecheck_setting).performClick();
		Intent settings = shadowOf(prompt).getNextStartedActivity();
		assertEquals(UserPreferences.class.getName(), settings.getComponent().getClassName());

		ActivityController<UserPreferences> preferences = Robolectric.buildActivity(UserPreferences.class, settings)
				.setup();
		// The preference is written directly, and the pause of UserPreferences is what must cancel
		// the alarm.
		PrefSettings.getSharedPrefs(app).edit().putBoolean("enabled", false).commit();
		preferences.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms().peekNextScheduledAlarm());
		// the choice outlives a restart of the app
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms().peekNextScheduledAlarm());

		PrefSettings.getSharedPrefs(app).edit().putBoolean("enabled", true).commit();
		// With enabled set back to true, another resume and pause must schedule the alarm again.
		preferences.resume().pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void installOpensTheDownloadedPackage() throws Exception {
		serve(2);
		// The notification's intent opens InstallActivity directly, without going through the
		// prompt.
		Intent update = shadowOf(check().get(0).contentIntent).getSavedIntent();
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, update).setup().get();
		install.findViewById(R.id.veecheck_yes).performClick();
		Intent open = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The view intent must point at the local file whose path getFileName derives from the
		// .apk address.
		assertEquals(Uri.fromFile(new File(Downloader.getFileName(server.url(".apk")))), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}
}
