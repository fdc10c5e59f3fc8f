/*
 * Static helpers that read and write single values in the application's default SharedPreferences,
 * plus key constants used by CheckSystem and for login settings. Each getter returns its type's
 * default when the key is absent: empty string, 0 or false. Each saver opens an editor, puts one
 * value and commits synchronously.
 */
package com.quadetia.engine.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 封装Android的默认保存机制，使应用程序的有关记录值
 * 可以持久保存
 */
public class PreferenceStore {
	
	/**
	 * 设备默认表示： IMEI
	 */
	public static final String IMEI = "XINQI_IMEI";
	
	public static final String IMSI = "XINQI_IMSI";
	
	public static final String SUBSCRIBER_ID = "XINQI_SUBSCRIBER_ID";
	
	public static final String SOFTWARE_VER = "XINQI_SOFTWARE_VER";
	/**
	 * 设备号码
	 */
	public static final String PHONE_NUMBER = "XINQI_PHONE_NUMBER";
	
	public static final String LOGIN_NAME = "XINQI_LOGIN_NAME";
	
	public static final String LOGIN_PASS = "XINQI_LOGIN_PASS";
	
	public static final String IS_LOGIN_SAVE_USER = "XINQI_IS_LOGIN_SAVE_USER";
	
	public static final String IS_LOGIN_SAVE_PASS = "XINQI_IS_LOGIN_SAVE_PASS";
	
	public static final String EMPTY_STR = "";
	
	
	
	/**
	 * 获取String值，如果没有查询到，会返回一个空字符串""
	 * @param context
	 * @param key
	 */
	public static String getValue(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A key stored with another type makes getString throw ClassCastException, and the int and
		// boolean getters behave the same way.
		return preferences.getString(key, EMPTY_STR);
	}
	
	/**
	 * 获取int值，如果没有查询到，会返回0
	 * @param context
	 * @param key
	 */
	public static int getValueAsInt(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key, 0);
	}
	
	public static boolean getValueAsBoolean(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}

	public static void saveString(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes on the calling thread and returns a success flag that is ignored here, and
		// each call commits on its own, so saving several values costs one write each.
		editor.commit();
	}
	
	public static void saveInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void saveBoolean(Context context, String key, boolean status) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, status);
		editor.commit();
	}
}
