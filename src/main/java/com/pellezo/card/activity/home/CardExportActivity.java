/*
 * Lists the user's cards from a cursor in a selectable list and exports the selected ones through
 * MainController's export chooser. Each change to the search box sets the adapter controller's
 * query and search flag, then reruns the background load with the trimmed text. doBackground
 * passes that text to CardOperationController.dealAllCards, and handlerMessage hands the resulting
 * cursor to the list. The bar's right button toggles select-all, and onSelect keeps its label in
 * step. When SelectGroupActivity returns result 22, the selected cards are given the new group in
 * the cards table and the list reloads with the current search text.
 */
package com.pellezo.card.activity.home;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.R;
import com.pellezo.card.activity.group.SelectGroupActivity;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose cards of the card holder and export them (by e-mail or into the phone's contacts). A
 * search text narrows the list; the bar's right button selects all or none. The batch screen
 * builds on this one.
 */
public class CardExportActivity extends YNCommonActivity implements CardExportListView.OnSelectListener {

    protected CardExportListView mListView;
    protected CardOperationController mCardOperationController;
    private EditText mSearchInput;
    private View mExportBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_card_export, R.string.card_export_title, R.string.select_all);
    }

    @Override
    protected void initData() {
        super.initData();
        mCardOperationController = new CardOperationController(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (CardExportListView) findViewById(R.id.listView);
        mSearchInput = (EditText) findViewById(R.id.searchInput);
        mExportBar = findViewById(R.id.export_bar);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mListView.setOnSelectListener(this);
        mListView.setFloatView(true);
        initListView();
        setOnClickListenerIds(R.id.btn_export);
        mSearchInput.addTextChangedListener(new YNTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The query and search flag are set before the reload starts, so they are in place
                // when handlerMessage sets the new cursor; clearing the box turns the search flag
                // off and reloads with an empty text.
                mListView.getAdapterController().setQuery(s.toString().trim());
                mListView.getAdapterController().setSearch(!isSearchInputEmpty());
                startThreadRun(s.toString().trim());
            }
        });
    }

    /** The cards are read in the background as the screen opens. */
    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    /** The list starts with no card selected. */
    protected void initListView() {
        mListView.getAdapterController().setIsAllSelect(false);
    }

    /** The user's cards that match the search text (params[0]). */
    @Override
    protected Object doBackground(Object... params) {
        // The whole params array goes to dealAllCards; the search text, when there is one, is
        // params[0] as startThreadRun passed it.
        return mCardOperationController.dealAllCards("", params, false);
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Cursor cursor = (Cursor) obj;
        // A null cursor leaves the list as it was; otherwise the cursor is set before setAdapter,
        // the same refresh call setAllSelectCard makes after changing the selection.
        if (cursor != null) {
            mListView.setCursor(cursor);
            mListView.setAdapter(new ArrayList<Card>());
        }
    }

    protected boolean isSearchInputEmpty() {
        // Also true before initView has run, and for text of spaces only, matching the trimmed
        // query the watcher sends.
        return mSearchInput == null || mSearchInput.getText().toString().trim().length() == 0;
    }

    /** Shows or hides the export button bar. */
    public void setButtonVisible(int visible) {
        mExportBar.setVisibility(visible);
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // Clears the selection only when the list has cards and every one is selected: with 5
        // cards and 5 selected it selects none, with 4 selected it selects all; an empty list
        // takes the select-all branch.
        if (mListView.getSize() > 0 && mListView.getSelectCount() >= mListView.getSize()) {
            setNotAllSelectCard();
        } else {
            setAllSelectCard();
        }
    }

    protected void setAllSelectCard() {
        mListView.getAdapterController().selectAll();
        // The count is set to the list size so that onRightButtonClick and onSelect, which compare
        // count with size, see every card as selected.
        mListView.getAdapterController().setSelectCount(mListView.getSize());
        mListView.setAdapter(new ArrayList<Card>());
        mBarView.setRightTextResource(R.string.jw_cancel_all_select);
    }

    protected void setNotAllSelectCard() {
        mListView.selectNotAll();
        mBarView.setRightTextResource(R.string.select_all);
    }

    @Override
    public void onSelect(Card card) {
        // Uses the same count-against-size test as the bar button, so the label offers to cancel
        // exactly when the next press would clear the selection.
        mBarView.setRightTextResource(mListView.getSelectCount() >= mListView.getSize()
                ? R.string.jw_cancel_all_select : R.string.select_all);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_export) {
            // At least one card must be selected; the selected ids go to MainController to choose
            // how to export.
            if (mListView.getSelectCount() == 0) {
                ToastUtil.showNormalMessage("请选择名片");
            } else {
                new MainController(this).cardExportChooseShow(mListView.getSelectId());
            }
        }
    }

    /** A group chosen for the selected cards: they are moved into it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, and a result without data, are ignored.
        if (resultCode == SelectGroupActivity.RESULT_GROUP_SELECTED && data != null) {
            moveToGroup(mListView.getListSelectCards(), data.getStringExtra("groupId"), data.getStringExtra("groupName"));
            // The list reloads after the update so the new groups show, keeping the current search
            // text or "" when the box is empty.
            startThreadRun(isSearchInputEmpty() ? "" : mSearchInput.getText().toString().trim());
        }
    }

    private void moveToGroup(List<Card> cards, String groupId, String groupName) {
        for (Card card : cards) {
            ContentValues v = new ContentValues();
            // A null group id or name is stored as "".
            v.put("groupid", groupId == null ? "" : groupId);
            v.put("groupname", groupName == null ? "" : groupName);
            // Only a card whose sync is SYNC_NONE is marked SYNC_UPDATE; other sync values stay as
            // they are.
            if (card.sync == Card.SYNC_NONE) {
                v.put("sync", String.valueOf(Card.SYNC_UPDATE));
            }
            // Rows are matched by the current user's id and the card id, so each card's row for
            // this user is changed.
            Cards.update(this, v, "userid=? AND cardid=?", new String[]{UserSharePreferences.getId(), card.getCardID()});
        }
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, CardExportActivity.class));
    }
}
