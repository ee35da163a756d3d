/*
 * Passes the card detail screen's name and share-text requests straight on to StringUtils, with
 * the same card and source.
 */
package com.pellezo.card.tool;

import android.content.Context;

import com.pellezo.card.entity.CardInfo;

/** Card texts for the card detail screen. */
public final class CardTextUtils {

    private CardTextUtils() {
    }

    public static String getCardName(CardInfo card) {
        return StringUtils.getDisplayName(card);
    }

    public static String buildShareText(Context context, CardInfo card, int source) {
        return StringUtils.buildCardText(context, card, source);
    }
}
