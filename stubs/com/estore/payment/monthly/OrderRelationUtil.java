/* Stand-in for the monthly order service's client, which can't be had. The order server is a licence
 * server: this stand-in always refuses the order. */
package com.estore.payment.monthly;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderRelationUtil {
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** The SIM's IMSI, or "" where it can't be read. */
	public static String getPhoneImsi(Context context) {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getTransId(String channel, String unitCode) {
		return channel + unitCode + getTimeStamp();
	}

	/** MD5, in hex, of the query's fields and the key. */
	public static String getSigStr(OrderRalationInput input, String key) {
		String text = input.appId + input.clientType + input.imsi + input.timeStamp + input.transId + input.userId
				+ key;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
