/*
 * Runs an order-relation query off the UI thread, then either returns quietly or shows a
 * non-cancelable dialog whose only button finishes the activity. doInBackground builds the request
 * from the IMSI, a timestamp, a channel-based transaction id and a signature. With no network it
 * instead sets noNetwork and returns null. onPostExecute, which AsyncTask runs after
 * doInBackground, reads that flag to pick the dialog message.
 */
package com.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.estore.payment.monthly.OrderRalationInput;
import com.estore.payment.monthly.OrderRelation;
import com.estore.payment.monthly.OrderRelationResult;
import com.estore.payment.monthly.OrderRelationUtil;

class chkPayment extends AsyncTask<Void, Void, OrderRelationResult> {

	public Activity activity;

	private int noNetwork = 0;

	public chkPayment(Activity activity) {
		super();

		this.activity = activity;
	}

	@Override
	protected OrderRelationResult doInBackground(Void... params) {
		OrderRelationResult result = null;

		// Without a connection no request is built, so the null result comes with noNetwork set to
		// 1.
		if (Util.isNetworkConnected(activity)) {
			OrderRalationInput orderRelationInput = new OrderRalationInput();
			String ts = OrderRelationUtil.getTimeStamp();
			Context context = activity.getApplication();
			String imsi = OrderRelationUtil.getPhoneImsi(context);
			String userId = "";
			String appId = "YOUR_APP_ID";
			String channel = "YOUR_CHANNEL_ID";

			String mandatoryflag = "1";
			String unitcode = "1801";

			orderRelationInput.setAppId(appId);
			orderRelationInput.setClientType(mandatoryflag);
			orderRelationInput.setImsi(imsi);
			orderRelationInput.setTimeStamp(ts);
			orderRelationInput.setTransId(OrderRelationUtil.getTransId(channel, unitcode));
			orderRelationInput.setUserId(userId);
			// The signature covers the fields already set, so every setter above must run before
			// this line; the value is uppercased.
			orderRelationInput.setSig(OrderRelationUtil.getSigStr(orderRelationInput, "YOUR_SIGNATURE_KEY").toUpperCase());// 重要：需要渠道填写约定的密钥
			result = OrderRelation.fetch(orderRelationInput);

		} else {
			noNetwork = 1;
		}

		return result;
	}

	@Override
	protected void onPostExecute(OrderRelationResult result) {
		// 根据result返回值和返回码，进行后续操作。

		// 检测网络中断的情况
		if (noNetwork == 0) {
			if (null != result) {
				Debug.log("aaa", "result: " + result.toString());
				Debug.log("aaa", "code: " + result.getResultCode());
				Debug.log("aaa", "type: " + result.getType());
				Debug.log("aaa", "transID: " + result.getTransId());

				// Only result code 1 with type 0, 2, 6 or 100 skips the dialog; code 1 with type
				// 3, any other code, or a null result all reach it.
				if (result.getResultCode() == 1) {
					final int type = result.getType();
					if (type == 0 || type == 2 || type == 6 || type == 100) {
						return;
					} 
				}
			} else {
				Log.i("aaa", "null result");
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.finish();
										}
									})
							.setCancelable(false)
							.setTitle("退出游戏")
							.setMessage(
									"对不起，游戏无法确认您的订购信息。请退出游戏之后重试！")
							.create().show();
				}
			});
		} else {
			// The network was missing at query time, so the message differs from the
			// failed-confirmation case, but the button still finishes the activity.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.finish();
										}
									})
							.setCancelable(false)
							.setTitle("退出游戏")
							.setMessage(
									"对不起，无法检测到您的手机网络链接信息。请退出游戏之后重试！")
							.create().show();
				}
			});
		}
	}
}
