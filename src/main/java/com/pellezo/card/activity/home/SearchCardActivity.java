/*
 * Runs a card search each time the search text changes and shows the resulting cursor through a
 * CardHolderAdapter in search mode. doBackground tags each cursor with the query it ran for.
 * handlerMessage drops any result whose query no longer equals mQuery and closes that cursor.
 * Empty text clears the list without querying. The adapter's cursor is closed when the screen is
 * destroyed.
 */
package com.pellezo.card.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.CardHolderAdapter;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.YNTextWatcher;

/**
 * Search the card holder: the cards whose name, company, position, mobile or e-mail contain the
 * text typed, with the match highlighted; tapping one opens it.
 */
public class SearchCardActivity extends YNCommonActivity implements AdapterView.OnItemClickListener {

    private EditText mSearchInput;
    private ListView mListView;
    private View mNoneView;
    private CardHolderAdapter mAdapter;
    /**
     * The latest trimmed text, written by the watcher and compared in handlerMessage to throw away
     * stale results.
     */
    private String mQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_card, R.string.search_card_title);
    }

    @Override
    protected void initView() {
        super.initView();
        mSearchInput = (EditText) findViewById(R.id.searchInput);
        mListView = (ListView) findViewById(R.id.searchList);
        mNoneView = findViewById(R.id.searchNone);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mAdapter = new CardHolderAdapter(this, UserSharePreferences.getId(), mListView);
        mAdapter.setSearch();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSearchInput.addTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mQuery = s.toString().trim();
                startThreadRun(mQuery);
            }
        });
    }

    /** Nothing is searched before a text is typed. */
    @Override
    protected boolean isDoBackgroundRun() {
        return false;
    }

    @Override
    protected Object doBackground(Object... params) {
        // With no automatic first run, the runs come from the watcher; empty text returns null
        // without touching the database.
        String query = params.length > 0 ? (String) params[0] : "";
        if (query.length() == 0) {
            return null;
        }
        // Returns the pair {query, cursor} so the answer can be matched to the text that produced
        // it; the order follows the adapter's current sort type.
        return new Object[]{query, CardOperationController.query(this, "", query,
                AdapterController.getOrderBy(mAdapter.getAdapterController().getSortType()))};
    }

    @Override
    protected void handlerMessage(Object obj) {
        AdapterController controller = mAdapter.getAdapterController();
        // Null means the box was cleared: the cursor is removed and the "none" view hidden, since
        // nothing was searched.
        if (obj == null) {
            controller.setCursor(null);
            mNoneView.setVisibility(View.GONE);
            return;
        }
        Object[] result = (Object[]) obj;
        Cursor cursor = (Cursor) result[1];
        // Typing "ab" then "abc": if the answer for "ab" arrives after mQuery became "abc", its
        // cursor is closed and dropped.
        if (!result[0].equals(mQuery)) {
            // an older search answered after a newer text was typed
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        controller.setQuery(mQuery);
        controller.setCursor(cursor);
        // The "none" view shows only for a current query that found no rows.
        mNoneView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Card card = mAdapter.getItem(position);
        // A null item opens nothing.
        if (card != null) {
            CardDetailNewActivity.open(this, card.getCardID());
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's cursor is closed before the activity is torn down.
        mAdapter.closeCursor();
        super.onDestroy();
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, SearchCardActivity.class));
    }
}
