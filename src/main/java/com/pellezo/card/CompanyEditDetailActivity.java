package com.pellezo.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;

/**
 * Edits a company card (extras "cardId", "userId" as the detail screen has them); a company card
 * needs its company instead of a person's name.
 */
public class CompanyEditDetailActivity extends EditDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CardInfo stored = new CardInfo();
		stored.setUserID(getIntent().getStringExtra("userId"));
		stored.setCardID(getIntent().getStringExtra("cardId"));
		CardDao.queryCard(this, stored);
		getIntent().putExtra("card", stored);
		super.onCreate(savedInstanceState);
	}

	@Override
	boolean isNameEmpty() {
		for (FormEntry entry : entries) {
			if (!entry.ignored && entry.cardMember.equals("company") && !TextUtils.isEmpty(entry.getData().trim())) {
				return false;
			}
		}
		return super.isNameEmpty();
	}
}
