package com.pellezo.card;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pellezo.card.service.MessageService;

/**
 * Dialog listeners the my-card screens (MyCardDetailActivity, MyContactDetailActivity,
 * MyContactDetailActivityNew) share.
 */
final class MyCardDialogs {
	private MyCardDialogs() {
	}

	/** Opens Weibo authorization to change the bound account (answer on request 16). */
	static void modifyWeibo(Activity activity) {
		Intent intent = new Intent(activity, OauthActivity4Scope.class);
		intent.putExtra("weibo_action", "modify_weibo");
		activity.startActivityForResult(intent, 16);
	}

	/** Weibo menu: modify or cancel. */
	static class WeiboModifyListener implements DialogInterface.OnClickListener {
		private final Activity activity;

		WeiboModifyListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == 0) {
				modifyWeibo(activity);
			}
		}
	}

	/** Agreeing to tell my contacts about the edited card: the service's sync asks the server to tell them. */
	static class UpdateAgreeListener implements DialogInterface.OnClickListener {
		private final Activity activity;

		UpdateAgreeListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.startService(new Intent(activity, MessageService.class).setAction(MessageService.ACTION_NOTIFY_UPDATE));
		}
	}

	/** After the shooting hint: the camera for my paper card (answer on request 1009). */
	static class TakeCardPicListener implements DialogInterface.OnClickListener {
		private final Activity activity;

		TakeCardPicListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.startActivityForResult(new Intent(activity, MyCardImageActivity.class), 1009);
		}
	}
}
