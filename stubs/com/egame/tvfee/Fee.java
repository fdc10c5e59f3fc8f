/* Stand-in for the TV billing service's client, which can't be had: it takes no payment and always
 * answers unpaid, through the calling activity's onActivityResult with the extra "isPay" = false. */
package com.egame.tvfee;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

public class Fee {
	public static final int REQUEST_CODE = 0;

	public static void pay(final Activity activity, final String gameId, final String gameName, final String pxId,
			final String price, final String comeFrom, final String pxDesc) {
		final Intent result = new Intent().putExtra("isPay", false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, result);
				} catch (final ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
