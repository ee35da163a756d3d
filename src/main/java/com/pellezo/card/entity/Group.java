package com.pellezo.card.entity;

/** A card group of table _pellezo_group. */
public class Group {
    public String groupid = "";
    public String groupname = "";
    public String cardnum = "0";

    public String getGroupID() { return groupid; }
    public String getGroupName() { return groupname; }
}
