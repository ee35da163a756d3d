/*
 * Reads, updates and deletes notice rows through the content resolver at JwProvider's message URI,
 * and turns each queried row into a Contact through Contact.fromCursor. addTouristCard instead
 * writes its row straight into the _pellezo_message table through DaoBase's writable database
 * rather than through the resolver. Each method is a separate static call with no shared state.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/** The notices of table _pellezo_message as Contact entities. */
public class ContactTable {

    public static List<Contact> query(Context ctx, String[] projection, String selection,
                                      String[] selectionArgs) {
        List<Contact> list = new ArrayList<Contact>();
        // A null sort order leaves the row order to the provider's default.
        Cursor c = ctx.getContentResolver().query(JwProvider.MESSAGE_CONTENT_URI, projection,
                selection, selectionArgs, null);
        // A null cursor gives an empty list rather than null.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(Contact.fromCursor(c));
                }
            } finally {
                // Closing in finally frees the cursor even when Contact.fromCursor throws partway
                // through.
                c.close();
            }
        }
        return list;
    }

    public static int update(Context ctx, ContentValues values, String selection,
                             String[] selectionArgs) {
        return ctx.getContentResolver().update(JwProvider.MESSAGE_CONTENT_URI, values, selection,
                selectionArgs);
    }

    public static int delete(Context ctx, String selection, String[] selectionArgs) {
        return ctx.getContentResolver().delete(JwProvider.MESSAGE_CONTENT_URI, selection,
                selectionArgs);
    }

    /**
     * Gives a guest user (device id {@code deviceId}) the welcome notice of the app's secretary
     * {@code adminId}, whose card he then sees among his notices.
     */
    public static void addTouristCard(String deviceId, String userId, String adminId) {
        ContentValues v = new ContentValues();
        // The messageid column holds the device id here, not a server message id.
        v.put("messageid", deviceId);
        v.put("userid", userId);
        v.put("sourceid", adminId);
        v.put("type", Contact.TYPE_SECRETARY);
        v.put("isread", "0");
        v.put("dateline", String.valueOf(System.currentTimeMillis()));
        DaoBase.instance().getWritableDatabase().insert("_pellezo_message", null, v);
    }
}
