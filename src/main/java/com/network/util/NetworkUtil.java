/*
 * Asks ConnectivityManager for the active network's kind and connection state, and PackageManager
 * for the app's version name. HttpUploader uses the "2G/3G" result to decide whether to apply APN
 * proxy settings.
 */
package com.network.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取网络信息的工具类
 */
public final class NetworkUtil {
	/**
	 * 获取当前网络的活动状态 "wifi", "2G/3G"，其他情况为 ""
	 */
	public static String activeNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String type = "";
		// A network that exists but is not connected, or any type other than Wi-Fi and mobile,
		// yields "".
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				type = "wifi";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = "2G/3G";
			}
		}
		return type;
	}

	public static String appVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName = "";
		try {
			// If the package lookup fails the version name stays "", but it can still be null when
			// the package declares none.
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Connected means an active network exists and reports isConnected, whatever its type.
		return networkInfo != null && networkInfo.isConnected();
	}
}
