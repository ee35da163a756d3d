package com.pellezo.card.entity.dao;

import android.content.Context;

import com.pellezo.card.dao.JwProvider;

/** Notices of table _pellezo_message by their server id. */
public class JwMessages {

    public static int deleteMessageById(Context ctx, String messageId) {
        return ctx.getContentResolver().delete(JwProvider.MESSAGE_CONTENT_URI, "messageid=?",
                new String[]{messageId});
    }
}
