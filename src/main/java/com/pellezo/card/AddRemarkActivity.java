/*
 * Edits the remark of the card passed in and writes it back to the local card table on save. The
 * card object read in onCreate is the one that gets changed and stored.
 */
package com.pellezo.card;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.tool.ToastUtils;

/** Writes the remark of a card (extra "intent_card"); the card is marked for the next sync. */
public class AddRemarkActivity extends BaseActivity implements View.OnClickListener {

	private CardInfo card;
	private EditText remarkInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_remark);
		card = (CardInfo) getIntent().getSerializableExtra("intent_card");
		remarkInput = (EditText) findViewById(R.id.et_remark);
		remarkInput.setText(card.remark);
		findViewById(R.id.btn_save_remark).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save_remark) {
			card.remark = remarkInput.getText().toString().trim();
			// OR-ing in SYNC_UPDATE keeps any sync bits already set on the card while marking this
			// change.
			card.sync |= Card.SYNC_UPDATE;
			CardDao.update(this, card);
			ToastUtils.show(this, getString(R.string.savesuccess));
		}
		// Both buttons close the screen, and neither returns a result to the caller.
		finish();
	}
}
