package com.pellezo.card;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainExtraController;
import com.pellezo.card.dialog.CardSortFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.thread.FindSameCardThread;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The home tab: the card holder. Lists the user's cards (of the group chosen in the group screen)
 * from the provider in the chosen order (name, time added, company) with floating section
 * titles, under the my-card header and the toolbar that MainExtraController runs. The list
 * reloads on every return to the tab, on a MainUpdateEvent and on an imported shared card.
 */
public class MainActivity extends YNCommonActivity implements AdapterView.OnItemClickListener {

    /** The live home tab, if any. */
    public static MainActivity MAIN_ACTIVITY;

    /** Cards the server found that may be the user's own (shown by ClaimCardActivity). */
    public static ArrayList<CardInfo> claimCandidates = new ArrayList<CardInfo>();
    /** The same list as {@link #claimCandidates}, under the name the tab host reads. */
    public static ArrayList<CardInfo> claimCards = claimCandidates;
    /** The names shown with the claim candidates. */
    public static String[] claimCardNames = new String[3];

    /** Whether the message request was sent in this session. */
    public static boolean messageReqSended = false;
    /** The groups must be read again (set on logout). */
    public static boolean IS_RE_SET_GROUP = false;

    /** The card just added (flashed once in the list) and its sort keys. */
    public static String newCardId = "";
    public static String newCardDateLine = "";
    public static String newCardCompanyIndex = "";
    public static String newCardNameIndex = "";

    private MainExtraController mExtraController;
    private ListView mListView;
    private View mEmptyView;
    private CardHolderAdapter mAdapter;

    /** Posted on EventBus when the card list must be shown again. */
    public static class MainUpdateEvent {
        public static final int ACTION_UPDATE_GUI = 1;

        private final int action;

        public MainUpdateEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.main_holder);
    }

    @Override
    protected void initData() {
        super.initData();
        MAIN_ACTIVITY = this;
        if (IS_RE_SET_GROUP) {
            GroupManageActivity.SELECT_GROUP_ID = "";
            IS_RE_SET_GROUP = false;
        }
        EventBus.getDefault().register(this);
        if (UserSharePreferences.isLoad()) {
            FindSameCardThread.FIND_SAME_CARD_THREAD = new FindSameCard();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.cardList);
        mEmptyView = findViewById(R.id.emptyView);
        View header = LayoutInflater.from(this).inflate(R.layout.main_holder_header, mListView, false);
        mListView.addHeaderView(header);
        mAdapter = new CardHolderAdapter(this, UserSharePreferences.getId(), mListView);
        mAdapter.setUserid(UserSharePreferences.getId());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mExtraController = new MainExtraController(this);
        mExtraController.onCreate();
        mExtraController.initHeaderView(header);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mExtraController.setSortOnCheckListener(new CardSortFloatWindow.OnCheckListener() {
            @Override
            public void onCheck(int sortType) {
                AdapterController.saveSortType(sortType);
                mAdapter.setNewSortType(sortType);
                startThreadRun();
            }
        });
        mExtraController.getNewAdvert();
        new YNController(this).sendMessage(R.array.jw_claim_cards);
    }

    /** The server's claim candidates: cards others hold with my mobile or e-mail, and their names. */
    public void onGetClaimCards(String result) {
        CardInfo[] cards = new Gson().fromJson(JsonParser.parseString(result).getAsJsonObject().get("cards"), CardInfo[].class);
        claimCandidates.clear();
        claimCardNames = new String[cards.length];
        for (int i = 0; i < cards.length; i++) {
            claimCandidates.add(cards[i]);
            claimCardNames[i] = cards[i].lastName + cards[i].firstName;
        }
    }

    /** The cards are read in the background as the screen opens. */
    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        return CardOperationController.query(this, GroupManageActivity.SELECT_GROUP_ID, "",
                AdapterController.getOrderBy(mAdapter.setSortType()));
    }

    @Override
    protected void handlerMessage(Object obj) {
        Cursor cursor = (Cursor) obj;
        mAdapter.setCursor(cursor);
        int count = cursor == null ? 0 : cursor.getCount();
        mExtraController.setGroupCount(count);
        mExtraController.setGroupInfo(count);
        mEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(newCardId)) {
            scrollToNewCard();
        }
    }

    private void scrollToNewCard() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Card card = mAdapter.getItem(i);
            if (card != null && (newCardId.equals(card.getCardID()) || newCardId.equals(card.getLocalCardId()))) {
                mListView.setSelection(i + mListView.getHeaderViewsCount());
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mExtraController.onResume();
        if (FindSameCardThread.FIND_SAME_CARD_THREAD != null) {
            FindSameCardThread.FIND_SAME_CARD_THREAD.startFind();
        }
    }

    /** Every later return to the tab lists the cards again. */
    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        startThreadRun();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mExtraController.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        Card card = mAdapter.getItem(index);
        if (card != null) {
            CardDetailNewActivity.open(this, card.getCardID());
        }
    }

    /** The duplicates screen was opened: its red points go away; otherwise they show. */
    public void setClickFoundSameCardRedView(boolean clicked) {
        mExtraController.setHeadViewSameFoundCardViewVisible(clicked ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(MainUpdateEvent event) {
        if (event.getAction() == MainUpdateEvent.ACTION_UPDATE_GUI) {
            startThreadRun();
        }
    }

    /** The user's duplicate-card search; each finished pass shows or hides the red points. */
    private class FindSameCard extends FindSameCardThread {
        FindSameCard() {
            super(UserSharePreferences.getId());
        }

        @Override
        public void handlerMessage() {
            showSameCardRedView();
        }
    }

    private void showSameCardRedView() {
        mExtraController.setHeadViewSameFoundCardViewVisible(FindSameCardThread.getSameCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(String event) {
        if ("message_activity_update".equals(event)) {
            showSameCardRedView();
        } else if ("findswapposition".equals(event)) {
            startThreadRun();
        } else if ("exitBulkOperatorModeAtOnce".equals(event)) {
            mAdapter.setBulkMode(false);
        }
    }

    /** The home tab lives inside the tab host: back goes to the host. */
    @Override
    public void onBackPressed() {
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mExtraController.onDestroy();
        mAdapter.closeCursor();
        if (MAIN_ACTIVITY == this) {
            if (FindSameCardThread.FIND_SAME_CARD_THREAD != null) {
                FindSameCardThread.FIND_SAME_CARD_THREAD.stopRun();
                FindSameCardThread.FIND_SAME_CARD_THREAD = null;
            }
            MAIN_ACTIVITY = null;
        }
        super.onDestroy();
    }
}
