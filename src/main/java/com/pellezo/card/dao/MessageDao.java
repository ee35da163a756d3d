package com.pellezo.card.dao;

import android.database.Cursor;

import com.pellezo.card.entity.Contact;

/** Counts and targets of the user's chat messages and notices. */
public class MessageDao {

    private static String count(android.net.Uri uri, String selection, String[] args) {
        Cursor c = JwProvider.query(uri, new String[]{"_id"}, selection, args, null, null, null);
        try {
            return String.valueOf(c.getCount());
        } finally {
            c.close();
        }
    }

    /** Unread chat messages of the user, from one target when {@code targetId} is given. */
    public static String getUnreadMessageCount(String userId, String targetId) {
        if (targetId == null) {
            return count(JwProvider.CHAT_MESSAGE_CONTENT_URI, "userid=? AND isread='0'",
                    new String[]{userId});
        }
        return count(JwProvider.CHAT_MESSAGE_CONTENT_URI, "userid=? AND targetid=? AND isread='0'",
                new String[]{userId, targetId});
    }

    /** Unread notices of the user. */
    public static String getNoticeCount(String userId) {
        return count(JwProvider.MESSAGE_CONTENT_URI, "userid=? AND isread='0'",
                new String[]{userId});
    }

    /** Unread notices of the user, recommendations left out. */
    public static String getNoticeCountWithoutRecommend(String userId) {
        return count(JwProvider.MESSAGE_CONTENT_URI, "userid=? AND isread='0' AND type<>?",
                new String[]{userId, Contact.TYPE_RECOMMEND});
    }

    /** One row per chat target of the user: targetid, mediatype, groupid. */
    public static Cursor queryMessageTargets(String userId) {
        return JwProvider.query(JwProvider.CHAT_MESSAGE_CONTENT_URI,
                new String[]{"targetid", "mediatype", "groupid"}, "userid=?",
                new String[]{userId}, null, null, null);
    }
}
