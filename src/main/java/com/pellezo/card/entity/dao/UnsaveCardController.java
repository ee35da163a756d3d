package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.entity.Card;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.data.UserSharePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The list of cards found not saved in the phone's contacts at the last check, kept in table
 * _pellezo_unsave_card so the export screen opens on it without checking again.
 */
public class UnsaveCardController {
    static final String TABLE = "_pellezo_unsave_card";

    private final Context mContext;
    private Map<String, Card> mSelectMap = new HashMap<String, Card>();
    private CardExportListView mListView;

    public UnsaveCardController(Context context) {
        mContext = context;
    }

    private static SQLiteDatabase db() {
        return DaoBase.instance().getWritableDatabase();
    }

    public void setCardExportListView(CardExportListView listView) {
        mListView = listView;
    }

    /** Replaces the user's list with the cards of {@code cursor} (left at its start). */
    public void insertUnsaveCard(Cursor cursor) {
        String userId = UserSharePreferences.getId();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE, "userid=?", new String[]{userId});
            int cardId = cursor.getColumnIndex("cardid");
            for (int i = 0; cursor.moveToPosition(i); i++) {
                ContentValues v = new ContentValues();
                v.put("userid", userId);
                v.put("cardid", cursor.getString(cardId));
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        cursor.moveToPosition(-1);
    }

    /**
     * The cards of the list; with {@code select} they all become the selection, and the listener
     * hears "true" (everything selected).
     */
    public Cursor getAllUnsaveCard(boolean select, OnBackListener<String> listener) {
        String userId = UserSharePreferences.getId();
        Cursor c = db().rawQuery("SELECT c.* FROM _pellezo_card c JOIN " + TABLE
                + " u ON u.cardid = c.cardid AND u.userid = c.userid"
                + " WHERE c.userid=? AND c.sync!='4' ORDER BY c.nameindex", new String[]{userId});
        mSelectMap = new HashMap<String, Card>();
        if (select) {
            while (c.moveToNext()) {
                Card card = Cards.cursor2Card(c);
                mSelectMap.put(card.getCardID(), card);
            }
            c.moveToPosition(-1);
            if (listener != null) {
                listener.onBack(new String[]{"true"});
            }
        }
        return c;
    }

    public Map<String, Card> getSelectMap() {
        return mSelectMap;
    }

    /** Takes a card off the list once it is saved. */
    public void deleteUnsaveCardById(String cardId) {
        db().delete(TABLE, "userid=? AND cardid=?",
                new String[]{UserSharePreferences.getId(), cardId});
    }
}
