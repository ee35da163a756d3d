package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.Contact;

import java.util.List;

/** Cards of table _pellezo_card as CardInfo, through JwProvider. */
public class CardDao {
    /** getCardState: the user holds as many cards as allowed. */
    public static final int STATE_CARDS_FULL = 12;
    public static final int CARD_LIMIT = 5000;

    private static final String MINE = "userid=? AND cardtype='1' AND sync!='4'";

    public static Cursor query(Context ctx, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return ctx.getContentResolver().query(JwProvider.CARD_CONTENT_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    public static CardInfo fromCursor(Cursor c) {
        return DaoBase.fill(new CardInfo(), c);
    }

    private static List<CardInfo> list(Context ctx, String selection, String[] args, String order) {
        return DaoBase.fillAll(query(ctx, null, selection, args, order), CardInfo.class);
    }

    private static CardInfo first(Context ctx, String selection, String[] args) {
        List<CardInfo> cards = list(ctx, selection, args, null);
        return cards.isEmpty() ? null : cards.get(0);
    }

    private static int count(Context ctx, String selection, String[] args) {
        Cursor c = query(ctx, new String[]{"_id"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The first card matching a where clause, or an empty CardInfo. */
    public static CardInfo queryCard(Context ctx, String selection) {
        CardInfo card = first(ctx, selection, null);
        return card == null ? new CardInfo() : card;
    }

    /** Reloads {@code card} by its user and card id; false when no row has them. */
    public static boolean queryCard(Context ctx, CardInfo card) {
        CardInfo found = first(ctx, "userid=? AND cardid=?", new String[]{card.userID, card.cardID});
        return copy(found, card);
    }

    /** Reloads {@code card} by its user and owner (target) id; false when no row has them. */
    public static boolean queryCardByTargetId(Context ctx, CardInfo card) {
        CardInfo found = first(ctx, "userid=? AND targetid=?", new String[]{card.userID, card.targetId});
        return copy(found, card);
    }

    private static boolean copy(CardInfo from, CardInfo to) {
        if (from == null) {
            return false;
        }
        for (java.lang.reflect.Field f : CardInfo.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    public static CardInfo queryByTarget(Context ctx, String userId, String targetId) {
        return first(ctx, "userid=? AND targetid=?", new String[]{userId, targetId});
    }

    public static CardInfo findCard(Context ctx, String userId, String targetId) {
        return queryByTarget(ctx, userId, targetId);
    }

    /** My card as a message contact (the sender of what I write). */
    public static Contact queryContact(Context ctx, String selection) {
        CardInfo card = first(ctx, selection, null);
        if (card == null) {
            return null;
        }
        Contact c = new Contact();
        c.userId = card.userID;
        c.cardId = card.cardID;
        c.sourceId = card.targetId;
        c.name = card.name;
        c.company = card.company;
        c.title = card.position;
        c.photo = card.photoRemotePath;
        return c;
    }

    /** My card (cardtype 1), or an empty one. */
    public static CardInfo getCard(Context ctx, String userId) {
        CardInfo card = first(ctx, MINE, new String[]{userId});
        return card == null ? new CardInfo() : card;
    }

    public static boolean hasMyCard(Context ctx, String userId) {
        return countCards(ctx, userId) > 0;
    }

    /** How many own cards the user has. */
    public static int countCards(Context ctx, String userId) {
        return count(ctx, MINE, new String[]{userId});
    }

    /** How many cards (own ones included) the user holds. */
    public static int getCardCount(Context ctx, String userId) {
        return count(ctx, "userid=? AND sync!='4'", new String[]{userId});
    }

    /** How many held cards belong to a registered owner (target id other than {@code noTarget}). */
    public static int getContactCount(Context ctx, String userId, String noTarget) {
        return count(ctx, "userid=? AND targetid<>? AND cardtype<>'1' AND sync!='4'",
                new String[]{userId, noTarget});
    }

    public static int getCardState(Context ctx, String userId) {
        return getCardCount(ctx, userId) >= CARD_LIMIT ? STATE_CARDS_FULL : 0;
    }

    /** Loads my card into {@code card}; false when there is none. */
    public static boolean loadCard(Context ctx, CardInfo card) {
        CardInfo found = first(ctx, MINE, new String[]{card.userID});
        return copy(found, card);
    }

    /** Loads the newest of my several cards into {@code card}. */
    public static boolean loadMultipleCard(Context ctx, CardInfo card) {
        List<CardInfo> cards = list(ctx, MINE, new String[]{card.userID}, "lastupdate DESC");
        return copy(cards.isEmpty() ? null : cards.get(0), card);
    }

    public static boolean exists(Context ctx, CardInfo card) {
        return count(ctx, "userid=? AND cardid=?", new String[]{card.userID, card.cardID}) > 0;
    }

    public static boolean isCardExist(Context ctx, CardInfo card) {
        return card != null && exists(ctx, card);
    }

    /** A stored card that is not deleted can be refreshed from the server. */
    public static boolean needsUpdate(Context ctx, CardInfo card) {
        return count(ctx, "userid=? AND cardid=? AND sync!='4'",
                new String[]{card.userID, card.cardID}) > 0;
    }

    public static void insert(Context ctx, CardInfo card) {
        ContentValues v = DaoBase.values(card);
        ctx.getContentResolver().insert(JwProvider.CARD_CONTENT_URI, v);
    }

    public static int update(Context ctx, CardInfo card) {
        ContentValues v = DaoBase.values(card);
        return ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v,
                "userid=? AND cardid=?", new String[]{card.userID, card.cardID});
    }

    /** Updates the card's row, or inserts it when there is none. */
    public static void save(Context ctx, CardInfo card) {
        if (update(ctx, card) == 0) {
            insert(ctx, card);
        }
    }

    public static void saveCard(Context ctx, CardInfo card) {
        save(ctx, card);
    }

    public static void updateCard(Context ctx, CardInfo card) {
        save(ctx, card);
    }

    /** Stores my card as the own card (cardtype 1) of its user. */
    public static void saveMyCard(Context ctx, CardInfo card) {
        card.cardType = "1";
        save(ctx, card);
    }

    private static int set(Context ctx, ContentValues v, String cardId, String userId) {
        return ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v,
                "userid=? AND cardid=?", new String[]{userId, cardId});
    }

    public static void markViewed(Context ctx, String userId, String cardId, boolean viewed) {
        ContentValues v = new ContentValues();
        v.put("isnew", viewed ? "0" : "1");
        set(ctx, v, cardId, userId);
    }

    public static void updateSync(Context ctx, String cardId, String userId, String sync, String isnew) {
        ContentValues v = new ContentValues();
        v.put("sync", sync);
        v.put("isnew", isnew);
        set(ctx, v, cardId, userId);
    }

    public static void updateSyncState(Context ctx, String cardId, String userId, String sync,
                                       String isnew) {
        updateSync(ctx, cardId, userId, sync, isnew);
    }

    public static void updateCollectCount(Context ctx, String cardId, String userId, String count) {
        ContentValues v = new ContentValues();
        v.put("collected", count);
        set(ctx, v, cardId, userId);
    }

    /** Stores the server's counts: cards, contacts, contacted. */
    public static void saveCounts(Context ctx, String cardId, String userId, String[] counts) {
        ContentValues v = new ContentValues();
        v.put("fcardscount", counts[0]);
        v.put("fcontactcount", counts[1]);
        v.put("fcontactedcount", counts[2]);
        set(ctx, v, cardId, userId);
    }

    /** Sets the card's signature and marks the card changed for the sync. */
    public static void updateSignature(Context ctx, String cardId, String userId, String signature) {
        CardInfo card = first(ctx, "userid=? AND cardid=?", new String[]{userId, cardId});
        if (card != null) {
            card.signature = signature;
            card.doUpdate();
            update(ctx, card);
        }
    }

    public static void updateImageId(Context ctx, String imageId, String cardId) {
        ContentValues v = new ContentValues();
        v.put("imageid", imageId);
        ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v, "cardid=?",
                new String[]{cardId});
    }

    /** Saves the SNS JSON of my card. */
    public static void updateSns(Context ctx, String userId, String sns) {
        ContentValues v = new ContentValues();
        v.put("sns", sns);
        ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v, MINE, new String[]{userId});
    }
}
