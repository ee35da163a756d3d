package com.pellezo.card.tool;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.weixin.WeixinUtil;

/** Text rules for cards: empty-safe values, display names, share texts, server card ids. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The first of an "@@@"-joined field, trimmed; "" for none. */
    public static String clean(String s) {
        if (s == null) {
            return "";
        }
        int i = s.indexOf("@@@");
        return (i < 0 ? s : s.substring(0, i)).trim();
    }

    /** The card's name, else its English name, else its first company. */
    public static String getDisplayName(CardInfo card) {
        if (card == null) {
            return "";
        }
        String name = clean(card.name);
        if (name.length() == 0) {
            name = clean(card.enName);
        }
        if (name.length() == 0) {
            name = clean(card.company);
        }
        return name;
    }

    /**
     * A card id the server gave (digits only). Cards made on the phone carry a local UUID until
     * they are synced.
     */
    public static boolean isSyncCardId(String cardId) {
        return !TextUtils.isEmpty(cardId) && TextUtils.isDigitsOnly(cardId.trim());
    }

    /**
     * The text of a shared card (SMS, e-mail): name, title and company, mobile, e-mail, and the
     * card's share link tagged with where it was shared from.
     */
    public static String buildCardText(Context context, CardInfo card, int source) {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, "", getDisplayName(card));
        String title = clean(card.position);
        String company = clean(card.company);
        appendLine(sb, "", (title + " " + company).trim());
        appendLine(sb, "手机：", clean(card.mobile));
        appendLine(sb, "电话：", clean(card.phoneCompany));
        appendLine(sb, "邮箱：", clean(card.email));
        appendLine(sb, "地址：", clean(card.address));
        if (!TextUtils.isEmpty(card.cardID)) {
            String owner = card.targetId;
            if (TextUtils.isEmpty(owner) || "-1".equals(owner) || "0".equals(owner)) {
                owner = card.userID;
            }
            appendLine(sb, "名片：", WeixinUtil.formUrlNoS(card.cardID, owner) + "&from=" + source);
        }
        return sb.toString().trim();
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        if (value != null && value.length() > 0) {
            sb.append(label).append(value).append('\n');
        }
    }
}
