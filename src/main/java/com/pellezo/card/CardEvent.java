package com.pellezo.card;

import com.pellezo.card.event.AppEvent;

/** A card was changed locally; {@link #type} says what changed. */
public class CardEvent extends AppEvent {

    /** A card in the holder changed. */
    public static final int CARD_CHANGED = 1;
    /** The own card's data changed. */
    public static final int MY_CARD_CHANGED = 2;
    /** The own card's photo changed. */
    public static final int PHOTO_CHANGED = 3;

    public final int type;

    public CardEvent(int type) {
        this.type = type;
    }
}
