/*
 * Shows one group of duplicate cards that arrives through the static DATA list, and lets the user
 * open, exclude, ignore or manually merge those cards. initData loads the group into listData,
 * which is the same list object as DATA. initView finds the list and the bar's right text view,
 * and setViewData then builds the footer, adapter and listeners from both, so it needs those two
 * hooks to have run first. Exclusions change listData and the group lists in
 * FindSameCardThread.SAME_HASH_CARD_DEAL, and the ignore path then re-runs the finder. onResume
 * and onActivityResult bring the list back in line when control returns from the merge or detail
 * screens.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.CardDetailActivity;
import com.pellezo.card.adapter.SameCardDetailAdapter;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNBroadcastActivity;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SameCardDetailActivity extends YNBroadcastActivity {

    /**
     * Hand-off list between screens: the caller fills it before opening this screen, and the
     * manual-merge button reassigns it before opening CombineDetailActivity.
     */
    public static List<Card> DATA;
    ListView mListView;
    private SameCardDetailAdapter adapter;
    private List<Card> listData;
    /**
     * Index of this group among the finder's deal groups, read from "item_num" and passed on as
     * "index" to the merge screen.
     */
    private int mPosition = -1;
    /**
     * Created on the first qualifying long press and reused afterwards.
     */
    private ListMenuFloatWindow mFloatWindow;
    /**
     * Set once a card has been removed by long press; the ignore path then skips updateIsAdds on
     * the remaining list.
     */
    private boolean mIgnore;
    // list position of the item whose context menu is currently shown
    private int mLongClickPosition = -1;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout, the title and the bar's right-button text instead of
        // a plain setContentView call.
        super.onCreate(savedInstanceState, R.layout.card_same, R.string.combine_same_card,
                R.string.select);

    }

    public void getCardList() {
        // Falls back to the first group when the index is past the current number of deal groups,
        // for example an index of 4 when only 3 groups remain.
        if (mPosition >= FindSameCardThread.getSameDealCount()) {
            mPosition = 0;
        }
        if (DATA != null && DATA.size() > 0) {
            // Shares the reference without copying, so every remove on listData also changes DATA.
            listData = DATA;
        } else {
            // An empty list is still assigned so that setViewData and onResume can call size()
            // safely while the screen finishes.
            listData = new ArrayList<Card>();
            this.finish();
        }

    }

    @Override
    protected String getAction() {
        return CombineDetailActivity.ACTION_MERGE;
    }

    @Override
    protected void initIntentSave(Bundle saveBundle) {
        super.initIntentSave(saveBundle);
        mPosition = getIntentInt("item_num");
    }

    @Override
    protected void initData() {
        super.initData();
        getCardList();
    }

    @Override
    public void initView() {
        // The combine button is hidden here; merging is started from the footer's manual button
        // instead.
        findViewById(R.id.combine_same_card_bt).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.list);
        selector = mBarView.getRightTextView();
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        initListView();

        findViewById(R.id.combine_same_card_text).setVisibility(View.GONE);
        // The footer must be added before setAdapter, because older ListView versions reject
        // addFooterView after an adapter is set.
        adapter = new SameCardDetailAdapter(this, listData);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // The list's adapter wraps SameCardDetailAdapter because of the footer,
                        // and the footer row yields a null item. With no header rows, the position
                        // equals the index in listData.
                        Card card = (Card) getListView().getAdapter().getItem(
                                position);
                        // In selection mode a tap only toggles the card's checkbox and the stored
                        // selection, then refreshes the bar label.
                        if (SameCardDetailActivity.this.flag && card != null) {

                            ViewHolder holder = (ViewHolder) view.getTag();
                            if (adapter.isSelect(card)) {
                                holder.checkbox.setChecked(false);
                                adapter.putSelect(card, 0);
                            } else {
                                holder.checkbox.setChecked(true);
                                adapter.putSelect(card, 1);
                            }
                            dealBar();
                            return;
                        }
                        // the footer row has no card behind it
                        if (card == null) {
                            return;
                        }
                        Intent intent = new Intent(SameCardDetailActivity.this,
                                CardDetailActivity.class);

                        intent.putExtra("cardId", card.getCardID());
                        intent.putExtra("userId", card.getUserID());
                        intent.putExtra("fcount", card.getfCardsCount());
                        intent.putExtra("actType",
                                card.getCompanyType() ? "2" : "1");
                        intent.putExtra("isNew",
                                card.getIsnew());
                        intent.putExtra("from",
                                SameCardDetailActivity.class.getSimpleName());
                        intent.putExtra("position", position);
                        // The detail screen offers its own quit button only when removing one card
                        // would still leave a group of at least two.
                        intent.putExtra("showQuitBtn", listData.size() > 2);
                        // Request code 0 is matched in onActivityResult, which uses the returned
                        // "position" to drop the card.
                        SameCardDetailActivity.this.startActivityForResult(
                                intent, 0);
                    }
                });
        getListView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {

                        // Stored in a field because the float window and its listener are built
                        // only once; a captured position would stay fixed at the first long press.
                        mLongClickPosition = position;
                        // The menu is offered only for groups of three or more, so removing one
                        // card still leaves at least two to merge. The footer row has no card.
                        if (listData.size() >= 3 && position < listData.size()) {
                            if (mFloatWindow == null) {
                                mFloatWindow = new ListMenuFloatWindow(
                                        SameCardDetailActivity.this,
                                        new ListMenuFloatWindow.OnItemListener() {
                                            @Override
                                            public void onItemClick(
                                                    String s) {
                                                switch (s) {
                                                    case "不参与合并":
                                                        // Removes the card from the shared list and then
                                                        // from the first deal group that contains it, so the
                                                        // finder's groups and this screen stay in step.
                                                        Card card = listData.remove(mLongClickPosition);
                                                        mIgnore = true;
                                                        for (List<Card> list : FindSameCardThread.SAME_HASH_CARD_DEAL) {
                                                            if (list.remove(card)) {
                                                                break;
                                                            }
                                                        }
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                }
                                            }
                                        });
                            }
                            mFloatWindow.show(new String[]{"不参与合并"});
                        }
                        // Returning true consumes the long press, so the row's click handler does
                        // not also run.
                        return true;
                    }
                });
        // Both branches hide the selector. For three or more cards every card starts checked,
        // while flag stays false so taps still open the detail screen.
        if (listData.size() < 3) {
            selector.setVisibility(View.GONE);
        } else {
            selector.setVisibility(View.GONE);
            flag = false;
            dealBar();
            setAllSelected();

        }
        selector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Small groups switch selection mode on and off. Larger groups switch between
                // selecting all cards and clearing the selection.
                if (listData.size() < 3) {
                    flag = !flag;
                    adapter.setCheckbox(flag);
                    selector.setText(flag ? "取消" : "选择");
                } else {
                    if (adapter != null && adapter.isAllSelect()) {
                        selector.setText("全选");
                        adapter.clearSelectCardList();
                        adapter.notifyDataSetChanged();
                    } else {
                        setAllSelected();
                    }
                }
            }
        });
    }

    private void initListView() {

        View mainTrialFooter = LayoutInflater.from(this).inflate(
                R.layout.card_same_foolter, null);
        this.getListView().addFooterView(mainTrialFooter);
        YNTextView btnNotPrompt = (YNTextView) mainTrialFooter.findViewById(R.id.not_prompt);
        btnNotPrompt.setOnBackListener(new OnYNBackListener() {
            @Override
            public boolean onItemClick(View view, int position, Object data) {
                // The right-button choice of this box is handled in onRemindBoxRightButtonClick,
                // which ignores the group or part of it.
                showRemindBox(new String[]{"取消", "确认"},
                        "该组名片将不再被认为是重复的名片", "提示");
                return true;
            }
        });

        Button btnHandleCombine = (Button) mainTrialFooter.findViewById(R.id.shoudong_combine);
        btnHandleCombine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SameCardDetailActivity.this, "MANUAL_MERGE");
                // In selection mode only the checked cards are merged, and at least two are
                // required; otherwise the whole group is merged.
                if (flag) {
                    List<Card> cards = adapter.getSelectCardList();
                    DATA = cards;
                    if (cards.size() <= 1) {
                        ToastUtil.showFailMessage("最少选择两张或者两张以上的名片合并");
                        return;
                    }
                } else {
                    DATA = listData;
                }

                Intent intent = new Intent(SameCardDetailActivity.this,
                        CombineDetailActivity.class);
                intent.putExtra("index", mPosition);
                // Forwards the caller's "last" flag unchanged to the merge screen.
                intent.putExtra("last", getIntent().getBooleanExtra("last",
                        false));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until setViewData has run; after that each resume reloads DATA,
        // which the merge button may have reassigned.
        if (adapter != null) {
            getCardList();
            // Groups below three leave selection mode and hide checkboxes; larger groups clear the
            // stored selection and then check every card again.
            if (listData != null && listData.size() < 3) {
                adapter.setListCard(listData);
                adapter.notifyDataSetChanged();
                this.flag = false;
                mBarView.setRightTextView("选择");
                adapter.setCheckbox(flag);
                adapter.getSelectMap().clear();
            } else {
                adapter.setListCard(listData);
                adapter.notifyDataSetChanged();
                adapter.getSelectMap().clear();
                setAllSelected();

            }
            if (listData != null && listData.size() != 0) {
                Card card = listData.get(0);
                // The title is built from the first card's person name.
                mBarView.setTitle(CardTool.getPersonCardName(card) + "的重复名片");
            }
            dealBar();
        }
    }

    private boolean flag;
    private TextView selector;

    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        super.onRemindBoxRightButtonClick(type);
        // Every card is checked before the selection is read.
        setAllSelected();
        List<Card> cards = adapter.getSelectCardList();
        // The whole group is ignored when there is no selection list, when at most one card would
        // stay unselected, or when not in selection mode. With 4 cards and 3 selected, 3+1 >= 4,
        // so a lone card is not left behind as a group.
        if (cards == null || cards.size() + 1 >= listData.size() || !flag) {
            if (!mIgnore) {
                new Cards().updateIsAdds(listData);
            }
            removeIgCard(listData);
            FindSameCardThread.reFindCard();
            setResult(1);
            // Posts a View instance on the default EventBus as the notification that the group
            // changed.
            EventBus.getDefault().post(new View(SameCardDetailActivity.this));
            ToastUtil.showSuccess("忽略合并名片成功");
            finish();
            return;
        }

        // Partial ignore: with 4 cards and 2 selected, 2+1 < 4, so only those two are saved,
        // removed from the list and removed from their deal group.
        if (cards.size() == 0) {
            ToastUtil.showNormalMessage("请选择你不需要合并的名片");
            return;
        }
        new Cards().updateIsAdds(cards);

        listData.removeAll(cards);
        // A true result means the deal group fell to one card or fewer and was dropped, so nothing
        // is left to show.
        if (removeIgCard(cards)) {
            ToastUtil.showSuccess("忽略合并名片成功");
            setResult(1);
            finish();
        } else {
            adapter.clearSelectCardList();
            adapter.notifyDataSetChanged();
            if (listData != null && listData.size() != 0) {
                mBarView.setTitle(CardTool.getPersonCardName(listData.get(0)) + "的重复名片");
            }
        }
        FindSameCardThread.reFindCard();
        FindSameCardThread.FIND_SAME_CARD_THREAD.startFind();

    }

    private void dealBar() {

        // Both branches hide the selector. For three or more cards it also leaves selection mode
        // and sets the label text from the all-select state.
        if (listData.size() < 3) {
            selector.setVisibility(View.GONE);
        } else {
            flag = false;
            selector.setVisibility(View.GONE);
            if (adapter.isAllSelect()) {
                selector.setText("取消全选");
            } else {
                selector.setText("全选");
            }
        }

    }

    private void setAllSelected() {
        // Does nothing before the adapter exists. Otherwise it marks every listed card with 1,
        // which is the value the click handler uses for selected.
        if (adapter != null) {
            for (int i = 0; i < listData.size(); i++) {
                adapter.putSelect(listData.get(i), 1);
            }
            adapter.setCheckbox(true);
            adapter.notifyDataSetChanged();
        }
    }

    public static boolean removeIgCard(List<Card> cardArray) {
        // Works on a copy, so removing from a deal group cannot change the list being walked, even
        // if the caller passes that group itself.
        List<Card> cards = new ArrayList<Card>(cardArray);
        if (cards.size() != 0) {
            // The deal group is found by the first card's cardID only; the given cards are then
            // removed from that group alone.
            Card c = cards.get(0);
            List<List<Card>> iterator = FindSameCardThread.SAME_HASH_CARD_DEAL;
            for (int n = 0; n < iterator.size(); n++) {
                List<Card> value = iterator.get(n);
                for (int i = 0; i < value.size(); i++) {
                    Card card = value.get(i);
                    if (card != null && card.cardID != null
                            && card.cardID.equals(c.cardID)) {
                        for (int j = 0; j < cards.size(); j++) {
                            value.remove(cards.get(j));
                        }
                        new Cards().updateIsNewAsy(value);
                        // Example: a group of 3 losing 2 cards keeps 1, so the group is dropped
                        // and true is returned; a group of 4 losing 1 keeps 3 and false is
                        // returned.
                        if (value.size() <= 1) {
                            FindSameCardThread.SAME_HASH_CARD_DEAL
                                    .remove(value);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            // False also covers a first card that is in no deal group. An empty input returns
            // true.
            return false;
        }
        return true;
    }

    private ListView getListView() {
        return mListView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen that carries the position it was given
        // removes that card from the list.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                listData.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
