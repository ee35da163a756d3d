/*
 * Builds one list row per entry from two string arrays that are paired by index. A tap returns
 * that index's code as "num" and its name as "city" with RESULT_OK. The back button closes without
 * a result, so the caller gets RESULT_CANCELED.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks the country or region of a mobile number; returns its calling code as "num" (e.g. "+86")
 * and its name as "city".
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String[] names;
	private String[] codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		names = getResources().getStringArray(R.array.country_names);
		// The two arrays must have the same length and order; entry i of one belongs to entry i of
		// the other.
		codes = getResources().getStringArray(R.array.country_codes);
		String[] rows = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Name, two spaces, then the code; a name N with code +86 shows as "N  +86".
			rows[i] = names[i] + "  " + codes[i];
		}
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds the rows in array order, so the position indexes both arrays directly.
		setResult(RESULT_OK, new Intent().putExtra("num", codes[position]).putExtra("city", names[position]));
		finish();
	}
}
