package com.pellezo.card;

import android.widget.ListView;

/**
 * Base of screens whose layout holds a list with the id {@code @android:id/list}.
 */
public abstract class BaseListActivity extends BaseActivity {

	public ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}
}
