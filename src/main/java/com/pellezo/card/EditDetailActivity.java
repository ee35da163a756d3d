package com.pellezo.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.adapter.EntryStore;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the card edit forms. It shows one labelled input a card field ({@link FormEntry}), the
 * basic fields at once and two groups of further fields on demand, and offers the checks and the
 * copy into {@link #card} that the subclasses' saveCard uses. The card comes from the extra
 * "card" (a CardInfo) or is new.
 */
public class EditDetailActivity extends BaseActivity implements View.OnClickListener {

	/** The CardInfo field each form row edits, by the index the subclasses use. */
	final String[] cardMembers = { "name", "enName", "position", "signature", "phoneCompany", "phoneHome",
			"fax", "mobile", "company", "address", "email", "groupID", "groupName", "webSite", "remark", "dep",
			"industry", "im", "school", "birthday", "relatedCompany", "sinaBlog", "lastName", "firstName",
			"enLastName", "enFirstName", "enMiddleName" };

	private static final int[] BASIC = { 22, 23, 2, 8, 7, 10 };
	private static final int[] DETAIL_MORE = { 15, 9, 13, 16, 18, 19, 20, 14 };
	private static final int[] CONTACT_MORE = { 4, 5, 6, 17 };

	/** One form row: the card field it edits, its input and whether it is left out (not shown). */
	public class FormEntry {
		public final String cardMember;
		public final EditText input;
		public boolean ignored;
		final String original;
		final View row;

		FormEntry(String cardMember, String label, String value, boolean ignored) {
			this.cardMember = cardMember;
			this.original = value == null ? "" : value;
			this.ignored = ignored;
			LinearLayout line = new LinearLayout(EditDetailActivity.this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			TextView labelView = new TextView(EditDetailActivity.this);
			labelView.setText(label);
			labelView.setMinEms(5);
			input = new EditText(EditDetailActivity.this);
			input.setText(original);
			input.setHint(label);
			line.addView(labelView);
			line.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row = line;
			row.setVisibility(ignored ? View.GONE : View.VISIBLE);
		}

		public String getData() {
			return input.getText().toString();
		}
	}

	CardInfo card;
	String cardType;
	TextView titleView;
	TextView titleText;
	/** The input that takes the focus first (the family name). */
	EditText focusField;
	final ArrayList<FormEntry> entries = new ArrayList<FormEntry>();
	/** The rows of the further fields once made by prepareMoreFields. */
	ArrayList<FormEntry> cachedItems = new ArrayList<FormEntry>();
	private LinearLayout form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_detail);
		titleView = (TextView) findViewById(R.id.edit_title);
		titleText = titleView;
		form = (LinearLayout) findViewById(R.id.edit_form);
		Serializable extra = getIntent().getSerializableExtra("card");
		card = extra instanceof CardInfo ? (CardInfo) extra : new CardInfo();
		cardType = getIntent().getStringExtra("cardType");
		for (int index : BASIC) {
			addEntry(index, false);
		}
		focusField = entries.get(0).input;
		findViewById(R.id.btnFinish).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btn_detail_more).setOnClickListener(this);
		findViewById(R.id.btn_contact_more).setOnClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String path = getIntent().getStringExtra("localpath");
		showPicture(path != null ? path : getIntent().getStringExtra("path"));
	}

	private FormEntry addEntry(int index, boolean ignored) {
		String member = cardMembers[index];
		String label = getResources().getStringArray(R.array.edit_detail_labels)[index];
		FormEntry entry = new FormEntry(member, label, read(member), ignored);
		entries.add(entry);
		form.addView(entry.row);
		return entry;
	}

	private String read(String member) {
		try {
			Object value = CardInfo.class.getField(member).get(card);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Saves the form into the stored card (opened from a card's detail screen) and marks it for
	 * the next sync; the subclasses save their own way.
	 */
	void saveCard() {
		if (hasInvalidInput()) {
			return;
		}
		card.sync |= Card.SYNC_UPDATE;
		CardDao.update(this, card);
		onLeaveEdit();
		finish();
	}

	/** Receives the answer of a save or upload the subclass started. */
	void handleResult(String result) {
	}

	/** Shows the card's picture (extra "localpath" or "path"); nothing here. */
	void showPicture(String picPath) {
	}

	/** Makes the rows of the further fields once; they stay left out until shown. */
	void prepareMoreFields() {
		if (cachedItems == null) {
			cachedItems = new ArrayList<FormEntry>();
		}
		if (cachedItems.isEmpty()) {
			for (int index : DETAIL_MORE) {
				cachedItems.add(addEntry(index, true));
			}
			for (int index : CONTACT_MORE) {
				cachedItems.add(addEntry(index, true));
			}
		}
	}

	/** Shows group 1 (details) or 2 (contact ways) of the further fields. */
	void showMoreFields(int group) {
		int[] indexes = group == 1 ? DETAIL_MORE : CONTACT_MORE;
		for (FormEntry entry : entries) {
			for (int index : indexes) {
				if (entry.cardMember.equals(cardMembers[index])) {
					entry.ignored = false;
					entry.row.setVisibility(View.VISIBLE);
				}
			}
		}
		findViewById(group == 1 ? R.id.btn_detail_more : R.id.btn_contact_more).setVisibility(View.GONE);
	}

	boolean isNameEmpty() {
		for (FormEntry entry : entries) {
			if (!entry.ignored && (entry.cardMember.equals("lastName") || entry.cardMember.equals("firstName"))
					&& !TextUtils.isEmpty(entry.getData().trim())) {
				return false;
			}
		}
		return true;
	}

	void focusNameField() {
		focusField.requestFocus();
	}

	/** True when any shown input differs from the value it started with. */
	boolean hasChanged() {
		for (FormEntry entry : entries) {
			if (!entry.ignored && !entry.getData().equals(entry.original)) {
				return true;
			}
		}
		return false;
	}

	/** Closes the soft keyboard before the screen is left. */
	void onLeaveEdit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Checks the form (a name is required) and, when it passes, copies the shown inputs into
	 * {@link #card}. True when the input is invalid and nothing was copied.
	 */
	boolean hasInvalidInput() {
		if (isNameEmpty()) {
			Toast.makeText(this, R.string.edit_detail_name_required, Toast.LENGTH_SHORT).show();
			focusNameField();
			return true;
		}
		for (int i = 0; i < EntryStore.getCount(entries, false); i++) {
			FormEntry entry = EntryStore.getEntry(entries, i, false);
			write(entry.cardMember, entry.getData().trim());
		}
		card.name = (card.lastName + card.firstName).trim();
		return false;
	}

	boolean hasInputError() {
		return hasInvalidInput();
	}

	private void write(String member, String value) {
		try {
			Field field = CardInfo.class.getField(member);
			field.set(card, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnFinish) {
			saveCard();
		} else if (id == R.id.btnCancel) {
			onLeaveEdit();
			finish();
		} else if (id == R.id.btn_detail_more) {
			prepareMoreFields();
			showMoreFields(1);
		} else if (id == R.id.btn_contact_more) {
			prepareMoreFields();
			showMoreFields(2);
		}
	}
}
