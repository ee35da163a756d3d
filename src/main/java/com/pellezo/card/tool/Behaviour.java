package com.pellezo.card.tool;

import android.content.Context;

/** Records a user action (by its action id) with the analytics SDK. */
public final class Behaviour {

    private Behaviour() {
    }

    public static void addAction(String actionId, Context context) {
        Analytics.onEvent(actionId, context);
    }
}
