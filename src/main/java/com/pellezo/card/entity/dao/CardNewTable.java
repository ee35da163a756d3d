package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.yn.framework.data.UserSharePreferences;

/** Cursors over the current user's cards of others, for saving them into the phone's contacts. */
public class CardNewTable {
    static final String OTHERS = "userid=? AND cardtype<>'1' AND sync!='4'";

    /** Cards not matched to a phone contact (no contactRawId, or -1). */
    public Cursor getNotSaveContactLocalCursor() {
        return JwProvider.query(JwProvider.CARD_CONTENT_URI, null, OTHERS
                        + " AND (contactrawid IS NULL OR contactrawid='' OR contactrawid='-1')",
                new String[]{UserSharePreferences.getId()}, null, null, "nameindex");
    }

    public Cursor returnAllCardCursor(Context ctx) {
        return ctx.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null, OTHERS,
                new String[]{UserSharePreferences.getId()}, null);
    }

    /**
     * Updates row i with values[i] where each column of {@code whereColumns} equals
     * whereValues[i][j], all in one transaction.
     */
    public void updateBatch(ContentValues[] values, String[] whereColumns, String[][] whereValues) {
        StringBuilder where = new StringBuilder();
        for (String c : whereColumns) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(c).append("=?");
        }
        SQLiteDatabase db = DaoBase.instance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                db.update("_pellezo_card", values[i], where.toString(), whereValues[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
