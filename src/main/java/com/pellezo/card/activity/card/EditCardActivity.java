package com.pellezo.card.activity.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;

import java.io.Serializable;
import java.util.UUID;

/**
 * The card editor: edits the card whose id the screen was opened with (extra "id"), or a new card
 * (in the group of extra "groupId"). The save button in the title bar writes it to the cards
 * table, new or updated, and starts the message service to send it. Also the base of screens
 * that complete a card before editing it ({@link #mCard}, {@link #mCardType},
 * {@link #onCallBackSuccess} when a screen they started reports success).
 */
public class EditCardActivity extends YNCommonActivity {

	/** The card's fields this editor shows, by CardInfo/Card field. */
	private static final String[] FIELDS = { "lastName", "firstName", "position", "company", "dep", "mobile",
			"phoneCompany", "email", "address", "webSite", "remark" };

	protected Card mCard;
	/** "1" the user's own card, "0" another person's. */
	protected String mCardType = "0";
	private LinearLayout mForm;
	private final EditText[] mInputs = new EditText[FIELDS.length];

	public static void openNew(Activity activity, String groupId) {
		Intent intent = new Intent(activity, EditCardActivity.class);
		intent.putExtra("groupId", groupId);
		activity.startActivity(intent);
	}

	public static void open(Context context, String cardId) {
		Intent intent = new Intent(context, EditCardActivity.class);
		intent.putExtra("id", cardId);
		context.startActivity(intent);
	}

	/** Edits my card (the card of {@code cardId}, or a new one) with the main fields of the model. */
	public static void open(Context context, PrefectInformationModel model, String cardId) {
		Intent intent = new Intent(context, EditCardActivity.class);
		intent.putExtra("id", cardId);
		intent.putExtra("model", model);
		intent.putExtra("cardType", "1");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_edit_card, R.string.edit_card_title,
				R.string.edit_card_save);
	}

	@Override
	protected void initData() {
		super.initData();
		if (!TextUtils.isEmpty(getIntentString("cardType"))) {
			mCardType = getIntentString("cardType");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mForm = (LinearLayout) findViewById(R.id.edit_card_form);
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		String[] labels = getResources().getStringArray(R.array.edit_card_labels);
		for (int i = 0; i < FIELDS.length; i++) {
			mInputs[i] = new EditText(this);
			mInputs[i].setHint(labels[i]);
			mInputs[i].setSingleLine(!"remark".equals(FIELDS[i]));
			mForm.addView(mInputs[i]);
		}
	}

	/** Whether saving starts the message service that sends the card to the server. */
	protected boolean isStartServer() {
		return true;
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	/** Loads the card of the screen's id in the background. */
	@Override
	protected Object doBackground(Object... params) {
		String id = getKeyIdString();
		return TextUtils.isEmpty(id) ? null : Cards.queryCardByCardid(this, UserSharePreferences.getId(), id);
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		mCard = obj instanceof Card ? (Card) obj : new Card();
		Serializable model = getIntent().getSerializableExtra("model");
		if (model instanceof PrefectInformationModel) {
			applyModel((PrefectInformationModel) model);
		}
		for (int i = 0; i < FIELDS.length; i++) {
			mInputs[i].setText(read(FIELDS[i]));
		}
	}

	private void applyModel(PrefectInformationModel model) {
		mCard.name = model.getName();
		mCard.lastName = model.getName();
		mCard.firstName = "";
		mCard.company = model.getCompany();
		mCard.position = model.getPosition();
		if (!TextUtils.isEmpty(model.getMobile())) {
			mCard.mobile = model.getMobile();
		}
	}

	@Override
	public void onRightButtonClick(View view) {
		save();
	}

	/** Writes the form into the card and stores it; a card needs a name. */
	void save() {
		if (mCard == null) {
			return;
		}
		for (int i = 0; i < FIELDS.length; i++) {
			write(FIELDS[i], mInputs[i].getText().toString().trim());
		}
		mCard.name = (mCard.lastName + mCard.firstName).trim();
		if (TextUtils.isEmpty(mCard.name)) {
			Toast.makeText(this, R.string.edit_card_name_required, Toast.LENGTH_SHORT).show();
			mInputs[0].requestFocus();
			return;
		}
		mCard.userID = UserSharePreferences.getId();
		mCard.cardType = mCardType;
		mCard.lastupdate = String.valueOf(System.currentTimeMillis());
		if (TextUtils.isEmpty(mCard.cardID)) {
			mCard.cardID = UUID.randomUUID().toString();
			mCard.dateLine = mCard.lastupdate;
			mCard.issuccess = "1";
			if (!TextUtils.isEmpty(getIntentString("groupId"))) {
				mCard.groupID = getIntentString("groupId");
			}
			mCard.doNew();
			Cards.insertCard(this, mCard);
		} else {
			mCard.doUpdate();
			Cards.updateCard(this, mCard);
		}
		if (isStartServer()) {
			MessageService.open(this);
		}
		finish();
	}

	private String read(String field) {
		try {
			Object value = Card.class.getField(field).get(mCard);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private void write(String field, String value) {
		try {
			Card.class.getField(field).set(mCard, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A screen this one started reported success. */
	protected void onCallBackSuccess(Object... object) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			onCallBackSuccess(requestCode, data);
		}
	}
}
