/*
 * Keeps one access-log row per user and card. record first updates, then checks whether a row
 * exists, and inserts a new row only when none does.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;

import com.pellezo.card.dao.JwProvider;

/** The log of the cards the user opens (table _pellezo_card_access_log). */
public class CardHistory {

    /** Counts one more visit of the card, stamping its time. */
    public static void record(Context ctx, String userId, String cardId) {
        // The update supplies no columns of its own, so any change to an existing row is made by
        // the provider for this URI.
        ctx.getContentResolver().update(JwProvider.CARD_ACCESS_LOG_URI, new ContentValues(),
                "userid=? AND cardid=?", new String[]{userId, cardId});
        android.database.Cursor c = ctx.getContentResolver().query(JwProvider.CARD_ACCESS_LOG_URI,
                new String[]{"_id"}, "userid=? AND cardid=?", new String[]{userId, cardId}, null);
        // A null cursor counts as not logged, so a failed query leads to an insert.
        boolean logged = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        if (!logged) {
            ContentValues v = new ContentValues();
            v.put("userid", userId);
            v.put("cardid", cardId);
            // The new row starts with count 1 and the current time in milliseconds since the
            // epoch.
            v.put("access_time", System.currentTimeMillis());
            v.put("access_count", 1);
            ctx.getContentResolver().insert(JwProvider.CARD_ACCESS_LOG_URI, v);
        }
    }
}
