/*
 * Formats the current time in the default time zone; Locale.US keeps the digits ASCII in any
 * device language.
 */
package com.zallalin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * The time now, e.g. "2012-03-05 14:07:09".
	 */
	public static String GetTodayTimeStampString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
