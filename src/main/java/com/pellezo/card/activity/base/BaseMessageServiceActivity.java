package com.pellezo.card.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.service.MessageService;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;

/**
 * Base of the screens that follow the card work of the message service while they are shown:
 * each time the service reports on a card's image ({@link MessageService#ACTION_RECOGNIZE}),
 * {@link #onCallBack} receives the card id and the card as now stored.
 */
public class BaseMessageServiceActivity extends YNCommonActivity {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cardId = intent.getStringExtra("cardId");
			if (!TextUtils.isEmpty(cardId)) {
				onCallBack(cardId, Cards.returnCardByCardId(BaseMessageServiceActivity.this,
						UserSharePreferences.getId(), cardId));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(MessageService.ACTION_RECOGNIZE);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	/** (card id, card) for a card the message service has worked on. */
	public void onCallBack(Object... object) {
	}
}
