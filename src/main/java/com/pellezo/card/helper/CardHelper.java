package com.pellezo.card.helper;

import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.search.SearchIndex;

/** Steps a card takes before it is stored. */
public class CardHelper {

    /** Sets the card's sort key from its name, as the holder lists order by it. */
    public static void prepare(CardInfo card) {
        card.nameindex = SearchIndex.key(card.getName());
    }
}
