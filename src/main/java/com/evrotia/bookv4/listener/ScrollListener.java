/*
 * Single-method callback that reports a scroll change as two ints, l and t.
 */
package com.evrotia.bookv4.listener;

public interface ScrollListener {
	
	public void ScrollChanged(int l, int t) ;
}
