/*
 * Carries one server notice and turns it into ContentValues for a _pellezo_message row. toValues
 * adds the owning user id, which the notice itself lacks, and maps Content and the counts to their
 * lower-case columns. isRecommend groups reason codes 1, 2 and 4 through Contact's constants, so
 * the two classes share one set of type codes.
 */
package com.pellezo.card.entity;

import android.content.ContentValues;

import com.pellezo.card.tool.DebugLog;

/** One notice as the server sends it; stored as a row of _pellezo_message. */
public class JwMessage {
    /**
     * Swap-card notices use code 15, beyond Contact's codes 1 to 14.
     */
    public static final String TYPE_SWAP_CARD = "15";

    public String msg_id;
    public String type;
    public String Content;
    public String sourceId;
    public String sourceName;
    public String sourceCompany;
    public String sourceTitle;
    public String sourcePhoto;
    public String distance;
    public String cardId;
    public String dateline;
    public String isread;
    public String colleague;
    public String totalCount;
    public String contactCount;
    public String contactedCount;

    /** Recommendation notices: people the user may know. */
    public static boolean isRecommend(String type) {
        return Contact.TYPE_RECOMMEND.equals(type) || Contact.TYPE_IN_CONTACTS.equals(type)
                || Contact.TYPE_HAS_YOUR_CARD.equals(type);
    }

    public ContentValues toValues(String userId) {
        ContentValues v = new ContentValues();
        // Null fields are stored as SQL NULL, which Contact.get later reads back as "".
        v.put("userid", userId);
        v.put("messageid", msg_id);
        v.put("type", type);
        v.put("content", Content);
        v.put("sourceid", sourceId);
        v.put("sourcename", sourceName);
        v.put("sourcecompany", sourceCompany);
        v.put("sourcetitle", sourceTitle);
        v.put("sourcephoto", sourcePhoto);
        v.put("distance", distance);
        v.put("cardid", cardId);
        v.put("dateline", dateline);
        v.put("isread", isread);
        v.put("colleague", colleague);
        v.put("totalcount", totalCount);
        v.put("contactcount", contactCount);
        v.put("contactedcount", contactedCount);
        return v;
    }

    public void printMsg() {
        DebugLog.logd("JwMessage", "id=" + msg_id + " type=" + type + " from=" + sourceId
                + " " + sourceName + " card=" + cardId + " read=" + isread);
    }
}
