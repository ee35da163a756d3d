package com.pellezo.card;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.adapter.CardCursorAdapter;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dao.JwProvider;

/**
 * The user's contacts: the cards exchanged with other users of the app (cards with a user behind
 * them), by name. As the contacts tab (extra "main") it has no back button; a tap opens the card.
 */
public class SelectContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String userId;
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		userId = AppPreferences.getString("userID", "0");
		View back = findViewById(R.id.select_contact_back);
		back.setVisibility(getIntent().getBooleanExtra("main", false) ? View.GONE : View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.contactList);
		list.setOnItemClickListener(this);
		cursor = getContentResolver().query(JwProvider.CARD_CONTENT_URI, null,
				"userid=? AND cardtype<>'1' AND sync!='4' AND targetid NOT IN ('', '0', '-1')",
				new String[]{userId}, "nameindex");
		list.setAdapter(new CardCursorAdapter(this, cursor, true));
		((TextView) findViewById(R.id.contactEmpty)).setVisibility(
				cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("cardId", c.getString(c.getColumnIndex("cardid")));
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	/** The contacts tab lives inside the tab host: back goes to the host. */
	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
