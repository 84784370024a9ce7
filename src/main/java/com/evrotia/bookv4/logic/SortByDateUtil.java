package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders BookInfo by addTime, newest first.
 */
public class SortByDateUtil implements Comparator<Object> {
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public int compare(Object lhs, Object rhs) {
		// Returns 1 when lhs is earlier, 0 when the times are equal, -1 when lhs is later;
		// a book without a time sorts after one with a time.
		int compar =-1;
		BookInfo s1 = (BookInfo) lhs;
		BookInfo s2 = (BookInfo) rhs;

		if (s1.addTime != null && !TextUtils.isEmpty(s1.addTime) &&
			    s2.addTime != null && !TextUtils.isEmpty(s2.addTime)){
			Date d1 = StringUtils.toDate( s1.addTime);
			Date d2 = StringUtils.toDate( s2.addTime);
			
			if (d1.getTime() < d2.getTime()) {
				return compar*=-1;
			}	
			if (d1.getTime() == d2.getTime()) {
				return 0;
			}
		}
		boolean e1 = TextUtils.isEmpty(s1.addTime);
		boolean e2 = TextUtils.isEmpty(s2.addTime);
		if (e1 || e2) {
			return e1 == e2 ? 0 : (e1 ? 1 : -1);
		}
		return compar;
	}

}
