/*
 * Holds one picture's upload and recognition state as plain strings that setters fill before
 * storage and getters read back as the state codes. Every field starts non-null, and the state
 * fields start at "0".
 */
package com.pellezo.card.entity;

/**
 * A card picture waiting for upload and recognition: a row of table _pellezo_image.
 * Field names are the column names. isupload: "4" waiting offline, "0" waiting, "1" uploaded,
 * "2" upload failed; issuccess/recognizestate: "0" recognising, "1" recognised, "2" failed.
 */
public class CardImageTask {
    public String imageId = "";
    public String userId = "";
    public String cardId = "";
    public String imagePath = "";
    public String originalPath = "";
    public String url = "";
    public String type = "";
    public String isBack = "0";
    /**
     * The default "0" is the plain waiting state. setUploadState writes any code given, such as
     * "4" for offline or "2" for a failed upload.
     */
    public String isupload = "0";
    public String issuccess = "0";
    public String recognizeState = "0";
    public String uploadResult = "0";
    public String dateline = "";

    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
    /**
     * setCreateTime writes the dateline column; there is no separate time field.
     */
    public void setCreateTime(String time) { this.dateline = time; }
    public String getUrl() { return url; }
    public void setType(String type) { this.type = type; }
    public String getIsBack() { return isBack; }
    /**
     * getUploadState and setUploadState read and write the isupload column under another name.
     */
    public String getUploadState() { return isupload; }
    public void setUploadState(String state) { this.isupload = state; }
    /**
     * issuccess and recognizeState use the same codes but are separate fields; getSuccessState
     * reads only issuccess, and getRecognizeState reads only recognizeState.
     */
    public String getSuccessState() { return issuccess; }
    public String getRecognizeState() { return recognizeState; }
    public String getUploadResult() { return uploadResult; }
}
