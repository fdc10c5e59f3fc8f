/*
 * Runs chkPayment under Robolectric with and without an active network and checks which alert it
 * shows. Pressing that alert's negative button finishes the activity in both cases. With a network
 * present, the test expects the message that the order could not be confirmed.
 */
package com.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class chkPaymentTest {
	private static AlertDialog check(Activity activity) {
		// Runnable::run does the background step on this thread. The idle then runs the
		// main-thread work that shows the dialog, and the latest dialog is returned.
		new chkPayment(activity).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void withANetworkTheRefusedOrderEndsTheGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric reports a connected network by default; this confirms that precondition.
		assertTrue(Util.isNetworkConnected(activity));
		AlertDialog dialog = check(activity);
		assertEquals("对不起，游戏无法确认您的订购信息。请退出游戏之后重试！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the click's posted handling run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutANetworkItSaysSo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no active network info, Util reports no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Util.isNetworkConnected(activity));
		AlertDialog dialog = check(activity);
		assertEquals("对不起，无法检测到您的手机网络链接信息。请退出游戏之后重试！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
