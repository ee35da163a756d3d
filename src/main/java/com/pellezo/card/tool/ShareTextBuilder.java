package com.pellezo.card.tool;

import android.content.Context;

import com.pellezo.card.entity.CardInfo;

/** The text my card is shared with by SMS or e-mail. */
public final class ShareTextBuilder {

    private ShareTextBuilder() {
    }

    public static String build(Context context, CardInfo card, int source) {
        return StringUtils.buildCardText(context, card, source);
    }
}
