package com.evrotia.bookv4.widget;

/**
 * Holds the pull-to-refresh listener type. The app uses only that type (FragmentRank implements
 * it over a plain ListView) and never builds the list itself.
 */
public class PullToRefreshListView {

	public interface OnRefreshListener {
		void onRefresh();
	}
}
