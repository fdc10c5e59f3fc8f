/*
 * Gates logging behind two switches: the err, warn, inf and verb wrappers write to Android's Log
 * only when the constant mIsDebug is true, while the log, loge and TDlog family depend on the
 * mutable logDictator, which enableLog and disableLog toggle. In the mIsDebug-gated wrappers a
 * null tag falls back to the shared mTag, which setTag replaces. A Context can be kept statically
 * for callers through setContext and getContext.
 */
package com.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {
	private static String mTag = "[Sudoku debug]";
	/**
	 * Any nonzero value turns on the log family; enableLog stores 1 and disableLog stores 0.
	 */
	public static int logDictator = 0; // 0 - no logging, otherwise logging
	public static int points;

	private final static boolean mIsDebug = false;
	private static Context mContext;

	public static void disableLog() {
		logDictator = 0;
	}

	public static void enableLog() {
		logDictator = 1;
	}

	public static void setTag(String sTag) {
		mTag = sTag;
	}

	public static boolean getDebugStatus() {
		return mIsDebug;
	}

	/**
	 * Does nothing unless mIsDebug is true, and the same holds for warn, inf and verb.
	 */
	public static void err(String sTag, String sMsg) {
		if (mIsDebug) {
			sTag = sTag == null ? mTag : sTag;
			Log.e(sTag, sMsg);
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		Debug.mContext = mContext;
	}

	public static void warn(String sTag, String sMsg) {
		if (mIsDebug) {
			sTag = sTag == null ? mTag : sTag;
			Log.w(sTag, sMsg);
		}
	}

	public static void inf(String sTag, String sMsg) {
		if (mIsDebug) {
			sTag = sTag == null ? mTag : sTag;
			Log.i(sTag, sMsg);
		}
	}

	public static void verb(String sTag, String sMsg) {
		if (mIsDebug) {
			sTag = sTag == null ? mTag : sTag;
			Log.v(sTag, sMsg);
		}
	}

	/**
	 * Shows a long toast formatted as tip, colon, value, so the caller must pass a context that
	 * can display UI.
	 */
	public static void TDlog(int valueI, String valueTip, Context valueContext)
	{	
		
		if (logDictator != 0) {
			Toast.makeText(valueContext, valueTip+": "+valueI, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * The int cast truncates toward zero, so 2.9f logs as "2" and -2.9f as "-2".
	 */
	public static void log(float value, String prefix) {
		if (logDictator != 0) {
			Log.d(prefix, Integer.toString((int)value));
		}
	}
	
	public static void log(int value) {
		if (logDictator != 0) {
			Log.d("[gxDebug log]: ", Integer.toString(value));
		}
	}

	public static void log(int value, String prefix) {
		if (logDictator != 0) {
			Log.d(prefix, Integer.toString(value));
		}
	}

	public static void log(String value) {
		if (logDictator != 0) {
			Log.d("[gxDebug log]: ", value);
		}
	}

	public static void log(String prefix, String value) {
		if (logDictator != 0) {
			Log.d(prefix, value);
		}
	}

	public static void loge(String prefix, String value) {
		if (logDictator != 0) {
			Log.e(prefix, value);
		}
	}
	
	public static void log(short value) {
		if (logDictator != 0) {
			Log.d("[gxDebug log]: ", Short.toString(value));
		}
	}
	
	public static void log(short value, String prefix) {
		if (logDictator != 0) {
			Log.d(prefix, Short.toString(value));
		}
	}

	/**
	 * Delegates to log(String, String), which checks logDictator a second time.
	 */
	public static void log(boolean value, String prefix) {
		if (logDictator != 0) {
			log(prefix, value? "true" : "false");
		}
	}

	
}
