/*
 * Backs an expandable list built from an insertion-ordered map of field titles to their distinct
 * values, so groups and children keep the map's order. The constructor fills titleData and
 * contentData in parallel and seeds the check state: each child of a text field is set to 1 in
 * isSelected, and each of the two picture fields gets chosen index 0 in mImgSelected. Views are
 * built fresh on each call and read that state through isChecked. Callers change the state through
 * the public maps or setCardImgSelect and must refresh the list to see the change.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.ImageOptions;
import com.pellezo.card.entity.ChildHolder;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The merge screen's fields: one group a field (its title), one child a value found on the cards
 * being merged. Each value carries a check mark the screen toggles in {@link #isSelected}; the
 * card picture groups are single-choice ({@link #mImgSelected}) and show the pictures. At first
 * every value is checked and the first picture of each side is chosen.
 */
public class CombineDetailAdapter extends BaseExpandableListAdapter {

	/**
	 * The two picture group titles, matched exactly to decide which groups hold picture URLs
	 * rather than text.
	 */
	private static final String FRONT_IMAGE = "名片正面图像";
	private static final String BACK_IMAGE = "名片反面图像";

	private final Context context;
	public final List<String> titleData = new ArrayList<String>();
	public final List<List<String>> contentData = new ArrayList<List<String>>();
	/** group position → (child position → 1 checked, 0 not). */
	public final Map<Integer, Map<Integer, Integer>> isSelected = new HashMap<Integer, Map<Integer, Integer>>();
	/** picture group position → the chosen child. */
	public final Map<Integer, Integer> mImgSelected = new HashMap<Integer, Integer>();
	/** The child of the name group that names the merged card. */
	public int mNameSelect;

	public CombineDetailAdapter(Context context, LinkedHashMap<String, LinkedHashSet<String>> maps) {
		this.context = context;
		for (Map.Entry<String, LinkedHashSet<String>> entry : maps.entrySet()) {
			// The group index is taken before adding, so it equals the new title's position in
			// both titleData and contentData.
			int group = titleData.size();
			titleData.add(entry.getKey());
			contentData.add(new ArrayList<String>(entry.getValue()));
			if (isImageGroup(entry.getKey())) {
				// Picture groups are single-choice: child 0 is preselected and no isSelected entry
				// is made, so isChecked reads them through mImgSelected.
				mImgSelected.put(group, 0);
			} else {
				Map<Integer, Integer> checks = new HashMap<Integer, Integer>();
				// Every text value starts checked; e.g. three values give {0→1, 1→1, 2→1}.
				for (int i = 0; i < entry.getValue().size(); i++) {
					checks.put(i, 1);
				}
				isSelected.put(group, checks);
			}
		}
	}

	private static boolean isImageGroup(String title) {
		return FRONT_IMAGE.equals(title) || BACK_IMAGE.equals(title);
	}

	/**
	 * Changes only the stored choice; the list shows it after the caller refreshes.
	 */
	public void setCardImgSelect(int groupPosition, int childPosition) {
		mImgSelected.put(groupPosition, childPosition);
	}

	private boolean isChecked(int groupPosition, int childPosition) {
		// Picture groups count as checked only at the one chosen child; text groups look up their
		// own child map, and an absent entry counts as unchecked.
		if (isImageGroup(titleData.get(groupPosition))) {
			Integer chosen = mImgSelected.get(groupPosition);
			return chosen != null && chosen == childPosition;
		}
		Map<Integer, Integer> checks = isSelected.get(groupPosition);
		Integer value = checks == null ? null : checks.get(childPosition);
		return value != null && value == 1;
	}

	@Override
	public int getGroupCount() {
		return titleData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contentData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titleData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return contentData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// false, because ids are plain positions and change whenever the data does.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView title = new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad);
		title.setText(titleData.get(groupPosition));
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad * 2, pad, pad, pad);
		ChildHolder holder = new ChildHolder();
		holder.checkbox = new CheckBox(context);
		// The check box neither takes focus nor handles clicks, so a tap goes to the row and the
		// list's child click handling instead of toggling the box.
		holder.checkbox.setFocusable(false);
		holder.checkbox.setClickable(false);
		holder.checkbox.setChecked(isChecked(groupPosition, childPosition));
		row.addView(holder.checkbox);
		String value = contentData.get(groupPosition).get(childPosition);
		if (isImageGroup(titleData.get(groupPosition))) {
			WebImageView image = new WebImageView(context);
			int size = (int) (120 * context.getResources().getDisplayMetrics().density);
			// Picture rows are 120dp wide and three fifths as tall, e.g. 120 by 72 dp.
			row.addView(image, new LinearLayout.LayoutParams(size, size * 3 / 5));
			image.setImageUrl(value, ImageOptions.cardImageOptions);
		} else {
			TextView text = new TextView(context);
			text.setText(value);
			row.addView(text);
		}
		// The holder is tagged on the row so that a click handler can reach its check box; rows
		// are never reused because convertView is ignored.
		row.setTag(holder);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
