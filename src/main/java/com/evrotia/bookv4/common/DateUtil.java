package com.evrotia.bookv4.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the shelf files store them.
 */
public class DateUtil {
	/** "yyyy-MM-dd HH:mm:ss", the form StringUtils.toDate reads back. */
	public static String getTime(Date date) {
		return new SimpleDateFormat(StringUtils.DATE_FORMAT).format(date);
	}

	/** "yyyy-MM-dd", the day part of BookInfo.MaxMenuTime. */
	public static String getDay(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
