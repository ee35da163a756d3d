package com.pellezo.card;

/**
 * Asked to reload when the user pulls a {@link PullToRefreshListView} down past its header.
 */
public interface PullToRefreshListener {
	void onRefresh(PullToRefreshListView listView);
}
