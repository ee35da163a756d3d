/*
 * Lets the user complete their card details before the full editor. initData loads an existing
 * card by id or starts a new one; for an existing card it builds a PrefectInformationModel through
 * CardController. dealPhone makes sure a model exists and fills in a phone number when the login
 * username is one. The view reports through OnButtonStatus whether the Next button may be used.
 * Next passes the model to EditCardActivity and closes this page, while Shoot starts
 * MyCardImageActivity for a result.
 */
package com.pellezo.card.activity.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pellezo.card.MyCardImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.pellezo.card.ui.card.PrefectInformationView;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class PerfectInformationActivity extends EditCardActivity implements PrefectInformationView.OnButtonIsClickListener {

    private static final int PHOTO_TAKE_IMAGE = 1009;

    private View mShootView;

    private Button mNextButton;

    private PrefectInformationView mPrefectInformationView;

    private PrefectInformationModel mModel;

    private CardController mController;

    private boolean mIsCreateCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_perfect_information, R.string.perfect_information);
    }

    @Override
    protected boolean isStartServer() {
        return false;
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        mController = new CardController(this);
        // An empty id means a new card is being created; otherwise the card is looked up for the
        // current user.
        String cardId = getKeyIdString();

        if(!StringUtil.isEmpty(cardId)){
            mCard = Cards.queryCardByCardid(this, UserSharePreferences.getId(), cardId);
        }

        // mCard is never null after this line. mIsCreateCard is true when there is no id, when no
        // card matched it, or when the stored card has no cardID.
        mCard = mCard == null ? new Card() : mCard;
        mIsCreateCard = StringUtil.isEmpty(mCard.cardID);
        mCard.setUserID(UserSharePreferences.getId());

        // Only an existing card gets its model from the controller; a new card gets one in
        // dealPhone.
        if(!mIsCreateCard){
            mModel = mController.getCardMainInfo(mCard);
        }
        MobclickAgent.onEvent(this, "COMPLETE_INFORMATION");
        BaiduStatServiceUtil.onEvent(this, "COMPLETE_INFORMATION");
    }

    @Override
    protected void initView() {
        mNextButton = (Button) findViewById(R.id.next);
        mShootView = findViewById(R.id.shoot);
        mPrefectInformationView = (PrefectInformationView) findViewById(R.id.information);
    }

    @Override
    protected void setViewData() {
        mNextButton.setOnClickListener(this);
        mShootView.setOnClickListener(this);

        mCardType = "1";
        dealPhone();
        // dealPhone always leaves mModel non-null, so the listener and model are always set on the
        // view here.
        if (mModel != null) {
            mPrefectInformationView.setOnButtonIsClickListener(this);
            mPrefectInformationView.setPrefectInformationModel(mModel);
        }
    }

    public void dealPhone() {
        // The login entity's string form is parsed as JSON, and only its username field is read.
        String value = UserLoginRepository.get().toString();

        JSON json = new JSON(value);
        String username = json.getString("username");
        // Both phone formats accepted by StringUtil count. A new model gets binding on and the
        // number prefilled for editing; an existing model only gets it as the bind phone string.
        if (StringUtil.isPhoneNum(username) || StringUtil.isPhoneNum86(username)) {
            if (mModel == null) {
                mModel = new PrefectInformationModel();
                mModel.setBinding(true);
                mModel.setPhoneEdit(username);
            } else {
                mModel.setBindPhoneString(username);
            }
        }
        // Usernames that are not phone numbers still leave an empty model when none exists.
        mModel = mModel == null ? new PrefectInformationModel() : mModel;
    }

    @Override
    protected void onCallBackSuccess(Object... object) {
        // After a successful callback the user's own card is looked up again, and its editor is
        // opened by card id.
        Card card = Cards.returnMyCard(this, UserSharePreferences.getId());
        EditCardActivity.open(this, card.cardID);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shoot:
                // The batchcamera flag is stored under the value of userID, or "0" when that is
                // unset. It is committed before the camera activity starts, so the value is saved
                // first.
                PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "batchcamera", "1");
                PreferenceWrapper.commit();
                Intent mintent = new Intent(this, MyCardImageActivity.class);
                // PHOTO_TAKE_IMAGE (1009) marks the result coming back from MyCardImageActivity.
                startActivityForResult(mintent, PHOTO_TAKE_IMAGE);
                MobclickAgent.onEvent(this, UmengKey.TO_IDENTIFY_THE);
                BaiduStatServiceUtil.onEvent(this, BaiduKey.TO_IDENTIFY_THE);
                break;
            case R.id.next:
                PrefectInformationModel model = mPrefectInformationView.getPrefectInformationModel();
                // A null model leaves this page open and opens no editor.
                if(model != null){
                    EditCardActivity.open(this, model, getKeyIdString());
                    finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // The soft keyboard is closed through the bar view before the page goes away.
        SystemUtil.closeInputMethodManager(mBarView);
        super.finish();
    }

    @Override
    public void OnButtonStatus(boolean buttonSattus) {
        if (buttonSattus) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }

    public static void open(Context mContext) {
        mContext.startActivity(new Intent(mContext, PerfectInformationActivity.class));
    }

    /**
     * Puts the card id under "id" and the isMyCard flag into the extras.
     */
    public static void open(Context mContext,String cardId ,boolean isMyCard){
        Intent intent = new Intent(mContext, PerfectInformationActivity.class);
        intent.putExtra("id",cardId);
        intent.putExtra("isMyCard",isMyCard);
        mContext.startActivity(intent);
    }
}
