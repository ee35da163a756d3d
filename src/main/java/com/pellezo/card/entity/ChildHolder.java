package com.pellezo.card.entity;

import android.widget.CheckBox;

/** The views of one child row of the merge screen. */
public class ChildHolder {
    public CheckBox checkbox;
}
