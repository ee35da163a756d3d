package com.pellezo.card.entity;

/** A group of the group screen, with how many of the user's cards are in it. */
public class GroupInfo {
    public String id = "";
    public String name = "";
    public int count;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getCount() { return count; }
}
