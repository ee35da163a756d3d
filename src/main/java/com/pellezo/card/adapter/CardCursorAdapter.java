package com.pellezo.card.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Rows of cards from a cursor over the cards table: the name, then the company and title.
 */
public class CardCursorAdapter extends CursorAdapter {

	public CardCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(column(cursor, "name"));
		String company = column(cursor, "company");
		String position = column(cursor, "position");
		String second = TextUtils.isEmpty(position) ? company
				: TextUtils.isEmpty(company) ? position : company + " " + position;
		((TextView) view.findViewById(android.R.id.text2)).setText(second);
	}

	/** The first of the "@@@"-joined values of the column, "" when absent. */
	private static String column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		String value = index < 0 ? null : cursor.getString(index);
		return value == null ? "" : value.split("@@@")[0];
	}
}
