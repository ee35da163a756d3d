/*
 * Loads the passed card's signature into an input limited to 70 characters and returns the trimmed
 * text when the user finishes. The return button leaves with no result set.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.entity.CardInfo;

/**
 * Edits the signature (status line) of my card, given as extra "intent_card"; saving returns the
 * new text as "newsign".
 */
public class AddMyStatusActivity extends BaseActivity implements View.OnClickListener {

	private EditText statusInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_my_status);
		statusInput = (EditText) findViewById(R.id.et_status);
		// The length filter stops both typing and pasting at 70 characters.
		statusInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(70) });
		Object card = getIntent().getSerializableExtra("intent_card");
		// A missing extra, one of another type, or a null signature leaves the field empty.
		// Otherwise the cursor is placed after the loaded text.
		if (card instanceof CardInfo && ((CardInfo) card).signature != null) {
			statusInput.setText(((CardInfo) card).signature);
			statusInput.setSelection(statusInput.getText().length());
		}
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_finish) {
			// Only the finish button sets RESULT_OK, and it sends the trimmed text. Both buttons
			// then close the screen.
			setResult(RESULT_OK, new Intent().putExtra("newsign", statusInput.getText().toString().trim()));
		}
		finish();
	}
}
