/*
 * Shows the user's cards in a plain ListView backed by a provider cursor sorted by name index and
 * names, and opens a card's detail screen when a row is tapped. The activity manages the cursor,
 * so its lifetime follows the activity.
 */
package com.pellezo.card;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellezo.card.adapter.CardCursorAdapter;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dao.JwProvider;

public class CursorMainActivity extends BaseActivity {

	private Cursor cursor;
	CardCursorAdapter adapter;
	private String userId;
	private ListView listView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		userId = AppPreferences.getString("userID", "0");
		// Selects the user's rows by success, card type and sync status, and only those whose
		// isnew is '0'.
		String sql = "userid='" + userId + "' and issuccess='1'  and cardtype<>'1' and sync!='4' and isnew='0' ";
		cursor = getContentResolver().query(JwProvider.CONTENT_URI, null, sql, null,
				"nameindex, userchname, enlastname");

		// A managed cursor is deactivated, requeried and closed by the activity along with its
		// lifecycle.
		startManagingCursor(cursor);

		adapter = new CardCursorAdapter(this, cursor, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
	}



	/** A tap opens the card's detail. */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		private final CursorMainActivity activity;

		ItemClickListener(CursorMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is the cursor moved to the tapped row; its cardid column and the user id go
			// to the detail screen.
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			Intent intent = new Intent(activity, CardDetailActivity.class);
			intent.putExtra("cardId", c.getString(c.getColumnIndex("cardid")));
			intent.putExtra("userId", activity.userId);
			activity.startActivity(intent);
		}
	}

}
