package com.evrotia.bookv4.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers shared by the logic and the screens.
 */
public class StringUtils {
	/** The format BookHistoryUtil, BookLabelUtil, the executors and DateUtil.getTime write. */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True for null and for "", so nullable extras, disk-cache reads and server fields can be
	 * tested without a null check first.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" time. Unreadable text gives the epoch rather than null,
	 * because the comparators call getTime() on the result at once.
	 */
	public static Date toDate(String sdate) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(sdate);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * Parses a preference string such as "rdfontsize"; 0 when it is empty or not a number.
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
