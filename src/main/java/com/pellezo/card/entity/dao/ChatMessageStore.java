package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.JwProvider;

/** Chat messages of table _pellezo_chatmessage. */
public class ChatMessageStore {

    public static int delete(Context ctx, String selection, String[] selectionArgs) {
        return ctx.getContentResolver().delete(JwProvider.CHAT_MESSAGE_CONTENT_URI, selection,
                selectionArgs);
    }

    /** Stores a text of the user's chat with targetId: direction "1" sent (read), "0" received (unread). */
    public static void insert(Context ctx, String userId, String targetId, String content, String direction,
                              String dateline) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("targetid", targetId);
        values.put("mediatype", "0");
        values.put("content", content);
        values.put("isread", direction);
        values.put("direction", direction);
        values.put("dateline", dateline);
        ctx.getContentResolver().insert(JwProvider.CHAT_MESSAGE_CONTENT_URI, values);
    }

    /** Stores a text userId received from targetId, sent at dateline; the same text delivered again is dropped. */
    public static void receive(Context ctx, String userId, String targetId, String content, String dateline) {
        Cursor c = ctx.getContentResolver().query(JwProvider.CHAT_MESSAGE_CONTENT_URI, null,
                "userid=? AND targetid=? AND direction='0' AND dateline=? AND content=?",
                new String[]{userId, targetId, dateline, content}, null);
        boolean known = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        if (!known) {
            insert(ctx, userId, targetId, content, "0", dateline);
        }
    }
}
