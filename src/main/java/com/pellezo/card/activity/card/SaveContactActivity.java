/*
 * Android screen that lists cards not yet written to the phone's address book and lets the user
 * pick some and save them as contacts. A background run, doBackground, builds a cursor of unsaved
 * cards. It reads the per-user cached list through mUnsaveController when the
 * "check_unsave_card_contact" flag is set and mIsFirst holds. Otherwise it runs a full match
 * through mSaveContactController and stores the result in the cache. handlerMessage then fills the
 * list, the bar button and the save button from that cursor. A save request is carried out at once
 * only after onBack has set mIsAllStop; before that it is held until onBack arrives. When
 * inserting finishes, mImp triggers a reload.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.Contact;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.UnsaveCardController;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.util.NullCursor;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.pellezo.card.util.data.UserChangePreferences;
import com.pellezo.card.view.RoundProgressDialog;
import com.pellezo.card.view.SaveContactLoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveContactActivity extends YNCommonActivity implements OnBackListener<String> {

    /**
     * Tokens passed to startThreadRun; doBackground compares its first argument against
     * CHECK_MORE_THAN_GO_ON and SAVE_CARD_TO_LOCAL.
     */
    private static final String RE_SCAN_CARD = "1";
    private static final String CHECK_MORE_THAN_GO_ON = "2";
    private static final String SAVE_CARD_TO_LOCAL = "3";
    /**
     * Remind-box type codes, dispatched by onRemindBoxLeftButtonClick and
     * onRemindBoxRightButtonClick.
     */
    private static final int REMIND_TYPE_GO_ON_CHECK_CARD = 1;
    private static final int REMIND_TYPE_NO_PERMISSION = 2;
    private CardExportListView mCardExportListView;
    private UnsaveCardController mUnsaveController;
    /**
     * Stays false until onBack is called; select-all toggling and an immediate save both require
     * it.
     */
    private boolean mIsAllStop = false;
    private View mReScanButton;
    private TextView mReScanTextView;
    private YNTextView mSaveButtonView;
    /**
     * Records a save tapped before onBack arrived; onBack clears it and performs the save.
     */
    private boolean mIsClickSaveEvent = false;
    private SaveContactController mSaveContactController;
    private RoundProgressDialog mRoundProgressDialog;
    /**
     * When true, the next background run may read the cached unsaved list; handlerMessage clears
     * it and OnInsertFinished sets it again.
     */
    private boolean mIsFirst = true;
    /**
     * True when the last load came from a full match; getSelectMap uses it to choose which
     * controller's map to prefer.
     */
    private boolean mReScan = false;
    private View mNoneView;
    private Map<String, Card> mAllSelectMap;
    private SaveContactLoadingDialog mLoadingDialog;
    /**
     * Whether loaded rows start out selected; false only for the reload that follows a save.
     */
    private boolean mIsGetSelect = true;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Calls the framework's overload that takes the layout and the two bar text resources.
        super.onCreate(saveInstanceState, R.layout.activity_card_save_contact, R.string.jw_not_save_local_contacts, R.string.jw_cancel_all_select);
    }

    @Override
    protected void initView() {
        super.initView();
        mCardExportListView = (CardExportListView) findViewById(R.id.listView);
        mSaveButtonView = (YNTextView) findViewById(R.id.save);
        mReScanButton = findViewById(R.id.update);
        mReScanTextView = (TextView) findViewById(R.id.updateTime);
        mNoneView = findViewById(R.id.none_view);
    }

    @Override
    protected void initData() {
        super.initData();
        mRoundProgressDialog = new RoundProgressDialog(this);
        mSaveContactController = new SaveContactController(this);
        mUnsaveController = new UnsaveCardController(this);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerViews(mReScanButton);
        mCardExportListView.setOnSelectListener(new CardExportListView.OnSelectListener() {
            @Override
            public void onSelect(Card card) {
                // Example: with 5 of 5 rows selected the bar shows the cancel-all label, with 4 of
                // 5 it shows select-all.
                if (mCardExportListView.getSelectCount() == mCardExportListView.getSize()) {
                    mBarView.setRightTextResource(R.string.jw_cancel_all_select);
                } else {
                    mBarView.setRightTextResource(R.string.select_all);
                }
                setButtonNum(mCardExportListView.getSelectCount());
            }
        });
        mCardExportListView.setFloatView(true);
        mCardExportListView.getAdapterController().setNewSortType(2);
        mSaveButtonView.setOnBackListener(new OnYNBackListener() {
            @Override
            public boolean checkParams() {
                MobclickAgent.onEvent(SaveContactActivity.this, "SAVE_TO_ADDRESS");
                BaiduStatServiceUtil.onEvent(SaveContactActivity.this, "SAVE_TO_ADDRESS");
                // Without write permission the settings prompt is shown and true is returned
                // without running the base check.
                if (!PermissionsChecker.isCheckWritContact()) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                    return true;
                }
                return super.checkParams();
            }

            @Override
            public boolean onItemClick(View view, int index, Object params) {
                showSaveProgress();
                Map<String, Card> dirty = mCardExportListView.getAdapterController().getSelectMap();
                // removeSelect is applied to a copy, so the dirty map later passed to
                // saveLocalContact is left as the adapter gave it.
                Map<String, Card> newDirty = new HashMap<String, Card>(dirty);
                mSaveContactController.removeSelect(mUnsaveController.getSelectMap(), newDirty);
                mSaveContactController.removeSelect(mSaveContactController.getSelectMap(), newDirty);
                // If the controllers have already reported back, save now; otherwise show the
                // loading dialog and let onBack save with the selection current at that time.
                if (mIsAllStop) {
                    mSaveContactController.saveLocalContact(dirty, mImp);
                } else {
                    showProgressDialog();
                    mIsClickSaveEvent = true;
                }
                return !super.onItemClick(view, index, params);
            }
        });
    }

    /**
     * Save callbacks drive the round progress dialog, whose maximum showSaveProgress sets to the
     * selection count.
     */
    Contact.OnSaveCardToContactsListenerImp mImp = new Contact.OnSaveCardToContactsListenerImp() {
        @Override
        public void OnProgressChanged(int insertIndex) {
            super.OnProgressChanged(insertIndex);
            mRoundProgressDialog.setProgress(insertIndex);
        }

        @Override
        public void OnInsertFinished() {
            super.OnInsertFinished();
            mRoundProgressDialog.dismiss();
            // Clearing the selection and restoring mIsFirst with SAVE_CARD_TO_LOCAL makes the
            // reload read the cached list with nothing preselected.
            mIsFirst = true;
            mCardExportListView.getAdapterController().selectNotAll();
            startThreadRun(SAVE_CARD_TO_LOCAL);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.update:
                MobclickAgent.onEvent(this, "RECHECK_NO_SAVE_ADDRESS_BOOK");
                BaiduStatServiceUtil.onEvent(this, "RECHECK_NO_SAVE_ADDRESS_BOOK");
                // The scan is blocked only when both read and write permission are missing; with
                // either one granted it proceeds.
                if (!PermissionsChecker.isCheckReadContact() && !PermissionsChecker.isCheckWritContact()) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                    return;
                }
                showProgressDialog();
                // Marks everything selected and empties the removed set before rescanning; since
                // mIsFirst is already false after the first load, doBackground takes the
                // full-match branch.
                mCardExportListView.getAdapterController().setIsAllSelect(true);
                mCardExportListView.getAdapterController().mRemoveSelectMap.clear();
                startThreadRun(RE_SCAN_CARD);
                break;
        }
    }

    @Override
    protected boolean isDoBackgroundRun() {
        // Returns true whatever the stored flag holds.
        if (!PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false)) {
        }
        return true;
    }

    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        super.onRemindBoxRightButtonClick(type);
        switch (type) {
            case REMIND_TYPE_GO_ON_CHECK_CARD:
                // Continuing passes CHECK_MORE_THAN_GO_ON, which makes doBackground call
                // firstMatchCard with isCheck true.
                showProgressDialog();
                startThreadRun(CHECK_MORE_THAN_GO_ON);
                break;
            case REMIND_TYPE_NO_PERMISSION:
                SystemUtil.startAppDetailSettingActivity(this);
                break;
        }
    }

    @Override
    public void showProgressDialog() {
        showCheckDialog();
    }

    private void showCheckDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new SaveContactLoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissCheckDialog() {
        // Guards against a dialog that was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onRemindBoxLeftButtonClick(int type) {
        super.onRemindBoxLeftButtonClick(type);
        switch (type) {
            case REMIND_TYPE_GO_ON_CHECK_CARD:
                // Declining the long check leaves the screen just as the left bar button does.
                onLeftButtonClick(null);
                break;
            case REMIND_TYPE_NO_PERMISSION:
                // Declining the permission prompt leaves only when no result has been stored for
                // this user yet, that is when the flag that handlerMessage sets is still false.
                boolean b = PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false);
                if (!b) {
                    onLeftButtonClick(null);
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, int action, KeyEvent event) {
        // When action equals 1 the screen is left as with the left bar button; the base handler
        // still runs afterwards.
        if (action == 1) {
            onLeftButtonClick(null);
        }
        return super.onKey(dialog, keyCode, action, event);
    }

    @Override
    protected void progress(Object... params) {
        super.progress(params);
        // Asks whether to continue; doBackground publishes progress when firstMatchCard returns
        // false.
        showRemindBox(new String[]{"取消", "继续"}, "检测可能需要等待较长时间，是否继续", "提醒", REMIND_TYPE_GO_ON_CHECK_CARD);
    }

    @Override
    protected Object doBackground(Object... object) {
        // Both controllers get the list view again before every run.
        mSaveContactController.setCardExportListView(mCardExportListView);
        mUnsaveController.setCardExportListView(mCardExportListView);
        Cursor c = null;
        mIsGetSelect = true;
        // Example: the first open after an earlier check reads the cache, while a later re-scan,
        // with mIsFirst now false, takes the full-match branch.
        if (PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false) && mIsFirst) {
            SystemUtil.printlnInfo1("读取未保存数据");
            mReScan = false;
            // Null or empty arguments count as true; only the SAVE_CARD_TO_LOCAL reload loads rows
            // unselected.
            mIsGetSelect = object == null || object.length <= 0 || !object[0].equals(SAVE_CARD_TO_LOCAL);
            c = mUnsaveController.getAllUnsaveCard(mIsGetSelect, this);
        } else {
            boolean isCheck = false;
            // isCheck becomes true only when there is exactly one argument and it equals
            // CHECK_MORE_THAN_GO_ON.
            if (object != null && object.length == 1 && CHECK_MORE_THAN_GO_ON.equals(object[0])) {
                isCheck = true;
            }
            if (PermissionsChecker.isCheckReadContact()) {
                // On false c stays null, so handlerMessage does nothing and the loading dialog
                // remains until the user answers the continue prompt.
                if (!mSaveContactController.firstMatchCard(isCheck)) {
                    publishProgress();
                } else {
                    // Records that a check ran and when, then copies the unsaved-contact cursor
                    // into the cache kept by mUnsaveController.
                    UserChangePreferences.setCheckSaveContact();
                    UserChangePreferences.updateSaveTime();
                    mReScan = true;
                    c = mSaveContactController.getNotSaveContactLocalCursor(this);
                    mUnsaveController.insertUnsaveCard(c);
                    SystemUtil.printlnInfo1("读取保存数据");
                }
            } else {
                // Without read permission a NullCursor is returned; handlerMessage skips the time
                // and count updates for it.
                c = new NullCursor();
            }
        }
        return c;
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        if (obj != null) {
            // Any non-null result ends the first-load phase, so later runs rescan instead of
            // reading the cache.
            mIsFirst = false;
            Cursor rs = (Cursor) obj;
            if (rs.getCount() == 0) {
                // An empty list together with either permission missing brings up the settings
                // prompt.
                if (!PermissionsChecker.isCheckReadContact() || !PermissionsChecker.isCheckWritContact()) {
                    showRemindBox(new String[]{"取消", "去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录", REMIND_TYPE_NO_PERMISSION);
                }
                mCardExportListView.setVisibility(View.GONE);
                mSaveButtonView.setVisibility(View.GONE);
                mBarView.getRightView().setVisibility(View.INVISIBLE);
                mNoneView.setVisibility(View.VISIBLE);
            } else {
                mCardExportListView.setVisibility(View.VISIBLE);
                mSaveButtonView.setVisibility(View.VISIBLE);
                mBarView.getRightView().setVisibility(View.VISIBLE);
                mNoneView.setVisibility(View.GONE);
            }
            // Set after every result, so later openings start from the cached list.
            PreferenceWrapper.put(PreferenceWrapper.getUserId(), "check_unsave_card_contact", true);
            PreferenceWrapper.commit();
            // Example: 12 rows with mIsGetSelect true give a select count of 12 and a save button
            // showing 12; after a save's reload the button is disabled with 0.
            if (mIsGetSelect) {
                mCardExportListView.getAdapterController().setSelectCount(rs.getCount());
            }
            mCardExportListView.getAdapterController().setGetCardAllData(true);
            // Order matters here: the new cursor is set, the adapter is rebuilt from an empty
            // list, then cached cards are cleared and the previous cursor is closed.
            mCardExportListView.setCursor(rs);
            mCardExportListView.setAdapter(new ArrayList());
            mCardExportListView.getAdapterController().clearCacheCard();
            mCardExportListView.getAdapterController().closeHistoryCursor();
            if (mIsGetSelect) {
                setButtonNum(rs.getCount());
            } else {
                setButtonNum(0);
            }
            if (!(rs instanceof NullCursor)) {
                // Falls back to the current time when no check time is stored; the count is
                // persisted and also posted as a chat message.
                String time = UserChangePreferences.getUpdateTime();
                if (StringUtil.isEmpty(time)) {
                    time = TimeUtil.getNowTime();
                }
                mReScanTextView.setText(getString(R.string.jw_last_check_time, time));
                PreferenceWrapper.put(PreferenceWrapper.getUserId(), "unsave_card_count", rs.getCount());
                PreferenceWrapper.commit();
                ChatMessages.insertUnsaveCard(this, rs.getCount());
            }
            dismissCheckDialog();
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // Before onBack has arrived, the toggle only shows a loading toast.
        if (!mIsAllStop) {
            ToastUtil.showFailMessage("数据加载中，请稍后...");
        } else {
            // Compares the current label text to decide whether to clear the selection or select
            // everything.
            if (mBarView.getRightTextView().getText().equals(getString(R.string.jw_cancel_all_select))) {
                mCardExportListView.selectNotAll();
                mBarView.setRightTextResource(R.string.select_all);
                setButtonNum(0);
            } else {
                Map<String, Card> map = getSelectMap();
                mCardExportListView.selectAll(map, map.size());
                mBarView.setRightTextResource(R.string.jw_cancel_all_select);
                setButtonNum(map.size());
            }
        }
    }

    private Map<String, Card> getSelectMap() {
        // After a re-scan the save controller's map is preferred unless it is empty; otherwise the
        // unsave controller's map is preferred unless that one is empty.
        return mReScan ? (mSaveContactController.getSelectMap().size() == 0 ? mUnsaveController.getSelectMap() : mSaveContactController.getSelectMap()) : (mUnsaveController.getSelectMap().size() == 0 ? mSaveContactController.getSelectMap() : mUnsaveController.getSelectMap());
    }

    private void setButtonNum(int count) {
        // A count of zero disables the button and shows its text without a number.
        if (count == 0) {
            mSaveButtonView.setEnabled(false);
            mSaveButtonView.setText(getString(R.string.jw_save_contract));
        } else {
            mSaveButtonView.setEnabled(true);
            mSaveButtonView.setText(getString(R.string.jw_save_contract_white_num, count + ""));
        }
    }

    private void showSaveProgress() {
        // Progress starts at 0 with the selection count as maximum; OnProgressChanged advances it.
        mRoundProgressDialog.show();
        mRoundProgressDialog.setProgress(0);
        mRoundProgressDialog.setMax(mCardExportListView.getSelectCount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter's cursor once the list view and its controller both exist.
        if (mCardExportListView != null) {
            if (mCardExportListView.getAdapterController() != null) {
                AdapterController adapterController = mCardExportListView.getAdapterController();
                if (adapterController != null) {
                    adapterController.closeCursor();
                }
            }
        }
    }

    @Override
    public void onBack(String[] objs) {
        if (objs != null) {
            if (objs.length == 1) {
                if ("true".equals(objs[0])) {
                    mBarView.setRightTextResource(R.string.jw_cancel_all_select);
                }
            }
        }
        mIsAllStop = true;
        if (mIsClickSaveEvent) {
            mIsClickSaveEvent = false;
            mSaveContactController.saveLocalContact(mCardExportListView.getAdapterController().getSelectMap(), mImp);
        }
    }

    /**
     * Starts this screen from the given activity.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, SaveContactActivity.class);
        context.startActivity(intent);
    }
}
