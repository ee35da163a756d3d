/*
 * Holds one card as public fields; the stored ones double as _pellezo_card columns through
 * DaoBase's reflection and as server JSON keys through json2Card, which matches names without
 * regard to case. The sync field gathers pending-change bits through the do* methods, with
 * deletion replacing the other bits, while flag bits only accumulate. The name, phone and e-mail
 * helpers merge several fields and split each on "@@@" so callers get single values.
 */
package com.pellezo.card.entity;

import android.text.TextUtils;

import com.pellezo.card.tool.CommonUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One card row of table _pellezo_card as the newer screens use it. Field names are the column
 * names and the server's card JSON keys (matched without case); multi-values are "@@@"-joined.
 */
public class Card implements Serializable {
    /**
     * sync: what the next sync sends for this card, as bits (the same column CardInfo reads):
     * new here, edited, merged from others, exchanged; 4 alone means deleted.
     */
    public static final int SYNC_NONE = 0;
    public static final int SYNC_NEW = 1;
    public static final int SYNC_UPDATE = 2;
    public static final int SYNC_DELETE = 4;
    public static final int SYNC_MERGE = 16;
    public static final int SYNC_SWAP = 32;
    /** flag bits: the change still has to be uploaded, and what kind it is. */
    public static final int FLAG_UPLOAD_FAIL = 1;
    public static final int FLAG_DELETE = 2;
    public static final int FLAG_MERGE = 4;

    /** Counters of the last card download (failed / new cards), reset on logout. */
    public static int faileNumber;
    public static int newNumeber;

    public String cardID = "";
    public String localCardId = "";
    public String userID = "";
    /**
     * -1 means no registered owner; NewPeopleController's card query skips rows whose targetid is
     * '-1', so a card left at this default is never matched to an app user.
     */
    public String targetId = "-1";
    public String name = "";
    public String firstName = "";
    public String lastName = "";
    public String enFirstName = "";
    public String enMiddleName = "";
    public String enLastName = "";
    public String enName = "";
    public String nameindex = "";
    public String companyIndex = "";
    public String company = "";
    public String position = "";
    public String dep = "";
    public String relatedCompany = "";
    public String industry = "";
    public String address = "";
    public String mobile = "";
    public String phoneCompany = "";
    public String phoneHome = "";
    public String phoneIphone = "";
    public String phoneOther = "";
    public String fax = "";
    public String email = "";
    public String emailWork = "";
    public String emailPrivate = "";
    public String emailOther = "";
    public String im = "";
    public String qq = "";
    public String weixin = "";
    public String sinaBlog = "";
    public String webSite = "";
    public String school = "";
    public String birthday = "";
    public String signature = "";
    public String sns = "";
    public String remark = "";
    public String other = "";
    /**
     * Kept as the text "false" or "true" rather than a boolean, so DaoBase stores it exactly as
     * written.
     */
    public String store = "false";
    public String reqStatus = "0";
    public String groupID = "";
    public String groupName = "";
    public String dateLine = "";
    public String lastupdate = "";
    public String picUrl = "";
    public String backPicUrl = "";
    public String photoRemotePath = "";
    public String middleResult = "";
    public String isupload = "";
    public String issuccess = "";
    public String isnew = "0";
    public String is_add = "0";
    public String isHasNews = "0";
    public String cardType = "0";
    public String sourceType = "";
    public String localSourceType = "";
    public String contactRawId = "";
    /**
     * 1 while the card is still to be written to the phone's contacts (a new card), 0 once saved
     * or matched there (column is_save_contact).
     */
    public int is_save_contact = 1;
    public String startTime = "";
    /**
     * These primitives are stored too: DaoBase writes them as decimal text, and json2Card reads
     * them with optInt or optLong.
     */
    public int start;
    public int sync;
    public int flag;
    public int fCardsCount;
    public long timeStamp;
    public boolean companyType;
    /** the server has a newer version of the card */
    public boolean isUpdate;
    /**
     * isEdit and sameCards are transient, so they are left out of the card columns, out of
     * json2Card and out of Java serialization.
     */
    public transient boolean isEdit;
    public transient HashSet<Card> sameCards;

    /** Builds a card of user {@code userId} from the server's card JSON. */
    public static Card json2Card(JSONObject json, String userId) {
        Card card = new Card();
        for (Field f : Card.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Static and transient fields get no key and are skipped; every other field is looked
            // up without regard to case, e.g. a JSON key "CardId" fills cardID.
            String key = Modifier.isStatic(m) || Modifier.isTransient(m) ? null : keyOf(json, f.getName());
            // A field missing from the JSON keeps its initial value, such as targetId "-1".
            if (key == null) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == String.class) {
                    // The opt* readers convert what they can; e.g. a JSON "sync":"3" given as a
                    // string still sets sync to 3.
                    f.set(card, json.optString(key));
                } else if (t == int.class) {
                    f.setInt(card, json.optInt(key));
                } else if (t == long.class) {
                    f.setLong(card, json.optLong(key));
                } else if (t == boolean.class) {
                    f.setBoolean(card, json.optBoolean(key));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set last, so the given user id wins over any userID key in the JSON.
        card.userID = userId;
        return card;
    }

    /** The JSON key equal to {@code name} without case, or null if there is none. */
    private static String keyOf(JSONObject json, String name) {
        // An exact match comes first; otherwise the first key equal without regard to case, in the
        // JSON's key order.
        if (json.has(name)) {
            return name;
        }
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    /** A downloaded card (the sync's form): like json2Card, a new card unless the JSON says otherwise. */
    public static Card obtainCardFromJSONObject(JSONObject json, String userId) {
        Card card = json2Card(json, userId);
        // The field defaults to "0"; a downloaded card whose JSON has no isnew key is marked new.
        if (!json.has("isnew")) {
            card.isnew = "1";
        }
        return card;
    }

    private void mark(int bit) {
        // A pending delete (exactly 4) is dropped before the new bit is added, and other bits
        // accumulate; e.g. sync 4 then doUpdate gives 2, sync 1 then doUpdate gives 3, and sync 3
        // then doMerge gives 19.
        sync = (sync == SYNC_DELETE ? 0 : sync) | bit;
    }

    public void doNew() {
        mark(SYNC_NEW);
    }

    public void doUpdate() {
        mark(SYNC_UPDATE);
    }

    public void doMerge() {
        mark(SYNC_MERGE);
    }

    public void doDelete() {
        // Replaces every other bit, so a card edited and then deleted ends with sync 4 alone.
        sync = SYNC_DELETE;
    }

    public void doSwapCard() {
        mark(SYNC_SWAP);
    }

    public void doUpLoadFailFlag() {
        // Flag bits are only ever set here, never cleared; e.g. doUpLoadFailFlag then doMergeFlag
        // leaves flag at 5.
        flag |= FLAG_UPLOAD_FAIL;
    }

    public void doDeleteFlag() {
        flag |= FLAG_DELETE;
    }

    public void doMergeFlag() {
        flag |= FLAG_MERGE;
    }

    /** The card came from the server (not only stored locally). */
    public boolean isAsyData() {
        // Both an empty id and "-1" count as an id the server never assigned.
        return !TextUtils.isEmpty(cardID) && !"-1".equals(cardID);
    }

    public boolean isUpdate() {
        // Stored as column isupdate, written as "1" or "0" by DaoBase.values and read back by
        // fill.
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    /** My card counts as filled in once it has a name and a phone or an email. */
    public boolean isPerfectPersonalInformation() {
        // Any name counts, because getAllName falls back to the English name and then the name
        // column; e.g. a card with only enName "Li" and an email passes.
        return !TextUtils.isEmpty(getAllName())
                && (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(email));
    }

    public String getCHName() {
        // Last name comes before first name with no space, and nulls read as empty; e.g. lastName
        // "Wang" and firstName "Fang" give "WangFang".
        return (lastName == null ? "" : lastName) + (firstName == null ? "" : firstName);
    }

    public String getENName() {
        StringBuilder sb = new StringBuilder();
        // Non-empty parts are joined by single spaces, e.g. "John", "" and "Smith" give "John
        // Smith"; enName is used only when all three parts are empty.
        for (String s : new String[]{enFirstName, enMiddleName, enLastName}) {
            if (!TextUtils.isEmpty(s)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(s);
            }
        }
        return sb.length() > 0 ? sb.toString() : (enName == null ? "" : enName);
    }

    /** The Chinese name, else the English one, else the name column. */
    public String getAllName() {
        String ch = getCHName();
        if (!TextUtils.isEmpty(ch)) {
            return ch;
        }
        String en = getENName();
        return !TextUtils.isEmpty(en) ? en : (name == null ? "" : name);
    }

    /** Every e-mail of the card. */
    public List<String> getAllEmail() {
        // The order is email, emailWork, emailPrivate, then emailOther, each one broken up by
        // split().
        return split(email, emailWork, emailPrivate, emailOther);
    }

    /** Every mobile number of the card (those that take an SMS), without blanks. */
    public List<String> getAllRightPhoneNum() {
        List<String> numbers = new ArrayList<String>();
        // Candidates come in the order mobile, phoneIphone, phoneCompany, phoneHome, phoneOther;
        // only values that CommonUtils.isMobile accepts are kept, and their spaces are removed
        // after that check.
        for (String n : split(mobile, phoneIphone, phoneCompany, phoneHome, phoneOther)) {
            if (CommonUtils.isMobile(n)) {
                numbers.add(n.replace(" ", ""));
            }
        }
        return numbers;
    }

    private static List<String> split(String... parts) {
        List<String> values = new ArrayList<String>();
        for (String p : parts) {
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            for (String one : p.split("@@@")) {
                if (!TextUtils.isEmpty(one.trim())) {
                    values.add(one.trim());
                }
            }
        }
        return values;
    }

    /** The card picture: the front image, else the back one. */
    public String getCardImageUrl() {
        // An empty picUrl falls back to backPicUrl, which may itself be empty.
        return !TextUtils.isEmpty(picUrl) ? picUrl : backPicUrl;
    }

    /**
     * getCardID and getCardid are two spellings of the same read of cardID.
     */
    public String getCardID() { return cardID; }
    public String getCardid() { return cardID; }
    public void setCardID(String cardID) { this.cardID = cardID; }
    public String getLocalCardId() { return localCardId; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getTargetId() { return targetId; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEnFirstName() { return enFirstName; }
    public String getEnMiddleName() { return enMiddleName; }
    public String getEnLastName() { return enLastName; }
    public String getEnName() { return enName; }
    public void setEnName(String enName) { this.enName = enName; }
    public String getNameindex() { return nameindex; }
    public String getCompanyIndex() { return companyIndex; }
    public String getCompany() { return company; }
    public boolean getCompanyType() { return companyType; }
    public String getPosition() { return position; }
    public String getDep() { return dep; }
    public String getRelatedCompany() { return relatedCompany; }
    public String getIndustry() { return industry; }
    public String getAddress() { return address; }
    public String getMobile() { return mobile; }
    public String getPhoneCompany() { return phoneCompany; }
    public String getPhoneHome() { return phoneHome; }
    public String getPhoneIphone() { return phoneIphone; }
    public String getPhoneOther() { return phoneOther; }
    public String getFax() { return fax; }
    public String getEmail() { return email; }
    public String getEmailWork() { return emailWork; }
    public String getEmailPrivate() { return emailPrivate; }
    public String getEmailOther() { return emailOther; }
    public String getIm() { return im; }
    public String getQq() { return qq; }
    public String getWeixin() { return weixin; }
    public String getSinaBlog() { return sinaBlog; }
    public String getWebSite() { return webSite; }
    public String getSchool() { return school; }
    public String getBirthday() { return birthday; }
    public String getSignature() { return signature; }
    public String getRemark() { return remark; }
    public String getStore() { return store; }
    public void setStore(String store) { this.store = store; }
    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getDateLine() { return dateLine; }
    public void setDateLine(String dateLine) { this.dateLine = dateLine; }
    public void setLastupdate(String lastupdate) { this.lastupdate = lastupdate; }
    public String getPhotoRemotePath() { return photoRemotePath; }
    public void setPhotoRemotePath(String photoRemotePath) { this.photoRemotePath = photoRemotePath; }
    public void setMiddleResult(String middleResult) { this.middleResult = middleResult; }
    public void setIsupload(String isupload) { this.isupload = isupload; }
    public void setIssuccess(String issuccess) { this.issuccess = issuccess; }
    public String getIsnew() { return isnew; }
    public void setIsnew(String isnew) { this.isnew = isnew; }
    public String getIsHasNews() { return isHasNews; }
    public String getCardType() { return cardType; }
    /**
     * setCardType and setCardtype both write cardType.
     */
    public void setCardType(String cardType) { this.cardType = cardType; }
    public void setCardtype(String cardType) { this.cardType = cardType; }
    public String getSourceType() { return sourceType; }
    public String getLocalSourceType() { return localSourceType; }
    public int getIsSaveContact() { return is_save_contact; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public int getfCardsCount() { return fCardsCount; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
}
