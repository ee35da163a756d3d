package com.pellezo.card.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.entity.CardEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a card's detail list: a row with a label alone heads a group, any other shows its
 * label and value (with its icon). Tapping a row tells the context, when it is an
 * {@link EntryClickListener}, the row's position. On one's own card, rows that can be changed
 * ({@code state} or {@code actionFlag} 1) show a "›".
 */
public class CardDetailAdapter extends BaseAdapter {

	private final Context context;
	private final boolean mine;
	private List<CardEntry> entries;

	public CardDetailAdapter(Context context, List<CardEntry> entries) {
		this(context, entries, false);
	}

	public CardDetailAdapter(Context context, List<CardEntry> entries, boolean mine) {
		this.context = context;
		this.entries = entries == null ? new ArrayList<CardEntry>() : entries;
		this.mine = mine;
	}

	public void setEntries(ArrayList<CardEntry> entries) {
		this.entries = entries == null ? new ArrayList<CardEntry>() : entries;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static String valueOf(CardEntry entry) {
		return !TextUtils.isEmpty(entry.value) ? entry.value : entry.data == null ? "" : entry.data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardEntry entry = entries.get(position);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(pad, pad, pad, pad);
		TextView label = new TextView(context);
		label.setText(entry.label);
		int icon = entry.iconResId != 0 ? entry.iconResId : entry.iconRes;
		if (icon != 0) {
			label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			label.setCompoundDrawablePadding(pad / 2);
		}
		String value = valueOf(entry);
		if (value.length() == 0) {
			label.setTextSize(13);
			row.addView(label);
			return row;
		}
		label.setMinWidth((int) (80 * density));
		row.addView(label);
		TextView valueView = new TextView(context);
		valueView.setText(value);
		row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (mine && (entry.state == 1 || entry.actionFlag == 1)) {
			TextView arrow = new TextView(context);
			arrow.setText("›");
			row.addView(arrow);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof EntryClickListener) {
					((EntryClickListener) context).onEntryClick(position);
					((EntryClickListener) context).onItemClick(position);
				}
			}
		});
		return row;
	}
}
