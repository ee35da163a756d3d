package com.pellezo.card.view;

/**
 * Receives the way chosen in a {@link FeedShareMenu}: 0 the QR code, 1 a WeChat friend, 2 SMS.
 */
public interface ShareOptionListener {
	void onShareOption(int option);
}
