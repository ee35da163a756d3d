package com.pellezo.card.tool;

import com.pellezo.card.entity.Card;

/** Display values of a card in the card holder lists. */
public final class CardTool {

    private CardTool() {
    }

    /** The person's name on the card (Chinese, else English, else the name column), first value only. */
    public static String getPersonCardName(Card card) {
        return card == null ? "" : extractData(card.getAllName());
    }

    /** The first of an "@@@"-joined field, trimmed; "" for none. */
    public static String extractData(String data) {
        return StringUtils.clean(data);
    }
}
