package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.MediaType;
import com.pellezo.card.thread.FindSameCardThread;
import com.yn.framework.data.UserSharePreferences;

/**
 * The app's own chat notes to the user (target "0"): how many cards are not in the phone's
 * contacts yet, how many duplicate cards were found. One note of each kind, replaced when it changes.
 */
public class ChatMessages {
    public static final String SYSTEM_TARGET = "0";

    private static void replace(Context ctx, MediaType type, String content) {
        String userId = UserSharePreferences.getId();
        String media = String.valueOf(type.ordinal());
        ctx.getContentResolver().delete(JwProvider.CHAT_MESSAGE_CONTENT_URI,
                "userid=? AND targetid=? AND mediatype=?",
                new String[]{userId, SYSTEM_TARGET, media});
        ContentValues v = new ContentValues();
        v.put("userid", userId);
        v.put("targetid", SYSTEM_TARGET);
        v.put("mediatype", media);
        v.put("content", content);
        v.put("isread", "0");
        v.put("dateline", String.valueOf(System.currentTimeMillis()));
        ctx.getContentResolver().insert(JwProvider.CHAT_MESSAGE_CONTENT_URI, v);
    }

    private static String current(Context ctx, MediaType type) {
        Cursor c = ctx.getContentResolver().query(JwProvider.CHAT_MESSAGE_CONTENT_URI,
                new String[]{"content"}, "userid=? AND targetid=? AND mediatype=?",
                new String[]{UserSharePreferences.getId(), SYSTEM_TARGET,
                        String.valueOf(type.ordinal())}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Notes that {@code count} cards are not saved in the phone's contacts (none when 0). */
    public static void insertUnsaveCard(Context ctx, int count) {
        if (count <= 0) {
            ctx.getContentResolver().delete(JwProvider.CHAT_MESSAGE_CONTENT_URI,
                    "userid=? AND targetid=? AND mediatype=?",
                    new String[]{UserSharePreferences.getId(), SYSTEM_TARGET,
                            String.valueOf(MediaType.MEDIA_UNSAVE_CARD.ordinal())});
            return;
        }
        replace(ctx, MediaType.MEDIA_UNSAVE_CARD, String.valueOf(count));
    }

    /** Notes how many groups of duplicate cards were found. */
    public static void insertSameCard(Context ctx) {
        int count = FindSameCardThread.getSameCount();
        if (count > 0) {
            replace(ctx, MediaType.MEDIA_SAME_CARD, String.valueOf(count));
        }
    }

    /** Notes the duplicate count again when it differs from the noted one; true if it did. */
    public static boolean needInsertSameCard(Context ctx) {
        int count = FindSameCardThread.getSameCount();
        String noted = current(ctx, MediaType.MEDIA_SAME_CARD);
        if (count > 0 && !String.valueOf(count).equals(noted)) {
            replace(ctx, MediaType.MEDIA_SAME_CARD, String.valueOf(count));
            return true;
        }
        return false;
    }
}
