package com.draverel.owner.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @describe: 时间工具类
 */
public class DateUrtils {

	/**
	 * 返回完整的时间（精确到秒）
	 * 
	 * @param date
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formate(Date date) {
		return formate(date, false);
	}

	/**
	 * @param date
	 * @param isShort
	 *            是否短格式
	 * @return
	 */
	public static String formate(Date date, boolean isShort) {
		// A new formatter on each call, because SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		DateFormat dateFormatShort = new SimpleDateFormat("yyyy-MM-dd");

		// isShort = true gives only the date part; false adds hours, minutes and seconds.
		return isShort ? dateFormatShort.format(date) : dateFormat.format(date);
	}
}
