/*
 * Carries one queued card photo as public string fields, which CardDao2.insert copies into the
 * columns of the image table. There, localPath fills both localpath and originalpath, and status
 * fills isupload.
 */
package com.pellezo.card.entity;

/** A card photo queued for cloud recognition from the card editor (a row of _pellezo_image). */
public class UploadRecord {
    /**
     * Every field starts as an empty string, so none is null unless a setter is given null. An
     * empty cardType is stored as type "0".
     */
    public String id = "";
    public String userId = "";
    public String localPath = "";
    public String imagePath = "";
    public String time = "";
    public String uploadFlag = "";
    /** "0" waiting, "4" waiting offline. */
    public String status = "";
    public String cardType = "";

    public void setId(String id) { this.id = id; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setTime(String time) { this.time = time; }
    public void setUploadFlag(String uploadFlag) { this.uploadFlag = uploadFlag; }
    public void setStatus(String status) { this.status = status; }
    public void setCardType(String cardType) { this.cardType = cardType; }
}
