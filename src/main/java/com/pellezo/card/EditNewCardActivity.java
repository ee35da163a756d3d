/*
 * Form for entering a card by hand, built on EditDetailActivity's fields and validation. saveCard
 * runs only when hasInvalidInput is false, and it hands the card to CardSaveTask. CardSaveTask
 * runs saveNewCard on a background thread, which fills in the id, owner, group, flags and
 * timestamps and stores the card through CardDao. Back on the main thread, the task broadcasts the
 * new card's id, shows a toast and closes the form. handleResult does nothing.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.helper.CardHelper;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.LogUtil;

import java.util.ArrayList;

public class EditNewCardActivity extends EditDetailActivity {
	
	String imagePath,imageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Opens with the soft keyboard shown, ready for typing.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		titleText.setText(getString(com.pellezo.card.R.string.manual_create_card));
		if(focusField!=null){
			focusField.requestFocus();
		}
		
		imagePath=getIntent().getStringExtra("path");
		imageId=getIntent().getStringExtra("imageID");
	}
	@Override
	final void saveCard() {
		if(!hasInvalidInput()){
			new CardSaveTask(this, this).start(card);
		}
	}

	// fills in the defaults of a manually created card and stores it
	void saveNewCard() {
		// A fresh id and the current user; both timestamps are milliseconds since the epoch.
		card.setCardID(CommonUtils.newCardId());
		card.setUserID(AppPreferences.getString("userID", "0"));
		card.setUpdate(false);
		card.setGroupID("1");
		card.setGroupName(getString(com.pellezo.card.R.string.groupname1));
		card.setIsnew("1");
		card.doNew();
		card.setMiddleResult("0");
		card.isupload = "1";
		card.setIssuccess("1");
		card.setDateLine(String.valueOf(System.currentTimeMillis()));
		card.setLastupdate(String.valueOf(System.currentTimeMillis()));
		// CardHelper.prepare runs before CardDao.save, so the stored row includes whatever it
		// sets.
		CardHelper.prepare(card);
		CardDao.save(this, card);
	}

	void sendNewCardBroadcast() {
		LogUtil.debug("mira is testing", "EditNewCardActivity----sendbroadcast");
		Intent intent = new Intent("com.pellezo.card.action.newcard");
		// A one-element list of the new card's id under INTENT_KEY_NEW_CARD.
		ArrayList<String> cardIds = new ArrayList<String>(1);
		cardIds.add(card.cardID);
		intent.putStringArrayListExtra("INTENT_KEY_NEW_CARD", cardIds);
		intent.putExtra("isCheckTrialDialog", true);
		JwApplication.getInstance().sendBroadcast(intent);
	}

	@Override
	final void handleResult(String result) {
		
	}

	/**
	 * Stores the typed card (saveNewCard) off the main thread, then announces it, tells the user
	 * and closes the form.
	 */
	static final class CardSaveTask {
		private final Context context;
		private final EditNewCardActivity activity;

		CardSaveTask(Context context, EditNewCardActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		void start(CardInfo card) {
			// saveNewCard reads activity.card, so the card must be set before the thread starts.
			activity.card = card;
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.saveNewCard();
					// The broadcast, toast and finish are posted to the main looper, so they
					// happen only after the save has returned.
					main.post(new Runnable() {
						@Override
						public void run() {
							activity.sendNewCardBroadcast();
							Toast.makeText(context, R.string.savesuccess, Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					});
				}
			}, "CardSaveTask").start();
		}
	}
	
}
