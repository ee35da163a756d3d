package com.pellezo.card.entity;

/** A person the server recommends, as its JSON gives him (Gson names). */
public class RecommendCard {
    /** getMessage_type: a recommendation row of the message list. */
    public static final int MESSAGE_TYPE = 2;

    private String userId;
    private String cardId;
    private String name;
    private String company;
    private String title;
    private String headUrl;
    private String[] email;
    private String[] mobile;
    /** 1 when an exchange request was already sent. */
    private int reqStatus;
    private transient boolean adding;

    public int getMessage_type() { return MESSAGE_TYPE; }
    public String getUserId() { return userId; }
    public String getCardId() { return cardId; }
    public String getName() { return name; }
    public String getCompany() { return company; }
    public String getTitle() { return title; }
    public String getHeadUrl() { return headUrl; }
    public String[] getEmail() { return email; }
    public String[] getMobile() { return mobile; }
    public int getReqStatus() { return reqStatus; }
    public void setReqStatus(int reqStatus) { this.reqStatus = reqStatus; }
    public boolean isAdding() { return adding; }
    public void setAdding(boolean adding) { this.adding = adding; }
}
