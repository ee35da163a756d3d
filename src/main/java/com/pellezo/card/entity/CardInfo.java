/*
 * Holds one card's columns as strings, plus an int sync word that records which local changes
 * still need sending to the server. doNew, doUpdate and doPhotochange set bits in sync. Each first
 * turns the deleted value 4 back into 0, so a deleted card that is edited again counts as live.
 * clean empties the editable fields for reuse, while allClean returns every instance field to the
 * constructor defaults.
 */
package com.pellezo.card.entity;

import java.io.Serializable;

/**
 * One card row of table _pellezo_card as the older screens use it. Field names are the
 * column names (matched without case by DaoBase).
 */
public class CardInfo implements Serializable {
    /** sync bit: the card is new here and not on the server yet. */
    public static final int SYNC_NEW = 1;
    /** sync bit: the card was edited locally. */
    public static final int SYNC_EDIT = 2;
    /** sync bit: the photo was changed locally. */
    public static final int SYNC_PHOTO = 8;
    /** sync value of a deleted card (lists read sync!='4'). */
    public static final int SYNC_DELETED = 4;

    public String cardID = "";
    public String userID = "";
    /**
     * targetId starts at "-1", not "", and allClean restores that "-1".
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
    public String company = "";
    public String chCompany = "";
    public String position = "";
    public String dep = "";
    public String relatedCompany = "";
    public String industry = "";
    public String address = "";
    public String mobile = "";
    public String phoneCompany = "";
    public String phoneHome = "";
    public String fax = "";
    public String email = "";
    public String im = "";
    public String sinaBlog = "";
    public String webSite = "";
    public String school = "";
    public String birthday = "";
    public String signature = "";
    public String sns = "";
    public String remark = "";
    /**
     * store, reqStatus, isnew and cardType keep their state as strings with non-empty defaults
     * ("false", "0"); allClean puts these defaults back rather than blanking them.
     */
    public String store = "false";
    public String reqStatus = "0";
    public String groupID = "";
    public String groupName = "";
    public String dateLine = "";
    public String lastupdate = "";
    public String imageID = "";
    public String imagePath = "";
    public String imageSmallPath = "";
    public String picUrl = "";
    public String backPicUrl = "";
    public String photoLocalPath = "";
    public String photoRemotePath = "";
    public String middleResult = "";
    public String isupload = "";
    public String issuccess = "";
    public String isnew = "0";
    /**
     * cardType "1" marks the user's own card, since Contact.queryMyCardId selects cardtype='1'.
     */
    public String cardType = "0";
    public String collected = "";
    public String contactRawId = "";
    public String verifyTime = "";
    /** the server has a newer version of the card */
    public boolean isUpdate;
    /**
     * sync is a bit set of SYNC_NEW, SYNC_EDIT and SYNC_PHOTO, except that the exact value
     * SYNC_DELETED means deleted.
     */
    public int sync;
    /**
     * fCardsCount and the two contact counts are only read through getters; nothing in this class
     * sets them.
     */
    public int fCardsCount;
    public int fContactCount;
    public int fContactedCount;

    public String getCardID() {
        return cardID;
    }

    /**
     * Reads the same field as getCardID under a lower-case spelling; getTargetid and setTargetid
     * follow the same pattern for targetId.
     */
    public String getCardid() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetid() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetid(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getReqStatus() {
        return reqStatus;
    }

    public void setReqStatus(String reqStatus) {
        this.reqStatus = reqStatus;
    }

    public String getDateLine() {
        return dateLine;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPhotoLocalPath(String photoLocalPath) {
        this.photoLocalPath = photoLocalPath;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDateLine(String dateLine) {
        this.dateLine = dateLine;
    }

    public void setMiddleResult(String middleResult) {
        this.middleResult = middleResult;
    }

    /**
     * setCardtype and setCardType both write cardType.
     */
    public void setCardtype(String cardType) {
        this.cardType = cardType;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public String getPhotoLocalPath() {
        return photoLocalPath;
    }

    public String getPhotoRemotePath() {
        return photoRemotePath;
    }

    public void setPhotoRemotePath(String photoRemotePath) {
        this.photoRemotePath = photoRemotePath;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public void setIssuccess(String issuccess) {
        this.issuccess = issuccess;
    }

    public void setIsupload(String isupload) {
        this.isupload = isupload;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getSync() {
        return sync;
    }

    public int getfCardsCount() {
        return fCardsCount;
    }

    public int getfContactCount() {
        return fContactCount;
    }

    public int getfContactedCount() {
        return fContactedCount;
    }

    /**
     * A card counts as deleted only when sync equals 4 exactly. A value such as 5 (4 with
     * SYNC_NEW) reads as not deleted here.
     */
    public boolean isDeleted() {
        return sync == SYNC_DELETED;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    public void doNew() {
        // Worked example: sync 4 becomes 0|1 = 1, and sync 2 becomes 2|1 = 3, keeping the edit
        // bit. Clearing 4 first stops the deleted value from surviving as a bit.
        sync = (sync == SYNC_DELETED ? 0 : sync) | SYNC_NEW;
    }

    public void doUpdate() {
        // Same rule with SYNC_EDIT: 4 becomes 2, 1 becomes 3, and 8 becomes 10.
        sync = (sync == SYNC_DELETED ? 0 : sync) | SYNC_EDIT;
    }

    public boolean isPhoto_Changed() {
        // The deleted value wins: sync 4 answers false, while sync 10 (8|2) answers true.
        return sync != SYNC_DELETED && (sync & SYNC_PHOTO) == SYNC_PHOTO;
    }

    /** Marks the photo as changed so the sync sends it. */
    public void doPhotochange() {
        // The same reset as doNew and doUpdate, written as two steps: 4 becomes 0, then 8.
        if (sync == SYNC_DELETED) {
            sync = 0;
        }
        sync |= SYNC_PHOTO;
    }

    /** Empties the fields the card editor fills, keeping ids, group and state. */
    public void clean() {
        // Leaves cardID, userID, targetId, signature, sns, the photo and image paths, sync, the
        // counts and the other state fields as they are.
        name = firstName = lastName = enFirstName = enMiddleName = enLastName = enName = "";
        company = position = dep = relatedCompany = industry = address = "";
        mobile = phoneCompany = phoneHome = fax = email = im = sinaBlog = webSite = "";
        school = birthday = remark = "";
    }

    /** Resets every field to its empty value. */
    public void allClean() {
        // A fresh instance supplies the defaults, so targetId returns to "-1", store to "false",
        // isnew and cardType to "0", the ints to 0 and isUpdate to false.
        CardInfo empty = new CardInfo();
        for (java.lang.reflect.Field f : CardInfo.class.getDeclaredFields()) {
            // Static fields are skipped because the SYNC_ constants are final, and setting them
            // would fail.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                // The fields are public, so no access change is needed; sharing the default
                // strings is harmless because strings are immutable.
                f.set(this, f.get(empty));
            } catch (IllegalAccessException e) {
                // IllegalAccessException is a checked exception; it is rethrown unchecked so
                // callers need no handler.
                throw new IllegalStateException(e);
            }
        }
    }
}
