package com.pellezo.card.tool;

/** Times as the milliseconds strings the card rows hold. */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
