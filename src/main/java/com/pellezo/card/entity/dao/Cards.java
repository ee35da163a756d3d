/*
 * Reads and writes the card table as Card objects in two ways. Most static methods go through the
 * content resolver and JwProvider's card URI, while the instance methods and a few static ones
 * work directly on DaoBase's writable SQLite database. Queries turn cursors into lists through
 * DaoBase.fillAll, first takes the head of such a list, and count fetches only _id. Rows are keyed
 * by userid plus cardid, and many lookups skip rows whose sync is '4'.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cards of table _pellezo_card as Card, for the newer screens. */
public class Cards {
    /**
     * This name is used only by the methods that bypass the provider and call db().
     */
    private static final String TABLE = "_pellezo_card";

    public static Card cursor2Card(Cursor c) {
        return DaoBase.fill(new Card(), c);
    }

    /**
     * The null projection loads every column. No sort order is given, so first returns whichever
     * row the provider yields first.
     */
    private static List<Card> list(Context ctx, String selection, String[] args) {
        Cursor c = ctx.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null, selection,
                args, null);
        return DaoBase.fillAll(c, Card.class);
    }

    private static Card first(Context ctx, String selection, String[] args) {
        List<Card> cards = list(ctx, selection, args);
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Only _id is fetched and the rows are counted. A null cursor counts as 0, and the finally
     * block closes the cursor even if getCount throws.
     */
    private static int count(Context ctx, String selection, String[] args) {
        Cursor c = ctx.getContentResolver().query(JwProvider.CARD_CONTENT_URI,
                new String[]{"_id"}, selection, args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Each call asks DaoBase's helper for the writable database again, so set calls it once per
     * card.
     */
    private static SQLiteDatabase db() {
        return DaoBase.instance().getWritableDatabase();
    }

    /** My own card (cardtype 1), or null. */
    public static Card returnMyCard(Context ctx, String userId) {
        return first(ctx, "userid=? AND cardtype='1' AND sync!='4'", new String[]{userId});
    }

    /**
     * Unlike the target-id lookups, this one does not skip rows with sync '4'.
     */
    public static Card returnCardByCardId(Context ctx, String userId, String cardId) {
        return first(ctx, "userid=? AND cardid=?", new String[]{userId, cardId});
    }

    public static Card queryCardByCardid(Context ctx, String userId, String cardId) {
        return returnCardByCardId(ctx, userId, cardId);
    }

    public static Card returnCardByTargetId(Context ctx, String userId, String targetId) {
        return first(ctx, "userid=? AND targetid=? AND sync!='4'", new String[]{userId, targetId});
    }

    public static int returnCardCountByTargetID(Context ctx, String userId, String targetId) {
        return count(ctx, "userid=? AND targetid=? AND sync!='4'", new String[]{userId, targetId});
    }

    /** How many cards of others the user holds. */
    public static int returnCardCount(Context ctx, String userId) {
        return count(ctx, "userid=? AND cardtype<>'1' AND sync!='4'", new String[]{userId});
    }

    /** The cards of others the user holds. */
    public static List<Card> returnAllCard(Context ctx, String userId) {
        return list(ctx, "userid=? AND cardtype<>'1' AND sync!='4'", new String[]{userId});
    }

    /**
     * Runs one query per id and concatenates the results. An id held by several users adds every
     * one of their rows, and a repeated id adds its rows twice.
     */
    public static List<Card> returnAllCardByCardId(Context ctx, List<String> cardIds) {
        List<Card> cards = new ArrayList<Card>();
        for (String id : cardIds) {
            cards.addAll(list(ctx, "cardid=? AND sync!='4'", new String[]{id}));
        }
        return cards;
    }

    /** Stores a new card; -1 when the user already has a card of that id. */
    public static long insertCard(Context ctx, Card card) {
        // The duplicate check and the insert are separate calls, not one transaction.
        if (count(ctx, "userid=? AND cardid=?", new String[]{card.userID, card.cardID}) > 0) {
            return -1;
        }
        android.net.Uri uri = ctx.getContentResolver().insert(JwProvider.CARD_CONTENT_URI,
                DaoBase.values(card));
        // parseId reads the row id from the last segment of the returned URI. A null URI also
        // gives -1, so -1 does not tell a duplicate from a failed insert.
        return uri == null ? -1 : android.content.ContentUris.parseId(uri);
    }

    /** Stores a card recognised or scanned right now: a new card, or over the stored one. */
    public static void insertRightCard(Context ctx, Card card) {
        // Any -1, whether from a duplicate or a failed insert, leads to an update keyed by userid
        // and cardid.
        if (insertCard(ctx, card) == -1) {
            updateCard(ctx, card);
        }
    }

    public static int updateCard(Context ctx, Card card) {
        return ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, DaoBase.values(card),
                "userid=? AND cardid=?", new String[]{card.userID, card.cardID});
    }

    public static int updateCardByCardID(Context ctx, Card card) {
        return updateCard(ctx, card);
    }

    /** Saves a card just exchanged: its sync state and store flag. */
    public static int updateCardSwap(Context ctx, Card card) {
        ContentValues v = new ContentValues();
        // String.valueOf turns the sync field into text, matching the string comparisons such as
        // sync!='4'.
        v.put("sync", String.valueOf(card.sync));
        v.put("store", card.store);
        return ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, v,
                "userid=? AND cardid=?", new String[]{card.userID, card.cardID});
    }

    public static int update(Context ctx, ContentValues values, String selection, String[] args) {
        return ctx.getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, selection, args);
    }

    /** Sets the columns to the values on the rows whose {@code whereColumn} is {@code whereValue}. */
    public int update(String[] columns, String[] values, String whereColumn, String whereValue) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            v.put(columns[i], values[i]);
        }
        return db().update(TABLE, v, whereColumn + "=?", new String[]{whereValue});
    }

    /**
     * Matches on cardid alone, so the row of every user holding that card is deleted.
     */
    public static int deleteCard(Context ctx, String cardId) {
        return ctx.getContentResolver().delete(JwProvider.CARD_CONTENT_URI, "cardid=?",
                new String[]{cardId});
    }

    public static int deleteCardByCardId(String cardId) {
        return db().delete(TABLE, "cardid=?", new String[]{cardId});
    }

    /** For the given comma-separated card ids: each group id they are in, with how many of them. */
    public static Map<String, Integer> getGroupIdByCardId(String cardIds) {
        Map<String, Integer> groups = new HashMap<String, Integer>();
        for (String id : cardIds.split(",")) {
            if (id.length() == 0) {
                continue;
            }
            Cursor c = db().query(TABLE, new String[]{"groupid"}, "cardid=?", new String[]{id},
                    null, null, null);
            try {
                while (c.moveToNext()) {
                    String g = c.getString(0);
                    if (g == null) {
                        continue;
                    }
                    for (String one : g.split(",")) {
                        if (one.length() > 0) {
                            Integer n = groups.get(one);
                            groups.put(one, n == null ? 1 : n + 1);
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
        return groups;
    }

    /**
     * Runs the SQL as given, with no bound arguments.
     */
    public Cursor rawQuery(String sql) {
        return db().rawQuery(sql, null);
    }

    /** Leaves the cards out of the duplicate search (is_add 1). */
    public void updateIsAdds(List<Card> cards) {
        set(cards, "is_add", "1");
    }

    /** Marks the cards as seen (isnew 0). */
    public void updateIsNewAsy(List<Card> cards) {
        set(cards, "isnew", "0");
    }

    /**
     * Runs one update per card outside any transaction, reusing the same ContentValues for every
     * row.
     */
    private void set(List<Card> cards, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        for (Card c : cards) {
            db().update(TABLE, v, "userid=? AND cardid=?", new String[]{c.userID, c.cardID});
        }
    }
}
