package com.pellezo.card.wechat;

import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.weixin.WeChat;

/** WeChat sharing for the screens that show a card as {@link CardInfo}. */
public class WeChatHelper {

    private static WeChatHelper sInstance;

    public static synchronized WeChatHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WeChatHelper();
        }
        return sInstance;
    }

    public boolean isWeChatInstalled() {
        return WeChat.getInstance().isWeChatInstalled();
    }

    /** Shares the card's name and link to a WeChat chat. */
    public boolean shareCard(CardInfo card) {
        return WeChat.getInstance().share(WeChat.shareText(card.getName(), card.getCardid(), card.getUserID()));
    }
}
