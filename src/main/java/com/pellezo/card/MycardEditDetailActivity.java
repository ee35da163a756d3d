package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;

/**
 * Types in or edits the user's own card (cardType "1"). The form starts from the stored own card;
 * saving merges the login account into the card's mobiles or e-mails (as the scanned-card editor
 * does for an own card), stores it and has the service send it. Editing a card that already existed
 * sets {@link #showUpdateNotify}, so the my-card screens offer to tell the contacts.
 */
public class MycardEditDetailActivity extends EditDetailActivity {

	/** Set after an existing own card was edited; the my-card screens read and clear it. */
	public static boolean showUpdateNotify = false;

	private String userId;
	private boolean hadCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userId = AppPreferences.getString("userID", "0");
		CardInfo myCard = CardDao.getCard(this, userId);
		hadCard = !TextUtils.isEmpty(myCard.cardID);
		if (!getIntent().hasExtra("card")) {
			getIntent().putExtra("card", myCard);
		}
		getIntent().putExtra("cardType", "1");
		super.onCreate(savedInstanceState);
		titleView.setText(hadCard ? R.string.edit_my_card : R.string.new_my_card);
		if (getIntent().getBooleanExtra("needSetFoucs", false)) {
			focusNameField();
		}
	}

	@Override
	void saveCard() {
		if (hasInvalidInput()) {
			return;
		}
		card.userID = userId;
		card.cardType = "1";
		card.isupload = "1";
		card.issuccess = "1";
		card.dateLine = CommonUtils.currentDate();
		String userName = AppPreferences.getString("username", "");
		int type = JwApplication.getInstance().getAccountType();
		if (!TextUtils.isEmpty(userName)) {
			if (type == AccountType.MOBILE || type == AccountType.SINA_MOBILE) {
				card.mobile = merge(userName, card.mobile);
			} else if (type == AccountType.EMAIL || type == AccountType.SINA_EMAIL) {
				card.email = merge(userName, card.email);
			}
		}
		if (hadCard) {
			card.doUpdate();
			CardDao.update(this, card);
		} else {
			card.cardID = CommonUtils.newId();
			card.doNew();
			CardDao.insert(this, card);
		}
		JwApplication.setMyCard(card);
		showUpdateNotify = hadCard;
		startService(new Intent(this, MessageService.class));
		onLeaveEdit();
		setResult(RESULT_OK);
		finish();
	}

	/** The login account in front of the card's values, unless it is already among them. */
	private static String merge(String account, String values) {
		if (TextUtils.isEmpty(values)) {
			return account;
		}
		return values.contains(account) ? values : account + "@@@" + values;
	}
}
