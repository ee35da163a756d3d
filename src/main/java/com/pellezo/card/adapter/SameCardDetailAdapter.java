/*
 * Lists cards with picture, name, position and company, and tracks a check state for each card in
 * selectMap, keyed by the Card object. Screens set that state with putSelect and read it back with
 * isSelect, isAllSelect and getSelectCardList. setCheckbox shows or hides the check boxes and
 * redraws, and getView builds a new view on every call.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.ImageOptions;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cards of one group of duplicates: picture, name, title and company, with a check mark in
 * selection mode. The selection maps each card to 1 (checked) or 0.
 */
public class SameCardDetailAdapter extends BaseAdapter {

	private final Context context;
	private List<Card> cards;
	/**
	 * Keyed by Card, so lookups rely on Card's equals and hashCode; a card with no entry counts as
	 * unchecked.
	 */
	private final Map<Card, Integer> selectMap = new HashMap<Card, Integer>();
	private boolean showCheckbox;

	public SameCardDetailAdapter(Context context, List<Card> cards) {
		this.context = context;
		this.cards = cards == null ? new ArrayList<Card>() : cards;
	}

	public void setListCard(List<Card> cards) {
		// Replaces the list without redrawing; selectMap keeps its entries, including those for
		// cards no longer listed.
		this.cards = cards == null ? new ArrayList<Card>() : cards;
	}

	public boolean isSelect(Card card) {
		Integer value = selectMap.get(card);
		return value != null && value == 1;
	}

	public void putSelect(Card card, int selected) {
		selectMap.put(card, selected);
	}

	public Map<Card, Integer> getSelectMap() {
		return selectMap;
	}

	/** Shows or hides the check marks. */
	public void setCheckbox(boolean show) {
		showCheckbox = show;
		notifyDataSetChanged();
	}

	public boolean isAllSelect() {
		for (Card card : cards) {
			if (!isSelect(card)) {
				return false;
			}
		}
		// True only when every card is checked; an empty list answers false.
		return !cards.isEmpty();
	}

	public void clearSelectCardList() {
		// Leaves every card unchecked, without redrawing.
		selectMap.clear();
	}

	/** The checked cards, in list order. */
	public List<Card> getSelectCardList() {
		List<Card> selected = new ArrayList<Card>();
		// Walks the list rather than the map, so the result follows list order and skips checked
		// cards that are no longer listed.
		for (Card card : cards) {
			if (isSelect(card)) {
				selected.add(card);
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Card card = cards.get(position);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		LinearLayout row = new LinearLayout(context);
		row.setPadding(pad, pad, pad, pad);
		ViewHolder holder = new ViewHolder();
		holder.checkbox = new CheckBox(context);
		holder.checkbox.setFocusable(false);
		// Not clickable, so a tap on the row goes to the list's item click instead of toggling the
		// box itself.
		holder.checkbox.setClickable(false);
		holder.checkbox.setChecked(isSelect(card));
		holder.checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
		row.addView(holder.checkbox);
		holder.backImageView = new WebImageView(context);
		// An 80 by 48 dp picture slot scaled by density, e.g. 240 by 144 px at density 3.
		row.addView(holder.backImageView, new LinearLayout.LayoutParams((int) (80 * density), (int) (48 * density)));
		holder.backImageView.setImageUrl(card.picUrl, ImageOptions.cardImageOptions);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		holder.userName = new TextView(context);
		holder.userName.setText(CardTool.getPersonCardName(card));
		holder.userPosition = new TextView(context);
		holder.userPosition.setText(first(card.position));
		holder.userCompany = new TextView(context);
		holder.userCompany.setText(first(card.company));
		texts.addView(holder.userName);
		texts.addView(holder.userPosition);
		texts.addView(holder.userCompany);
		row.addView(texts);
		row.setTag(holder);
		return row;
	}

	private static String first(String value) {
		return value == null ? "" : value.split("@@@")[0];
	}
}
