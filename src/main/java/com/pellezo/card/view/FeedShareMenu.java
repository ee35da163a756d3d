package com.pellezo.card.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.pellezo.card.R;

/**
 * The menu of ways to share the user's card (QR code, WeChat friend, SMS); the chosen index goes
 * to the listener.
 */
public class FeedShareMenu {

	private final Activity activity;
	private final ShareOptionListener listener;

	/** {@code userId} is the user whose card is shared; the listener shares it. */
	public FeedShareMenu(Activity activity, String userId, ShareOptionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showMenu() {
		new AlertDialogBuilder(activity).setTitle(R.string.feed_share_title)
				.setItems(activity.getResources().getStringArray(R.array.feed_share_options),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onShareOption(which);
							}
						})
				.setNegativeButton(R.string.feed_share_cancel, null).show();
	}
}
