/*
 * Reads per-UID transmitted and received byte counts from android.net.TrafficStats through
 * reflection, resolving the class and both methods once when the class loads. If the lookup fails,
 * both readers return 0 instead of throwing.
 */
package com.network.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 获取上传下载流量的一个辅助类，通过反射调用 android.net.TrafficStats
 */
public final class TrafficStatsReader {
	// 通过反射得到的要用的类和方法
	private static Class trafficStatsClass;
	private static Method txBytesMethod;
	private static Method rxBytesMethod;

	// 默认值
	private static String[] txDefStr = { "0", "0" };
	private static String[] rxDefStr = { "0", "0" };

	static {
		try {
			trafficStatsClass = Class.forName("android.net.TrafficStats");
			txBytesMethod = trafficStatsClass.getMethod("getUidTxBytes", int.class);
			// If the class resolves but a method does not, that method stays null, so invoke
			// throws below, the exception is caught and the reader returns 0.
			rxBytesMethod = trafficStatsClass.getMethod("getUidRxBytes", int.class);
		} catch (Exception e) {
			Log.i("Constants", "android.net.TrafficStats or Method not found ! error:" + e.getMessage());
		}
	}

	// 获取发送的流量
	public static long uidTxBytes(int uid) {
		if (trafficStatsClass != null) {
			try {
				// The looked-up methods are static, so invoke ignores the target object passed to
				// it.
				return (Long) txBytesMethod.invoke(trafficStatsClass, uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	// 获取接收的流量
	public static long uidRxBytes(int uid) {
		if (trafficStatsClass != null) {
			try {
				return (Long) rxBytesMethod.invoke(trafficStatsClass, uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
