/*
 * Sends one fee text through SendSms, which Robolectric's SmsManager records instead of sending.
 * The tests then replay the radio's answers by broadcasting the intents inside the sent and
 * delivery PendingIntents with chosen result codes. They check the toast, the dialogs and the
 * "paymentsuccess" flag in "gameinfo" that each answer leaves.
 */
package com.gx.fee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {
	private MainActivity activity;
	private ShadowSmsManager.TextSmsParams sent;

	@Before
	public void send() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each test starts from this one recorded message, read back below.
		new SendSms(activity).send("10658008", "fee");
		sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The radio's answer: the intent that the pending intent holds, with the outcome's code. */
	private void answer(android.app.PendingIntent pending, int code) {
		Intent intent = shadowOf(pending).getSavedIntent();
		// The initial code given to an ordered broadcast is what the receiver reads back as its
		// result code, just as with a real send. Delivery happens on the main looper, hence the
		// idle.
		activity.sendOrderedBroadcast(intent, null, null, null, code, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsTheTextWithBothIntents() {
		assertEquals("10658008", sent.getDestinationAddress());
		assertEquals("fee", sent.getText());
		assertNotNull(sent.getSentIntent());
		assertNotNull(sent.getDeliveryIntent());
	}

	@Test
	public void aSentAndAFailedSendEachShowTheirNotice() {
		answer(sent.getSentIntent(), Activity.RESULT_OK);
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
		// A successful send shows only the toast, with no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The same sent intent is replayed with a failure code. The receiver answers with the
		// dialog whose message MainActivity.showFailed sets.
		answer(sent.getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertTrue(shadowOf(failed).getMessage().toString().startsWith("付费失败"));
	}

	@Test
	public void aDeliveredAndACancelledDeliveryRecordAndShowTheirValue() {
		answer(sent.getDeliveryIntent(), Activity.RESULT_OK);
		// Delivery uses a dialog with its own TextView as content, so the text is read from the
		// view, not from a message.
		assertTrue(activity.getSharedPreferences("gameinfo", 0).getBoolean("paymentsuccess", false));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("付费成功！请继续体验此款游戏。", ((TextView) shadowOf(dialog).getView()).getText().toString());

		answer(sent.getDeliveryIntent(), Activity.RESULT_CANCELED);
		// The default of true proves that false was actually written, not merely absent.
		assertFalse(activity.getSharedPreferences("gameinfo", 0).getBoolean("paymentsuccess", true));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("付费失败！请稍后再试...", ((TextView) shadowOf(dialog).getView()).getText().toString());
	}
}
