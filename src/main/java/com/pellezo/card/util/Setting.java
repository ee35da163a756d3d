package com.pellezo.card.util;

import com.yn.framework.data.UserSharePreferences;

/** The user's settings. */
public final class Setting {

    private static final String SAVE_CONTACTS = "_isSaveContacts";

    private Setting() {
    }

    /** Recognised cards also go into the phone's contacts (the user's choice, off until set). */
    public static boolean isSaveContacts() {
        return "1".equals(UserSharePreferences.get(UserSharePreferences.getId() + SAVE_CONTACTS));
    }

    public static void setSaveContacts(boolean save) {
        UserSharePreferences.set(UserSharePreferences.getId() + SAVE_CONTACTS, save ? "1" : "0");
    }
}
