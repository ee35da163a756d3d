package com.pellezo.card.weixin;

import com.pellezo.card.finals.SysConstants;

/**
 * The share link of a card: the server's "/s" page with the share code "scode", which is the
 * owner's user id and the card id joined by "_" (the QR code of a card holds the same link).
 */
public class WeixinUtil {

    private static final String SEPARATOR = "_";

    /** The long share link of a card, e.g. SERVER + "/s?scode=1001_42". */
    public static String formUrlNoS(String cardId, String userId) {
        return SysConstants.SERVER + "/s?scode=" + userId + SEPARATOR + cardId;
    }

    /**
     * Reads a share code back into its user id and card id, and whether the card is the given
     * account's own. A code without the separator is taken as a bare card id.
     */
    public static WechatCardInfo isSameAccount(String code, String userId) {
        String s = code == null ? "" : code.trim();
        int i = s.indexOf(SEPARATOR);
        String owner = i < 0 ? "" : s.substring(0, i);
        String cardId = i < 0 ? s : s.substring(i + 1);
        return new WechatCardInfo(owner, cardId, owner.length() > 0 && owner.equals(userId));
    }
}
