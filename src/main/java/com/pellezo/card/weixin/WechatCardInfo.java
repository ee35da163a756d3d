package com.pellezo.card.weixin;

/** The card a share code points to. */
public class WechatCardInfo {

    public final String userId;
    public final String cardId;
    /** Whether the card belongs to the account the code was checked against. */
    public final boolean sameAccount;

    public WechatCardInfo(String userId, String cardId, boolean sameAccount) {
        this.userId = userId;
        this.cardId = cardId;
        this.sameAccount = sameAccount;
    }
}
