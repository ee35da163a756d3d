package com.pellezo.card;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Choosing one of a card's phones or e-mails; the code uses its list of them. */
public class ChooseContactWayActivity extends BaseActivity {

	/**
	 * The single values of the given fields, each of which may hold several joined by "@@@",
	 * blanks left out: ("a@@@b", "", "c") gives [a, b, c]. A position from 0 picks that one value;
	 * -100 (or a position past the end) gives them all.
	 */
	public static String[] getArrayString(int position, String... fields) {
		List<String> values = new ArrayList<String>();
		for (String field : fields) {
			if (TextUtils.isEmpty(field)) {
				continue;
			}
			for (String value : field.split("@@@")) {
				if (!TextUtils.isEmpty(value.trim())) {
					values.add(value.trim());
				}
			}
		}
		if (position >= 0 && position < values.size()) {
			return new String[]{values.get(position)};
		}
		return values.toArray(new String[values.size()]);
	}
}
