package com.core;

import android.app.Activity;

import com.network.util.NetworkUtil;

public class Util {
	/**
	 * Whether the phone has a connected network now.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		return NetworkUtil.isNetworkConnected(activity);
	}
}
