/*
 * Hands the user's own card to the owner of another card by SMS or email, with a short link in the
 * message. showShare stores the recipient card and shows a two-item menu. Picking an item records
 * the channel, arms the SMS flag and sends a short-link request for the user's long card URL.
 * onSuccess takes the reply JSON and builds the message. It calls doSwapCardRequest, opens the SMS
 * or email app, and caches the reply under the long URL. It needs mCard and mSwapType set by
 * showShare and a menu choice first.
 */
package com.pellezo.card.controller.home;

import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.model.cache.StringRedisItem;
import com.pellezo.card.weixin.WeixinUtil;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.cache.RedisClient;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CardShareController extends YNController {
    /**
     * Set on each menu choice and cleared after the SMS branch, so a repeated SMS onSuccess
     * without a new choice opens no SMS app.
     */
    private boolean mStartSms;

    private Card mCard;

    private String mSwapType;

    private ListMenuFloatWindow mListMenuFloatWindow;

    private CardDetailNewActivity mCardDetailNewActivity;

    public CardShareController(YNCommonActivity activity) {
        super(activity);
        // The activity must be a CardDetailNewActivity, or this cast throws ClassCastException.
        mCardDetailNewActivity = (CardDetailNewActivity) activity;
    }

    /**
     * 显示分享
     *
     * @param card 被赠与人名片
     */
    public void showShare(Card card) {
        mCard = card;
        mListMenuFloatWindow = new ListMenuFloatWindow(mActivity, new ListMenuFloatWindow.OnItemListener() {
            @Override
            public void onItemClick(String s) {
                Card myCard = Cards.returnMyCard(mActivity,
                        UserSharePreferences.getId());
                mStartSms = true;
                mSwapType = s;
                String longUrl = WeixinUtil.formUrlNoS(myCard.getCardid(), myCard.getUserID());
                YNController controller = new YNController(CardShareController.this,
                        mCardDetailNewActivity);
                // The long URL is the only parameter of the short-link request.
                controller.sendMessage(R.array.jw_short_linlk, new String[]{longUrl});
            }
        });

        List<String> items = new ArrayList<>();
        items.add("发短信");
        items.add("发邮件");
        mListMenuFloatWindow.show("是否向对方递名片", items);

        TextView textView = mListMenuFloatWindow.getTitleTextView();
        textView.setTextColor(0xff999999);
        textView.setTextSize(12);
    }

    public void onSuccess(String result) {
        Card myCard = Cards.returnMyCard(mActivity,
                UserSharePreferences.getId());
        String url1 = new JSON(result).getString("url");
        String company = "";
        // Only the first "@@@"-separated segment is kept, so "A@@@B" gives "A".
        if (myCard.getCompany().contains("@@@"))
            company = myCard.getCompany().split("@@@")[0];
        else
            company = myCard.getCompany();
        String position = "";
        if (myCard.getPosition().contains("@@@"))
            position = myCard.getPosition().split("@@@")[0];
        else
            position = myCard.getPosition();
        String msg1 = "Hi " + mCard.getAllName() + ", " + company + " " + position + " " + myCard.getAllName() + "  刚向您递送了最新名片,望您惠存! 点击 " + url1 + "打开 APP 查看详情吧.";
        if (mSwapType.equals("发短信")) {
            if (mStartSms) {
                List<String> rightMobilArray = mCard.getAllRightPhoneNum();
                String mobil = "";
                // Numbers are joined with ";", so ["111","222"] gives "111;222"; an empty list
                // leaves an empty recipient.
                for (String s : rightMobilArray) {
                    if (StringUtil.isEmpty(mobil))
                        mobil = s;
                    else
                        mobil = mobil + ";" + s;
                }
                mCardDetailNewActivity.doSwapCardRequest();
                SystemUtil.startSms(mActivity, "【经纬名片通】" + msg1, mobil);
            }
            mStartSms = false;
        } else {
            List<String> emails = mCard.getAllEmail();
            // The array is sized to the list so toArray fills it in place.
            String[] ems = new String[emails.size()];
            emails.toArray(ems);
            mCardDetailNewActivity.doSwapCardRequest();
            SystemUtil.startEmail(mActivity, myCard.getAllName() + "希望与您交换名片", msg1, ems);
        }
        String longUrl = WeixinUtil
                .formUrlNoS(myCard.getCardid(), myCard.getUserID());
        StringRedisItem item = new StringRedisItem(result);
        // The reply is cached under the same long URL built in the menu handler.
        RedisClient.putItem(longUrl, item);
    }
}
