package com.pellezo.card.entity;

/** One row of a card's detail list: a labelled value with its icon and what tapping it does. */
public class CardEntry {
    public String group;
    public String label;
    public String value;
    public String category;
    public String data;
    /** the field of the card the row shows (phone 1, e-mail 2, address 3, ...). */
    public int kind;
    public int type;
    public int propertyId;
    public int inputType;
    public int iconRes;
    public int iconResId;
    public int clickable;
    public int actionFlag;
    public int state;
}
