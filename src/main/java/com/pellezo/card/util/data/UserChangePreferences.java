package com.pellezo.card.util.data;

import com.pellezo.card.app.PreferenceWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Per-user records of the check that matches the card holder against the phone's contacts. */
public class UserChangePreferences {

    static final String KEY_CHECKED = "check_unsave_card_contact";
    static final String KEY_CHECK_TIME = "check_unsave_card_time";

    /** The check has run for the signed-in user; later opens read its stored result. */
    public static void setCheckSaveContact() {
        PreferenceWrapper.put(PreferenceWrapper.getUserId(), KEY_CHECKED, true);
        PreferenceWrapper.commit();
    }

    /** Records now as the time of the last check, e.g. "2016-05-04 09:30". */
    public static void updateSaveTime() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        PreferenceWrapper.put(PreferenceWrapper.getUserId(), KEY_CHECK_TIME, now);
        PreferenceWrapper.commit();
    }

    /** The time of the last check, "" before the first one. */
    public static String getUpdateTime() {
        return PreferenceWrapper.get(PreferenceWrapper.getUserId(), KEY_CHECK_TIME, "");
    }
}
