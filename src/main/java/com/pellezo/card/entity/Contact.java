/*
 * Maps one notice row to plain strings. fromCursor reads each column by name through get, which
 * turns a missing or null column into "", and dateline falls back to "0" when empty. Type
 * constants 1 to 9 name notice reasons, and 10 to 14 name join sources. queryMyCardId is a
 * standalone lookup on the card table and uses no instance state.
 */
package com.pellezo.card.entity;

import android.database.Cursor;

import com.pellezo.card.dao.JwProvider;

import java.io.Serializable;

/**
 * One notice of table _pellezo_message (a person the user is told about: joined, recommended,
 * updated his card...). Not the phone-contacts helper com.pellezo.card.Contact.
 */
public class Contact implements Serializable {
    /** type: the reason of the notice (the server's "reason"). */
    public static final String TYPE_IN_CONTACTS = "1";
    public static final String TYPE_RECOMMEND = "2";
    public static final String TYPE_CARD_INFO = "3";
    public static final String TYPE_HAS_YOUR_CARD = "4";
    public static final String TYPE_SECRETARY = "5";
    public static final String TYPE_LAST = "6";
    public static final String TYPE_COLLECT = "7";
    public static final String TYPE_CARD_UPDATE = "8";
    public static final String TYPE_TEMP = "9";
    /** sourceType: how a person came to join. */
    public static final String TYPE_JOINED = "10";
    public static final String TYPE_JOINED_REGISTER = "11";
    public static final String TYPE_JOINED_INVITE = "12";
    public static final String TYPE_JOINED_SHARE = "13";
    public static final String TYPE_JOINED_RECRUIT = "14";

    /** getMessage_type: a notice row (a RecommendCard row is 2). */
    public static final int MESSAGE_TYPE = 1;

    public String msgId = "";
    public String userId = "";
    public String type = "";
    public String sourceId = "";
    public String sourceType = "";
    public String name = "";
    public String company = "";
    public String title = "";
    public String photo = "";
    public String cardId = "";
    public String text = "";
    public String time = "0";
    public String isRead = "0";
    public String friendCount = "";
    public String contactCount = "";
    public String contactedCount = "";

    /**
     * Always 1 for this class, whatever the row's type.
     */
    public int getMessage_type() {
        return MESSAGE_TYPE;
    }

    /** The id of the user's own card, "" when he has none. */
    public static String queryMyCardId(String userId) {
        // Selects cardid from the user's cards with cardtype '1' that are not deleted; sync '4' is
        // CardInfo.SYNC_DELETED.
        Cursor c = JwProvider.query(JwProvider.CARD_CONTENT_URI, new String[]{"cardid"},
                "userid=? AND cardtype='1' AND sync!='4'", new String[]{userId}, null, "1");
        try {
            // A row whose cardid is null also yields "". The cursor is closed in finally even when
            // reading throws.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    public static Contact fromCursor(Cursor c) {
        Contact m = new Contact();
        m.msgId = get(c, "messageid");
        m.userId = get(c, "userid");
        m.type = get(c, "type");
        m.sourceId = get(c, "sourceid");
        m.sourceType = get(c, "sourcetype");
        m.name = get(c, "sourcename");
        m.company = get(c, "sourcecompany");
        m.title = get(c, "sourcetitle");
        m.photo = get(c, "sourcephoto");
        m.cardId = get(c, "cardid");
        m.text = get(c, "content");
        // An absent, null or empty dateline becomes "0", which matches the field's own default.
        m.time = get(c, "dateline").length() == 0 ? "0" : get(c, "dateline");
        m.isRead = get(c, "isread");
        m.friendCount = get(c, "totalcount");
        m.contactCount = get(c, "contactcount");
        m.contactedCount = get(c, "contactedcount");
        return m;
    }

    private static String get(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the cursor lacks, so a projection missing some
        // columns still produces a Contact with "" in those fields.
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }
}
