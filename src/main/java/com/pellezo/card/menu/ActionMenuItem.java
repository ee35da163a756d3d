package com.pellezo.card.menu;

/** One entry of an {@link ActionMenu}. */
public class ActionMenuItem {

    public final int id;
    public final CharSequence title;

    public ActionMenuItem(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }
}
