package com.pellezo.card.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.controller.home.CardShareController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;

/**
 * One held card (extra "id": its card id): name, title, company and mobile, and "hand my card" to
 * its owner by SMS or e-mail with the short link of my card ({@link CardShareController}), which
 * also sends the owner an exchange request.
 */
public class CardDetailNewActivity extends YNCommonActivity {

	private Card mCard;

	public static void open(Context context, String cardId) {
		Intent intent = new Intent(context, CardDetailNewActivity.class);
		intent.putExtra("id", cardId);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_card_detail_new, R.string.card_detail);
		mCard = Cards.queryCardByCardid(this, UserSharePreferences.getId(), getKeyIdString());
		if (mCard == null) {
			ToastUtil.showNormalMessage(getString(R.string.card_not_found));
			finish();
			return;
		}
		((TextView) findViewById(R.id.detail_name)).setText(mCard.getAllName());
		((TextView) findViewById(R.id.detail_title)).setText(first(mCard.getPosition()));
		((TextView) findViewById(R.id.detail_company)).setText(first(mCard.getCompany()));
		((TextView) findViewById(R.id.detail_mobile)).setText(first(mCard.getMobile()));
		setOnClickListenerIds(R.id.detail_share);
	}

	private static String first(String values) {
		return values == null ? "" : values.split("@@@")[0];
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.detail_share) {
			new CardShareController(this).showShare(mCard);
		}
	}

	/** Asks the owner of this card to exchange cards with me. */
	public void doSwapCardRequest() {
		Card myCard = Cards.returnMyCard(this, UserSharePreferences.getId());
		CardService.requestExchange(this, UserSharePreferences.getId(), mCard.getTargetId(),
				myCard == null ? "-1" : myCard.getCardID(), true, true, "share", "", "",
				new HttpRequestCallBack(this, false, false));
	}
}
