package com.pellezo.card.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pellezo.card.R;
import com.pellezo.card.view.AlertDialogBuilder;

/**
 * The ways to share a card: 0 WeChat friend, 1 SMS, 2 WeChat moments, 3 QQ, 4 e-mail. The chosen
 * position goes to the listener.
 */
public class ShareFloatWindow {

	public interface OnShareListener {
		void onShare(int position);
	}

	private final Activity activity;

	public ShareFloatWindow(Activity activity) {
		this.activity = activity;
	}

	/** {@code type} 2 sends the user's own card; any other shares a card. */
	public void show(int type, final OnShareListener listener) {
		new AlertDialogBuilder(activity)
				.setTitle(type == 2 ? R.string.share_float_my_card : R.string.share_float_card)
				.setItems(activity.getResources().getStringArray(R.array.share_float_options),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onShare(which);
							}
						})
				.setNegativeButton(R.string.share_float_cancel, null).show();
	}
}
