/*
 * Runs bulk actions on cards, reusing the export list but starting with every card selected and
 * showing a bar for saving to contacts, grouping, sharing and more actions. doBackground picks the
 * card source from the "groupid" extra, and on its first run it also starts a full requery whose
 * result reaches OnQueryListener. Until that callback fires, mIsStopSelect stays false. Bar clicks
 * made before then are stored in mClickView behind a progress dialog and replayed once loading
 * ends. mMaskView is shown whenever the selection is empty, and the title shows the selected
 * count.
 */
package com.pellezo.card.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.group.SelectGroupActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.controller.card.CardOperationController;
import com.pellezo.card.controller.home.MainController;
import com.pellezo.card.controller.newcard.GroupCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.NullCursor;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量操作名片页面，基于CardExportActivity，默认全选
 */
public class BatchCardActivity extends CardExportActivity {
    private MainController mMainController;
    private View mBatchOperationView;
    private View mMaskView;
    /**
     * Stays false until OnQueryListener.onQuery runs, and blocks the right button and the bar
     * actions until then.
     */
    private boolean mIsStopSelect = false;
    /**
     * Makes doBackground start reSelectAllCard only on its first run in this activity.
     */
    private boolean mIsFirst = true;
    /**
     * Set on the first background run so that handlerMessage sets the selection count and title
     * from the first cursor only once.
     */
    private  boolean mIsFirstSetTitle = false;
    /**
     * Holds only the most recent bar click made during loading; onQuery replays it and then clears
     * it.
     */
    private View mClickView = null;
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Uses the parent's overload that takes a layout, a title and the right-button text.
        super.onCreate(saveInstanceState, R.layout.activity_card_export, R.string.bulk_operate, R.string.select_all);
    }

    @Override
    protected void initData() {
        super.initData();
        MobclickAgent.onEvent(this,UmengKey.THE_BATCH_OPERATION);
        BaiduStatServiceUtil.onEvent(this,BaiduKey.THE_BATCH_OPERATION);
        mMainController = new MainController(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mBatchOperationView = findViewById(R.id.bulk_operate_bar);
        mMaskView = findViewById(R.id.ban);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setButtonVisible(View.GONE);
        mBatchOperationView.setVisibility(View.VISIBLE);
        setOnClickListenerIds(R.id.btn_save_to_contacts, R.id.btn_grouping, R.id.btn_share, R.id.btn_more);
        mMainController.setOnDeleteCardSuccessListener(new CardDeleteController.OnDeleteCardSuccessListener() {
            @Override
            public void onDeleteSuccess() {
                mListView.getAdapterController().clearCacheCard();
                mListView.getAdapterController().clearAllSelectCard();
                mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
                mListView.setCursor(new NullCursor());
                mCardOperationController.reSelectAllCard(new OnQueryListener());
                startThreadRun("");
            }
        });
        mMaskView.setOnClickListener(this);
    }

    @Override
    protected void initListView() {
        // Replaces the parent's list setup so the adapter starts with all cards selected; the real
        // count is filled in later by handlerMessage.
        mListView.getAdapterController().setIsAllSelect(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 22 with a non-empty global group id closes this page, but super still
        // receives the result.
        if (resultCode == 22 && !TextUtils.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object doBackground(Object... params) {
        Cursor cursor = null;
        if (mIsFirst){
            mIsFirstSetTitle = true;
            mCardOperationController.reSelectAllCard(new OnQueryListener());
            mIsFirst = false;
        }
        // An empty extra loads the globally selected group, "-101" loads new cards, and any other
        // value loads that group id.
        if (TextUtils.isEmpty(getIntentString("groupid"))) {
            cursor = mCardOperationController.dealAllCards(GroupManageActivity.SELECT_GROUP_ID, params, false);
        } else if (TextUtils.equals("-101", getIntentString("groupid"))) {
            // 新名片
            cursor = new GroupCardController(this).getNewCards(params);
            // The new-cards cursor is handed to the operation controller only when it is not null.
            if (null != cursor) {
                mCardOperationController.setCursor(cursor);
            }
        } else {
            cursor = mCardOperationController.dealAllCards(getIntentString("groupid"), params, false);
        }
        return cursor;
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        Cursor cursor = (Cursor) obj;
        if (null != cursor){
            // On the first non-null cursor, every row counts as selected. For example, 35 rows
            // gives a title with 35 selected and changes the right text to cancel-all.
            if (mIsFirstSetTitle){
                mIsFirstSetTitle = false;
                mListView.getAdapterController().setSelectCount(cursor.getCount());
                mBarView.setTitle(getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
                mBarView.setRightTextResource(R.string.jw_cancel_all_select);
            }
            mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        // Select-all toggling shows a toast instead until the full query has finished.
        if (mIsStopSelect){
            super.onRightButtonClick(v);
        }else {
            ToastUtil.showNormalMessage("数据加载中，请稍后");
        }
    }

    @Override
    protected void setAllSelectCard() {
        super.setAllSelectCard();
        mMaskView.setVisibility(View.GONE);
        // With zero cards selected, the title falls back to the fixed bulk-operation text instead
        // of a count.
        mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作": getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
    }

    @Override
    protected void setNotAllSelectCard() {
        super.setNotAllSelectCard();
        mMaskView.setVisibility(View.VISIBLE);
        mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作": getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
    }

    @Override
    public void setButtonVisible(int visible) {
        // Ignores its argument and always hides the parent's buttons, so the bulk bar is the only
        // set of actions shown.
        super.setButtonVisible(View.GONE);
    }

    @Override
    protected boolean isSearchInputEmpty() {
        return super.isSearchInputEmpty();
    }

    @Override
    public void onSelect(Card card) {
        super.onSelect(card);
        mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
        mBarView.setTitle(mListView.getSelectCount() == 0 ? "批量操作": getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Right-button and mask taps are handled only by super, so the mask does not trigger any
        // bar action.
        if (mBarView.getRightView() == v || v == mMaskView) {
            return;
        }
        if (!mIsStopSelect){
            // 数据未加载完成，记录点击，加载完成后再处理
            mClickView = v;
            // Each action case below closes this dialog when the stored click is replayed.
            showProgressDialog();
            return;
        }
        // Falls back to 0 when the list has not been created yet.
        int count = (null == mListView ? 0 : mListView.getSelectCount());
        switch (v.getId()) {
            case R.id.btn_save_to_contacts:
                MobclickAgent.onEvent(this,"BATCH_CARDEXPORT");
                BaiduStatServiceUtil.onEvent(this,"BATCH_CARDEXPORT");
                if (mListView.getListSelectIds().size()>1000){
                    // 超过1000张时另行导出
                    mMainController.exportCards(mListView);
                }else {
                     // At most 1000 selected cards go to the export chooser by id list.
                     mMainController.cardExportChooseShow(mListView.getSelectId());
                }
                closeProgressDialog();
                break;
            case R.id.btn_grouping:
                closeProgressDialog();
                // When loginMode is "5", grouping is replaced by opening the login screen through
                // MainActivity's static instance.
                if (PreferenceWrapper.get("loginMode", "").equals("5")) {
                    Intent intent = new Intent(MainActivity.MAIN_ACTIVITY, LoginActivity.class);
                    MainActivity.MAIN_ACTIVITY.startActivity(intent);
                } else {
                    if (count == 0) {
                        ToastUtil.showNormalMessage("请选择名片");
                    } else {
                        // A single selected card opens the group picker preset to its current
                        // group; several cards open it with no preset.
                        if (mListView.getSelectCount() == 1) {
                            SelectGroupActivity.open(this, mListView.getListSelectCards().get(0).getGroupName(), mListView.getListSelectCards().get(0).getGroupID(), new ArrayList<String>());
                        } else {
                            SelectGroupActivity.open(this, "", "", new ArrayList<String>());
                        }
                    }
                }
                break;

            case R.id.btn_share:
                mMainController.showShareCardFloatWindow(mListView.getListSelectCards());
                closeProgressDialog();
                break;

            case R.id.btn_more:
                if (count == 0) {
                    ToastUtil.showNormalMessage("请选择名片");
                    closeProgressDialog();
                } else {
                    // Recreates the controller if it is null before showing the more-actions menu.
                    if (mMainController == null) {
                        mMainController = new MainController(this);
                    }
                    mMainController.moreShow(this, mListView.getListSelectIds(), mListView);
                    closeProgressDialog();
                }
                break;
        }
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, BatchCardActivity.class));
    }

    /**
     * Opens the page for one group id; "-101" selects the new-cards source in doBackground.
     */
    public static void open(Activity activity, String groupid) {
        Intent intent = new Intent(activity, BatchCardActivity.class);
        intent.putExtra("groupid", groupid);
        activity.startActivity(intent);
    }

    /**
     * Marks loading as done before replaying any stored click, so that the replayed onClick passes
     * the mIsStopSelect check. It then refreshes the mask, the right text and the title, skipping
     * these updates if the mask or list is not set.
     */
    class OnQueryListener implements CardOperationController.OnQueryListener{

        @Override
        public void onQuery(List<Card> cards) {
            mIsStopSelect = true;
            if (null != mClickView){
                onClick(mClickView);
                mClickView = null;
            }
            if (mMaskView != null && mListView != null){
                mMaskView.setVisibility(mListView.getSelectCount() == 0 ? View.VISIBLE : View.GONE);
                mBarView.setRightTextView(getString(R.string.jw_cancel_all_select));
                mBarView.setTitle(getString(R.string.jw_batch_select_num, mListView.getSelectCount()));
            }
        }
    }
}
