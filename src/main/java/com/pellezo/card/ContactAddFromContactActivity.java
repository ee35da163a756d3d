package com.pellezo.card;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * "See who is in": the people of the phone's address book (name and number), to exchange cards
 * with.
 */
public class ContactAddFromContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_from_contact);
		ArrayList<String> rows = new ArrayList<String>();
		Cursor c = null;
		try {
			c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				rows.add(c.getString(0) + "  " + c.getString(1));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ListView list = (ListView) findViewById(R.id.contact_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setEmptyView(findViewById(R.id.contact_empty));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.contact_title)).setText(R.string.see_who_in);
	}
}
