/*
 * Runs the home card-list screen. It binds the toolbar buttons to pages and pop-up windows, and
 * keeps the header showing the user's own card and the deal-card item. It decides whether an
 * advert dialog is shown now or held back, and it imports a swapped card by share code into the
 * local database. onCreate must run before any click or setSortOnCheckListener, because it creates
 * the float windows and registers the listeners; initHeaderView must run before onResume or
 * getMyCard, because both write to the header views it looks up. State passes through fields:
 * mMyCard is loaded in the background and read by the click and share handlers, mIsReadCard blocks
 * header clicks while it loads, and mIsShowAdDialog with mAdDialog carry an advert that could not
 * be shown from onGetNewAdvert to a later onResume.
 */
package com.pellezo.card.controller.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pellezo.card.ChatActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.activity.home.BatchCardActivity;
import com.pellezo.card.activity.home.SearchCardActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.activity.own.MyQRCodeActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.dialog.AdDialog;
import com.pellezo.card.dialog.CardSortFloatWindow;
import com.pellezo.card.dialog.ForceUpdateDialog;
import com.pellezo.card.dialog.MainRightMenuFunctionFloatWindow;
import com.pellezo.card.dialog.ShareFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.model.advertisement.NewAdvertBean;
import com.pellezo.card.network.CardService;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.ActivityLifecycleUtil;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.pellezo.card.weixin.WeChat;
import com.pellezo.card.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.NetworkConnectChangedReceiver;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every toolbar id registered in onCreate; clicks on the
 * own-card header go to OnMyCardListener instead.
 */
public class MainExtraController extends YNController implements View.OnClickListener {

    private View mMyCardView;
    /**
     * Deal-card item in the list header, found in initHeaderView and redrawn on every onResume.
     */
    private View mDealCardView;

    /**
     * Red dots inside the small and large more-operation buttons, always toggled together by
     * setHeadViewSameFoundCardViewVisible.
     */
    private View mSmallRedView;
    private View mLargerRedView;
    /**
     * Written by the getMyCard background task; it is null until the first load finishes or when
     * the user has no card, and the click and share handlers read it.
     */
    private Card mMyCard;

    private TextView mMyCardNameView;
    private View mHaveView;
    private View mCreateView;
    private ViewHolder mViewHolder;

    private ShareFloatWindow mShareFloatWindow;
    private MainRightMenuFunctionFloatWindow mRightMenuFunctionFloatWindow;
    private CardSortFloatWindow mCardSortFloatWindow;
    /**
     * True from getMyCard's onPreExecute until its onPostExecute, so header clicks during a load
     * only show a toast.
     */
    private boolean mIsReadCard = false;
    /**
     * Last group id seen by changeGroup; it starts empty, so an empty SELECT_GROUP_ID on the first
     * resume counts as unchanged.
     */
    private String mHaveSelectGroupId = "";
    private TextView mGroupCardNumTextView;
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    /**
     * Only the batch button reads this; while it is 0 the batch page is refused.
     */
    private int mGroupCount = 0;
    private AdDialog mAdDialog;
    /**
     * Set when an advert dialog could not be shown, or was showing when the screen lost focus, so
     * that onResume on tab 0 shows it again.
     */
    private boolean mIsShowAdDialog;
    /**
     * Shared by every swap task; a second swap started before the first finishes replaces the
     * reference that onPostExecute dismisses.
     */
    private ProgressDialog progressDialog;

    public MainExtraController(YNCommonActivity commonActivity) {
        super(commonActivity);
        this.mMethodObj = this;
    }

    public void onCreate() {
        // 初始化联系人操作
        SaveToContactsHelper.init();
        // 检测升级
        sendMessage(R.array.jw_update_version);
        // 初始化分享窗口
        mShareFloatWindow = new ShareFloatWindow(mActivity);
        // 初始化右上角更多选项窗口
        mRightMenuFunctionFloatWindow = new MainRightMenuFunctionFloatWindow(this, (MainActivity) mActivity);
        // Pairs with NavigatTabActivity.showMaskView in onClick, so the mask shown under the
        // more-menu goes away however the menu is closed.
        mRightMenuFunctionFloatWindow.setOnDismissionListener(new FloatWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NavigatTabActivity.closeMaskView();
            }
        });
        // 初始化排序窗口
        mCardSortFloatWindow = new CardSortFloatWindow(mActivity);
        // 初始化监听器
        addListener(R.id.addCard, R.id.smallAddCard, R.id.group, R.id.smallGroup, R.id.batch, R.id.smallBatch, R.id.smallSearch,
                R.id.search, R.id.sao, R.id.moreOperation, R.id.smallMoreOperation, R.id.smallSortType, R.id.sortType, R.id.jwxms);

        // Both more-operation buttons contain a child with the same sameCardRedPoint id, so each
        // lookup is scoped to its own button to get both dots.
        mSmallRedView = findViewById(R.id.smallMoreOperation).findViewById(R.id.sameCardRedPoint);
        mLargerRedView = findViewById(R.id.moreOperation).findViewById(R.id.sameCardRedPoint);

        mNetworkConnectChangedReceiver = NetworkConnectChangedReceiver.instance(mActivity);
        // A non-zero status restarts the message service refresh, and status 0 logs the socket
        // connection out.
        mNetworkConnectChangedReceiver.setOnNetworkListener(new NetworkConnectChangedReceiver.OnNetworkListener() {
            @Override
            public void onNetwork(int statue) {
                if (statue != 0) {// 有网络
                    MessageService.openRefresh(mActivity);
                } else {
                    new SocketController().logout();
                }
            }
        });
    }

    /**
     * Sends the advert request through a separate YNController built around this controller and
     * the activity.
     */
    public void getNewAdvert() {
        YNController ynController = new YNController(this, mActivity);
        ynController.sendMessage(R.array.jw_new_advert);
    }

    /**
     * Each id must exist in the activity's content view, otherwise findViewById returns null and
     * setting the listener throws.
     */
    private void addListener(int... clickIds) {
        for (int clickId : clickIds) {
            findViewById(clickId).setOnClickListener(this);
        }
    }

    /**
     * The caller must keep this in step with the list, because the batch button checks it at click
     * time.
     */
    public void setGroupCount(int mGroupCount) {
        this.mGroupCount = mGroupCount;
    }

    /**
     * Only valid after onCreate, which creates mCardSortFloatWindow.
     */
    public void setSortOnCheckListener(CardSortFloatWindow.OnCheckListener listener) {
        mCardSortFloatWindow.setCheckListener(listener);
    }

    /**
     * Takes a View visibility constant and applies it to both red dots, so the small and large
     * toolbars stay in step.
     */
    public void setHeadViewSameFoundCardViewVisible(int visible) {
        mLargerRedView.setVisibility(visible);
        mSmallRedView.setVisibility(visible);
    }

    /**
     * Type 1 shows an update dialog and type 2 shows the same dialog with its force flag set; for
     * example {"type":2,"title":"..","text":".."} passes true as the last argument, and any other
     * type shows nothing.
     */
    public void onUpdateSuccess(String result) {
        JSON json = new JSON(result);
        int type = json.getInt("type");
        if (type == 1 || type == 2) {// 升级
            String text = json.getString("text");
            String title = json.getString("title");
            ForceUpdateDialog updateDialog = new ForceUpdateDialog(mActivity, title, text, type == 2);
            updateDialog.show();
        }
    }

    /**
     * An empty response, or an advert list that is null or empty, ends here without starting the
     * filtering task.
     */
    public void onGetNewAdvert(String result) {
        if (!TextUtils.isEmpty(result)) {
            final NewAdvertBean bean = new Gson().fromJson(result, NewAdvertBean.class);
            if (bean.getList() != null && bean.getList().size() != 0) {
                // The per-advert show limits are read from preferences on a background thread, and
                // the dialog is built on the UI thread.
                new YNAsyncTask<NewAdvertBean, Void, NewAdvertBean>() {
                    @Override
                    protected NewAdvertBean doInBackground(NewAdvertBean... newAdvertBeen) {
                        if (newAdvertBeen[0] == null) {
                            return null;
                        } else {
                            // parentIds and maxShow are comma lists paired by index, so maxs[i] is
                            // the show limit for ids[i].
                            String[] ids = newAdvertBeen[0].getParentIds().split(",");
                            String[] maxs = newAdvertBeen[0].getMaxShow().split(",");
                            for (int i = 0; i < ids.length; i++) {
                                // Per-user counter stored under the key "ad_" plus the parent id,
                                // read as 0 when it has never been stored.
                                int cimes = PreferenceWrapper.get(PreferenceWrapper.getUserId(), "ad_" + ids[i], 0);
                                // For example, with parentIds "7,9", maxShow "3" and a stored
                                // count of 3 for id 7, every advert whose parentId is 7 is
                                // dropped; id 9 has no matching limit and keeps its adverts, and
                                // the same holds for a limit that is not numeric.
                                if (maxs != null && maxs.length > i && Tool.isNumeric(maxs[i]) && cimes >= Integer.parseInt(maxs[i])) {//已经过了最大得见次数
                                    // j advances only when nothing is removed, because remove(j)
                                    // shifts the next item into slot j and a plain j++ would skip
                                    // it.
                                    for (int j = 0; j < newAdvertBeen[0].getList().size(); ) {
                                        if (TextUtils.equals(newAdvertBeen[0].getList().get(j).getParentId(), ids[i])) {
                                            newAdvertBeen[0].getList().remove(j);
                                        } else {
                                            j++;
                                        }
                                    }
                                }
                            }
                        }
                        return newAdvertBeen[0];
                    }

                    @Override
                    protected void onPostExecute(NewAdvertBean newAdvertBean) {
                        super.onPostExecute(newAdvertBean);
                        if (newAdvertBean != null) {
                            // If filtering removed every advert, no dialog is created.
                            if (newAdvertBean.getList() == null || newAdvertBean.getList().size() == 0) {
                                return;
                            }
                            mAdDialog = new AdDialog();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", newAdvertBean);
                            mAdDialog.setCancelable(false);
                            mAdDialog.setArguments(bundle);
                            // The dialog is shown only while the activity is alive, in front, and
                            // the IM session is not forced offline; otherwise the flag defers it
                            // to onResume.
                            if (mActivity != null && !mActivity.isFinishing() && mActivity.isTopActivity() && !TIMController.TIM_FORCE_OFFLINE) {
                                mAdDialog.show(mActivity.getSupportFragmentManager(), "");
                            } else {
                                mIsShowAdDialog = true;
                            }
                        }
                    }
                }.executeOnExecutor(bean);
            }
        }
    }

    /**
     * Each resume reloads the user's own card from the database and rechecks the selected group
     * before the advert dialog is handled.
     */
    public void onResume() {
        getMyCard();
        changeGroup();
        //设置成交卡片
        Images.setDealCardImage(mActivity, mDealCardView);
        // A deferred advert is shown only while the home tab (index 0) is current; then both the
        // flag and the reference are cleared, so it appears once.
        if (mIsShowAdDialog && mAdDialog != null && NavigatTabActivity.getCurrentTab() == 0) {
            if (mAdDialog != null) {
                if (mAdDialog.getDialog() == null || !mAdDialog.getDialog().isShowing())
                    mAdDialog.show(mActivity.getSupportFragmentManager(), "");
            }
            mIsShowAdDialog = false;
            mAdDialog = null;
        } else if (mAdDialog != null) {
            if (mAdDialog.getDialog() != null && mAdDialog.getDialog().isShowing()) {
                mIsShowAdDialog = true;
            }
            if (NavigatTabActivity.getCurrentTab() != 0) {
                // AdDialog's dismiss allows state loss, so it does not throw when called after the
                // activity has saved its state.
                mAdDialog.dismiss();
            }
        }
    }

    /**
     * Compares the static SELECT_GROUP_ID with the id seen last time; in either case the header is
     * made visible, and the current id is then remembered.
     */
    private void changeGroup() {
        if (!GroupManageActivity.SELECT_GROUP_ID.equals(mHaveSelectGroupId)) {// 是否组变化
            if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) //全部名片（显示成交卡片）
            {
                setHeaderViewVisible(View.VISIBLE);
            } else {
                setHeaderViewVisible(View.VISIBLE);
            }
        }
        mHaveSelectGroupId = GroupManageActivity.SELECT_GROUP_ID;
    }

    /**
     * The null check covers calls made before initHeaderView; for example, 12 gives "全部名片 (12张)",
     * and the background colour depends on whether a group is selected.
     */
    public void setGroupInfo(int showItemCount) {//显示总共多少张名片卡片
        if (mGroupCardNumTextView != null) {
            String container = "全部名片 (" + showItemCount + "张)";
            mGroupCardNumTextView.setText(container);
            if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
                mGroupCardNumTextView.setBackgroundColor(0xFFF5F5F5);
            } else {
                mGroupCardNumTextView.setBackgroundColor(0xFFFFFFFF);
            }
        }
    }

    /**
     * Requires initHeaderView first, since both views are looked up there.
     */
    private void setHeaderViewVisible(int vusual) {
        mMyCardView.setVisibility(vusual);
        mDealCardView.setVisibility(vusual);
    }

    /**
     * Hides the given view while a group is selected and shows it when all cards are listed.
     */
    public void setViewVisible(View view) {
        if (!StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) { // 显示分组时隐藏
            view.setVisibility(View.GONE);
        } else { //全部名片时显示
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPreExecute runs on the calling thread and raises mIsReadCard before the database read in
     * doInBackground writes mMyCard; onPostExecute then updates the header on the UI thread.
     */
    public void getMyCard() {
        new YNAsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mIsReadCard = true;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String userId = UserSharePreferences.getId();
                mMyCard = Cards.returnMyCard(mActivity, userId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The have-card layout, name and avatar appear only for a card that exists and
                // passes isPerfectPersonalInformation; otherwise the create layout and the default
                // avatar are shown.
                if (mMyCard != null && mMyCard.isPerfectPersonalInformation()) { // 有卡
                    mHaveView.setVisibility(View.VISIBLE);
                    mCreateView.setVisibility(View.GONE);
                    mMyCardNameView.setText(mMyCard.getAllName());
                    CardHolderAdapter.setHeadView(mMyCard, mViewHolder);
                } else {
                    mHaveView.setVisibility(View.GONE);
                    mCreateView.setVisibility(View.VISIBLE);
                    mViewHolder.userImage.setVisibility(View.GONE);
                    mViewHolder.userImageS.setVisibility(View.VISIBLE);
                    mViewHolder.userImageTv.setVisibility(View.GONE);
                    mViewHolder.userImageS.setImageResource(R.drawable.d_touxiang);
                }
                mIsReadCard = false;
            }
        }.executeOnExecutor();
    }

    /**
     * Must be given the list header view before onResume or getMyCard run, because they write to
     * the views found here; a single listener instance serves the whole card, the QR button and
     * the send button.
     */
    public void initHeaderView(View view) {
        OnMyCardListener mOnMyCardListener = new OnMyCardListener();
        View myCardView = view.findViewById(R.id.myCard);
        mDealCardView = view.findViewById(R.id.deal_card_item);
        mMyCardView = myCardView;
        mMyCardNameView = (TextView) myCardView.findViewById(R.id.name);
        mGroupCardNumTextView = (TextView) view.findViewById(R.id.showCardNum);
        mHaveView = myCardView.findViewById(R.id.haveCard);
        mCreateView = myCardView.findViewById(R.id.createCard);
        myCardView.findViewById(R.id.qrCard).setOnClickListener(mOnMyCardListener);
        myCardView.findViewById(R.id.sendCard).setOnClickListener(mOnMyCardListener);
        myCardView.setOnClickListener(mOnMyCardListener);
        mViewHolder = new ViewHolder();
        CardHolderAdapter.initHeadView(mViewHolder, myCardView);
    }

    private class OnMyCardListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // While the card is loading, all three header targets only show a toast, so none of
            // them reads a half-loaded mMyCard.
            if (mIsReadCard)//在获取中
            {
                ToastUtil.showNormalMessage("正在获取名片信息请稍后");
            } else {
                switch (view.getId()) {
                    case R.id.myCard:
                        // A missing card opens the info page empty; an incomplete card that has an
                        // id opens it with that id and true; a complete card opens its detail
                        // page.
                        if (mMyCard == null || !mMyCard.isPerfectPersonalInformation()) {
                            if (mMyCard == null || StringUtil.isEmpty(mMyCard.cardID)) {
                                PerfectInformationActivity.open(mActivity);
                            } else {
                                PerfectInformationActivity.open((Context) mActivity, mMyCard.cardID, true);
                            }
                        } else {
                            CardDetailNewActivity.open(mActivity, mMyCard.getCardID());
                        }
                        break;
                    case R.id.qrCard:
                        MyQRCodeActivity.open(mActivity);
                        MobclickAgent.onEvent(mActivity, "CARD_QR");
                        break;
                    case R.id.sendCard:
                        showShareMyCardFloatWindow();
                        MobclickAgent.onEvent(mActivity, "SEND_CARD");
                        break;
                }
            }
        }
    }

    /**
     * The window made in onCreate is reused, and a new one is created only if the field is null.
     */
    private void showShareMyCardFloatWindow() {
        if (mShareFloatWindow == null) {
            mShareFloatWindow = new ShareFloatWindow(mActivity);
        }
        mShareFloatWindow.show(2, new ShareFloatWindow.OnShareListener() {
            @Override
            public void onShare(int position) {
                // Positions 0, 2 and 3 go to the share helpers; positions 1 and 4 build an SMS
                // text or an email body containing the card's link from WeixinUtil.formUrlNoS.
                switch (position) {
                    case 0:
                        WeChat.getInstance().shareWeChatMyCard(mMyCard, false);
                        break;
                    case 1:
                        String msg = "我是" + mMyCard.getAllName() + ",这是我的名片:" + WeixinUtil.formUrlNoS(mMyCard.getCardid(), mMyCard.getUserID()) + "  请惠存";
                        SystemUtil.startSms(mActivity, msg, "");
                        break;
                    case 2:
                        WeChat.getInstance().shareWeChatMyCard(mMyCard, true);
                        break;
                    case 3:
                        WeChat.getInstance().shareQQMyCard(mActivity, mMyCard);
                        break;
                    case 4:
                        String msg2 = "我是" + mMyCard.getAllName() + ",这是我的最新名片:" + WeixinUtil.formUrlNoS(mMyCard.getCardid(), mMyCard.getUserID()) + "  请惠存";
                        SystemUtil.startEmail(mActivity, mMyCard.getAllName() + "希望与您交换名片", msg2);
                        break;
                }
            }
        });
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Searches the activity's content view, not the list header; header views come from
     * initHeaderView.
     */
    private View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        // Each small and large toolbar id shares one case, and most actions also record analytics
        // events under the same key.
        switch (view.getId()) {
            case R.id.sao:
                // Scanning is offered only while a network is available; otherwise a toast is
                // shown.
                if (SystemUtil.isNetworkAvailable()) {
                    CameraActivity.openOnlyQR(mActivity);
                    MobclickAgent.onEvent(mActivity, "home_scan");//扫描首页
                    BaiduStatServiceUtil.onEvent(mActivity, "home_scan");
                } else {
                    ToastUtil.showNormalMessage("因网络原因无法显示页面,请检查网络是否正常");
                }
                break;
            case R.id.group:
            case R.id.smallGroup:
                GroupManageActivity.open(mActivity, -1); //分组名片管理页面
                MobclickAgent.onEvent(mActivity, "home_group");//分组管理
                BaiduStatServiceUtil.onEvent(mActivity, "home_group");
                break;
            case R.id.smallAddCard:
            case R.id.addCard:
                AddCardTypeChooseActivity.open(mActivity);//添加名片
                MobclickAgent.onEvent(mActivity, "home_add_card");//添加名片
                BaiduStatServiceUtil.onEvent(mActivity, "home_add_card");
                break;
            case R.id.smallBatch:
            case R.id.batch:
                // Batch handling is refused while mGroupCount is 0, which setGroupCount controls.
                if (mGroupCount == 0) {
                    ToastUtil.showNormalMessage("请先添加名片");
                } else {
                    BatchCardActivity.open(mActivity);
                    MobclickAgent.onEvent(mActivity, "home_batch");
                    BaiduStatServiceUtil.onEvent(mActivity, "home_batch");
                }
                break;
            case R.id.smallSearch:
            case R.id.search:
                MobclickAgent.onEvent(mActivity, "HOME_SEARCH");
                BaiduStatServiceUtil.onEvent(mActivity, "HOME_SEARCH");
                SearchCardActivity.open(mActivity);
                break;
            case R.id.smallSortType:
            case R.id.sortType:
                mCardSortFloatWindow.show();
                MobclickAgent.onEvent(mActivity, "home_sorty");
                BaiduStatServiceUtil.onEvent(mActivity, "home_sorty");
                break;
            case R.id.smallMoreOperation:
            case R.id.moreOperation:
                // The mask is shown before the menu and removed by the dismiss listener set in
                // onCreate.
                NavigatTabActivity.showMaskView();
                mRightMenuFunctionFloatWindow.show(view);
                MobclickAgent.onEvent(mActivity, "home_more");
                BaiduStatServiceUtil.onEvent(mActivity, "home_more");
                break;
            case R.id.jwxms: //客服页面
                ChatActivity.open(mActivity, "0");
                break;
        }
    }

    /**
     * Passes the stored user id, which is "0" when none is stored, and the share code to the task,
     * which reads them as args[0] and args[1].
     */
    public void getSwapData(String scode) {
        GetSwapCardAsyncTask getSwapCardAsyncTask = new GetSwapCardAsyncTask();
        getSwapCardAsyncTask.execute(PreferenceWrapper.get("userID", "0"), scode);
    }

    /**
     * Fetches the card behind a share code, completes its name fields, saves it through
     * saveCardToDataBase, and hands its ids to MainActivity.
     */
    public class GetSwapCardAsyncTask extends AsyncTask<String, Integer, Card> {

        @Override
        protected Card doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", args[0]);
                params.put("scode", args[1]);
                CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_SHARE_CARD, params, "POST", "JSON");
                // A request error, a status other than 200, or a response status other than "0"
                // all give null, so onPostExecute only closes the progress dialog.
                if (cardServiceNetInterface.getError() != null) {
                    return null;
                } else if (cardServiceNetInterface.getStatusCode() == 200 && "0".equals(cardServiceNetInterface.getResponseStatus())) {
                    JSONObject cardJson = cardServiceNetInterface.getCardJSONObject();
                    Card card = Card.obtainCardFromJSONObject(cardJson, args[0]);

                    // Joins the English names with spaces; for example "John", empty and "Smith"
                    // give "John Smith", and a first name alone gives "John " with a trailing
                    // space.
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(card.getEnFirstName())) {
                        builder.append(card.getEnFirstName()).append(" ");
                    }
                    if (!TextUtils.isEmpty(card.getEnMiddleName())) {
                        builder.append(card.getEnMiddleName()).append(" ");
                    }
                    if (!TextUtils.isEmpty(card.getEnLastName())) {
                        builder.append(card.getEnLastName());
                    }
                    card.setEnName(builder.toString());
                    // For example, "张" + "三" with English name "San Zhang" gives "张三 San Zhang";
                    // an empty Chinese name gives just "San Zhang".
                    card.name = card.lastName + card.firstName;
                    card.name += TextUtils.isEmpty(card.getEnName()) ? "" : TextUtils.isEmpty(card.name) ? card.getEnName() : " " + card.getEnName();
                    saveCardToDataBase(card);
                    // saveCardToDataBase sets cardID to null when it refuses the card, which makes
                    // this return null.
                    return TextUtils.isEmpty(card.getCardID()) ? null : card;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // 请求或解析失败时返回 null
            }
            return null;
        }

        @Override
        protected void onPostExecute(Card card) {
            super.onPostExecute(card);
            // Dismisses through whichever activity is current, since the task may finish after
            // mActivity has left the front.
            Tool.dismissDialog(ActivityLifecycleUtil.getCurrentActivity(), progressDialog);
            if (card == null) {
                return;
            }
            // Publishes the new card's id and sort keys on MainActivity's static fields before
            // posting the event, so subscribers to "findswapposition" can read them.
            MainActivity.newCardId = card.getCardID();
            MainActivity.newCardNameIndex = card.getNameindex();
            MainActivity.newCardCompanyIndex = card.companyIndex;
            MainActivity.newCardDateLine = card.getDateLine() + "";
            EventBus.getDefault().post("findswapposition");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and cancelable, and stored in the shared progressDialog field for
            // onPostExecute to close.
            progressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.now_loading), true, true);
        }
    }

    /**
     * Runs on the swap task's background thread; it stamps the card as a fresh one in group "1"
     * with a new UUID and current timestamps, then merges it with an existing copy, inserts it, or
     * refuses it.
     */
    private void saveCardToDataBase(Card mCard) {
        mCard.setCardID(Tool.getUUID());
        mCard.setUserID(PreferenceWrapper.get("userID", "0"));
        mCard.setUpdate(false);
        mCard.setGroupID("1");
        mCard.setGroupName(JwApplication.getAppContext().getString(R.string.groupname1));
        mCard.setIsnew("1");
        mCard.setMiddleResult("0");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        mCard.setCardtype("0");
        mCard.setStore("false");
        mCard.setDateLine(System.currentTimeMillis() + "");
        mCard.setLastupdate(System.currentTimeMillis() + "");

        String mUserID = PreferenceWrapper.get("userID", "0");
        // 卡片如果是-1不判断targerId.这是用户自己制作名片的targetId是-1.
        if (!"-1".equals(mCard.getTargetId())) {
            // Counts the user's cards that have the same targetId to decide between merging and
            // inserting.
            int count2 = Cards.returnCardCountByTargetID(JwApplication.getAppContext(), mUserID,
                    mCard.getTargetId());
            // 查询当前要插入的名片的已经在个人名片夹中存在
            // 存在的情况下,去除图片地址、groupname、groupid、store，原始的名片唯一id；
            // 其他的直接更新
            if (count2 > 0) {
                // 根据targeid返回缓存中的名片。
                Card cardbyID = Cards.returnCardByTargetId(JwApplication.getAppContext(), mUserID,
                        mCard.getTargetId());
                if (cardbyID != null) {
                    // A matching card of type "1" refuses the swap: the card id is cleared and
                    // nothing is saved or indexed.
                    if (cardbyID.cardType.equals("1")) { // 自己不能给自己交换名片
                        mCard.setCardID(null);
                        return;
                    } else {
                        // When merging, the existing card's group, card id, store flag and photo
                        // path win over the incoming values, and the row is updated in place and
                        // reindexed.
                        String groupid = cardbyID.groupID;
                        mCard.setGroupID(groupid);
                        mCard.setGroupName(cardbyID.getGroupName());
                        mCard.doUpdate();
                        /* 保持下面的数据不变 */
                        String cardid = cardbyID.getCardID();
                        mCard.setCardID(cardid);
                        mCard.setStore(cardbyID.getStore());
                        mCard.setPhotoRemotePath(cardbyID.getPhotoRemotePath());
                        Cards.updateCardByCardID(JwApplication.getAppContext(), mCard);
                        SearchIndex.indexCardSingle(mCard);
                    }
                } else {
                    // The count found a match but the lookup returned none, so the card is refused
                    // the same way as a card of type "1".
                    mCard.setCardID(null);
                    return;
                }
            } else {
                // A new card is indexed for search before it is inserted.
                mCard.doNew();
                SearchIndex.indexCardSingle(mCard);
                // 保存名片到数据库。
                Cards.insertCard(JwApplication.getAppContext(), mCard);
            }
        } else {
            // A targetId of "-1" skips the duplicate check and always inserts.
            mCard.doNew();
            SearchIndex.indexCardSingle(mCard);
            // 保存名片到数据库。
            Cards.insertCard(JwApplication.getAppContext(), mCard);
        }

        // Reached only on paths that saved the card; the two refusal paths return before starting
        // the message service.
        JwApplication.getAppContext().startService(new Intent(JwApplication.getAppContext(), MessageService.class));

    }
}
