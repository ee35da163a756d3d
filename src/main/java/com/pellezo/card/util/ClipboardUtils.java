package com.pellezo.card.util;

/** Whether cards are being copied right now (logging out then would cut the copy short). */
public final class ClipboardUtils {

    private static volatile boolean sCardCopying;

    private ClipboardUtils() {
    }

    public static boolean isCardCopying() {
        return sCardCopying;
    }
}
