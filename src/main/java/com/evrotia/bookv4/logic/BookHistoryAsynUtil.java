/*
 * Holds a Context for book-history work and has no other members.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

public class BookHistoryAsynUtil{

	private Context context;

	public BookHistoryAsynUtil(Context con) {
		this.context = con;
	}
}
