/*
 * Formats dates as yyyyMMdd HH:mm:ss for statistics, and a null date gives an empty string.
 */
package com.network.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统一管理统计中有关时间的格式化
 */
public final class DateFormatter {
	/** 日期格式化的模式 */
	private static final String DATE_PATTERN = "yyyyMMdd HH:mm:ss";

	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		} else {
			// A fresh formatter per call means no SimpleDateFormat instance is shared between
			// threads.
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
			return formatter.format(date);
		}
	}
}
