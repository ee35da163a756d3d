package com.pellezo.card.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of cards to pick for export (saving to the phone's contacts): rows with check boxes,
 * grouped under section titles. Tapping a row toggles it and tells the listener. The cards come
 * from a cursor, or from a list when no cursor is set; {@link #getAdapterController()} holds the
 * rows' order and the selection.
 */
public class CardExportListView extends LinearLayout {

	public interface OnSelectListener {
		void onSelect(Card card);
	}

	private final ListView listView;
	private final AdapterController controller;
	private final CardAdapter adapter = new CardAdapter();
	private List<Card> cards = new ArrayList<Card>();
	private OnSelectListener listener;

	public CardExportListView(Context context) {
		this(context, null);
	}

	public CardExportListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		controller = new AdapterController(context, null);
		controller.setAdapter(adapter);
		controller.setStatus(AdapterController.STATUS_SELECT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Card card = adapter.getItem(position);
				if (card == null) {
					return;
				}
				controller.select(card, !controller.isSelect(card));
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onSelect(card);
				}
			}
		});
	}

	public AdapterController getAdapterController() {
		return controller;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the section titles (initials, months or companies). */
	public void setFloatView(boolean show) {
		if (show) {
			controller.showTitle();
		} else {
			controller.closeShowTitle();
		}
		adapter.notifyDataSetChanged();
	}

	public void setCursor(Cursor cursor) {
		controller.setCursor(cursor);
	}

	/** Attaches the rows: the cursor's cards, or these cards while no cursor is set. */
	public void setAdapter(List<Card> cards) {
		this.cards = cards == null ? new ArrayList<Card>() : cards;
		listView.setAdapter(adapter);
	}

	public int getSize() {
		return adapter.getCount();
	}

	public int getSelectCount() {
		return controller.getSelectCount();
	}

	public void selectNotAll() {
		controller.selectNotAll();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Selects the given cards; when they are all {@code total} cards of the list, the whole list
	 * is selected.
	 */
	public void selectAll(Map<String, Card> selected, int total) {
		if (selected.size() == total) {
			controller.selectAll();
		} else {
			controller.selectNotAll();
			for (Card card : selected.values()) {
				controller.select(card, true);
			}
		}
		controller.setSelectCount(selected.size());
		adapter.notifyDataSetChanged();
	}

	/** The selected cards. */
	public List<Card> getListSelectCards() {
		return new ArrayList<Card>(controller.getSelectMap().values());
	}

	/** The ids of the selected cards. */
	public List<String> getListSelectIds() {
		return new ArrayList<String>(controller.getSelectMap().keySet());
	}

	/** The ids of the selected cards, comma-separated. */
	public String getSelectId() {
		return android.text.TextUtils.join(",", getListSelectIds());
	}

	private class CardAdapter extends BaseAdapter {

		private boolean fromCursor() {
			return controller.getSize() > 0;
		}

		@Override
		public int getCount() {
			return fromCursor() ? controller.getSize() : cards.size();
		}

		@Override
		public Card getItem(int position) {
			return fromCursor() ? controller.getItem(position) : cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.holder_item, parent, false);
				ViewHolder holder = controller.findObject(convertView);
				convertView.setTag(holder);
			}
			controller.setViewData(convertView, position, getItem(position));
			return convertView;
		}
	}
}
