/*
 * Lists each phone-number row of the address book with multiple choice and saves the checked ones
 * as local cards. onCreate reads the rows once into two parallel lists, names and numbers, whose
 * indexes match the list positions. The import button walks those indexes and builds a card for
 * every checked one. It counts the inserts that succeed, reports the count and closes the screen.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports people of the phone's address book as cards: the contacts with a number are listed, and
 * the chosen ones are stored as new cards (name and mobile) of the user.
 */
public class ContactAddImportCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * names and numbers are filled together, so index i in each refers to the same phone row and
	 * the same list position.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> numbers = new ArrayList<String>();
	private ListView listView;

	/** Opened from the home screen's "import from the address book". */
	public static void startFromMainImport(Activity activity) {
		activity.startActivity(new Intent(activity, ContactAddImportCardActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_import);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_import).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.import_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		List<String> rows = new ArrayList<String>();
		// The query reads phone rows, not contacts, so a contact with two numbers is listed twice
		// and imports as two cards.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// Null names or numbers become empty strings, so neither the row text nor the
					// cards hold null.
					String name = c.getString(0) == null ? "" : c.getString(0);
					String number = c.getString(1) == null ? "" : c.getString(1);
					names.add(name);
					numbers.add(number);
					rows.add(name + "  " + number);
				}
			} finally {
				c.close();
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		listView.setEmptyView(findViewById(R.id.import_empty));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		String userId = AppPreferences.getString("userID", "0");
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		int count = 0;
		for (int i = 0; i < names.size(); i++) {
			// A null checked array counts as nothing selected, and unchecked positions are
			// skipped.
			if (checked == null || !checked.get(i)) {
				continue;
			}
			Card card = new Card();
			card.cardID = CommonUtils.newCardId();
			card.userID = userId;
			card.name = names.get(i);
			card.mobile = numbers.get(i);
			// The search key is derived from the name when the card is created.
			card.nameindex = SearchIndex.key(card.name);
			card.cardType = "0";
			card.store = "false";
			card.issuccess = "1";
			card.isupload = "1";
			card.sourceType = "contact";
			card.dateLine = String.valueOf(System.currentTimeMillis());
			card.doNew();
			// Only inserts that don't return -1 are counted, so failed ones are left out of the
			// toast's number. With nothing checked the toast reports 0.
			if (Cards.insertCard(this, card) != -1) {
				count++;
			}
		}
		ToastUtils.show(this, getString(R.string.import_done, count));
		finish();
	}
}
