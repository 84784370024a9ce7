/*
 * Orders BookInfo objects ascending by their order field, returning the difference of the two
 * values.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookInfo;

import java.util.Comparator;

public class SortByOrderUtil implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		BookInfo s1 = (BookInfo) lhs;
		BookInfo s2 = (BookInfo) rhs;
		int differences = s1.order - s2.order;
		return differences;
	}

}
