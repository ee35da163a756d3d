/*
 * Plain holder for one person row. Every field is a String with a getter and setter, and nothing
 * is checked or converted here. Callers fill and read it field by field, so statuses and ids stay
 * text.
 */
package com.pellezo.card.model.newpeople;

/**
 * A person of the "new people" lists: a phone contact (localId, tel) and, when registered, his
 * user (targetId). status: "0" add, "1" waiting, "2" added, "6" asks to add me.
 */
public class NewPeopleModel {
    private String id;
    private String localId;
    private String targetId;
    private String name;
    private String indexName;
    private String tel;
    /**
     * Kept as text, so code must compare it with "0", "1", "2" or "6" as strings, not numbers.
     */
    private String status;
    /**
     * Stored as given text. No parsing to a time happens in this class.
     */
    private String inviteTimestamp;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIndexName() { return indexName; }
    public void setIndexName(String indexName) { this.indexName = indexName; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getInviteTimestamp() { return inviteTimestamp; }
    public void setInviteTimestamp(String inviteTimestamp) { this.inviteTimestamp = inviteTimestamp; }
}
