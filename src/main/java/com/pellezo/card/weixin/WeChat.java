package com.pellezo.card.weixin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a card's text and link to WeChat (through the WeChat SDK) or QQ. The WeChat SDK here can
 * only open WeChat, so the text goes to the clipboard first, to paste into a chat or the moments.
 */
public class WeChat {

    static final String APP_ID = "wx_pellezo_card";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static WeChat sInstance;
    private IWXAPI mApi;

    public static synchronized WeChat getInstance() {
        if (sInstance == null) {
            sInstance = new WeChat();
        }
        return sInstance;
    }

    private synchronized IWXAPI api() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(JwApplication.getAppContext(), APP_ID);
            mApi.registerApp(APP_ID);
        }
        return mApi;
    }

    public boolean isWeChatInstalled() {
        return api().isWXAppInstalled();
    }

    /** The text a shared card carries: name and share link. */
    public static String shareText(String name, String cardId, String userId) {
        return JwApplication.getAppContext().getString(R.string.share_card_text, name,
                WeixinUtil.formUrlNoS(cardId, userId));
    }

    /** Shares the own card to a WeChat chat, or to the moments when timeline is true. */
    public boolean shareWeChatMyCard(Card card, boolean timeline) {
        return share(shareText(card.getAllName(), card.getCardid(), card.getUserID()));
    }

    /** Puts the text on the clipboard and opens WeChat; false when WeChat is missing. */
    public boolean share(String text) {
        Context context = JwApplication.getAppContext();
        if (!isWeChatInstalled()) {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("card", text));
        return api().openWXApp();
    }

    /** Sends the own card's text to QQ; a toast when QQ is missing. */
    public void shareQQMyCard(Activity activity, Card card) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(QQ_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, shareText(card.getAllName(), card.getCardid(), card.getUserID()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
