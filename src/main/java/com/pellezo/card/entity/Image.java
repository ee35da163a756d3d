package com.pellezo.card.entity;

/** A card picture taken or picked, to be uploaded for recognition: a row of _pellezo_image. */
public class Image {
    public String imageID = "";
    public String userID = "";
    public String imagePath = "";
    public String imageSmallPath = "";
    public String dateline = "";
    public String groupId = "";
    public String invite = "";
    public String isupload = "";
    /** "0" until the picture is recognised, "2" when recognition failed. */
    public String issuccess = "0";
    public String save = "";

    public void setImageID(String imageID) { this.imageID = imageID; }
    public void setUserID(String userID) { this.userID = userID; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setImageSmallPath(String imageSmallPath) { this.imageSmallPath = imageSmallPath; }
    public void setDateline(String dateline) { this.dateline = dateline; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setInvite(String invite) { this.invite = invite; }
    public void setIsupload(String isupload) { this.isupload = isupload; }
    public void setSave(String save) { this.save = save; }
}
