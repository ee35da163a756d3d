package com.pellezo.card.controller.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.yn.framework.data.UserSharePreferences;

import java.util.UUID;

/**
 * Card operations of the home screens: a card's main fields for the completing form, storing a
 * new card, and the instant-messenger accounts a card holds.
 *
 * A card keeps its instant-messenger accounts in {@code weixin}, {@code qq} and {@code im}; the
 * {@code im} field holds several entries joined by "@@@", each either plain ("other") or marked
 * "weixin:"/"微信:" or "qq:"/"QQ:".
 */
public class CardController {

    /** The separator between several entries of one field. */
    public static final String SEPARATOR = "@@@";

    private final Activity mActivity;

    public CardController(Activity activity) {
        mActivity = activity;
    }

    /** The name, company, position and mobile of a card, for the form that completes it. */
    public PrefectInformationModel getCardMainInfo(Card card) {
        PrefectInformationModel model = new PrefectInformationModel();
        model.setName(CardTool.getPersonCardName(card));
        model.setCompany(CardTool.extractData(card.getCompany()));
        model.setPosition(CardTool.extractData(card.getPosition()));
        model.setPhoneEdit(CardTool.extractData(card.getMobile()));
        return model;
    }

    /**
     * Stores a card made on this phone (a merge result, a typed card) as a new card of the user in
     * the given group, and has the message service send it to the server.
     */
    public void saveNewCard(Card card, String groupId, String groupName) {
        if (TextUtils.isEmpty(card.getCardID())) {
            card.setCardID(UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(card.getUserID())) {
            card.setUserID(UserSharePreferences.getId());
        }
        card.setGroupID(groupId == null ? "" : groupId);
        card.setGroupName(groupName == null ? "" : groupName);
        card.setIssuccess("1");
        card.setIsnew("1");
        String now = String.valueOf(System.currentTimeMillis());
        card.setDateLine(now);
        card.setLastupdate(now);
        card.doNew();
        SearchIndex.indexCardSingle(card);
        Cards.insertCard(mActivity, card);
        mActivity.startService(new Intent(mActivity, MessageService.class));
    }

    /**
     * The accounts of a card by kind: {weixin, qq, other}, each kind's entries joined by "@@@"
     * ("" for none).
     */
    public static String[] getAllIM(Card card) {
        Object[] im = getIM(card.getIm());
        String weixin = join(card.getWeixin(), (String) im[0]);
        String qq = join(card.getQq(), (String) im[1]);
        return new String[]{weixin, qq, (String) im[2]};
    }

    /** Splits an {@code im} field into {weixin, qq, other}, each kind's entries joined by "@@@". */
    public static Object[] getIM(String im) {
        String weixin = "";
        String qq = "";
        String other = "";
        if (!TextUtils.isEmpty(im)) {
            for (String entry : im.split(SEPARATOR)) {
                String e = entry.trim();
                if (e.length() == 0) {
                    continue;
                }
                String lower = e.toLowerCase();
                if (lower.startsWith("weixin:") || lower.startsWith("wechat:")) {
                    weixin = join(weixin, e.substring(7).trim());
                } else if (e.startsWith("微信:") || e.startsWith("微信：")) {
                    weixin = join(weixin, e.substring(3).trim());
                } else if (lower.startsWith("qq:") || lower.startsWith("qq：")) {
                    qq = join(qq, e.substring(3).trim());
                } else {
                    other = join(other, e);
                }
            }
        }
        return new Object[]{weixin, qq, other};
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b == null ? "" : b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return a + SEPARATOR + b;
    }
}
