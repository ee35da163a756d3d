package com.pellezo.card.entity.dao;

import android.content.Context;

import com.pellezo.card.dao.JwProvider;

/** Chat messages of table _pellezo_chatmessage. */
public class ChatMessageStore {

    public static int delete(Context ctx, String selection, String[] selectionArgs) {
        return ctx.getContentResolver().delete(JwProvider.CHAT_MESSAGE_CONTENT_URI, selection,
                selectionArgs);
    }
}
