package com.pellezo.card.util;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.data.UserSharePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's card count, and per-month score figures ("num" cards, "show" text) kept per user. */
public final class ScoreUtil {

    private ScoreUtil() {
    }

    /** How many cards the user holds now. */
    public static int getNowCardNum() {
        return Cards.returnCardCount(JwApplication.getAppContext(), UserSharePreferences.getId());
    }

    /** The month's figures as JSON {"num", "show"}; empty values when none are kept. */
    public static String getData(String month) {
        String stored = UserSharePreferences.get(key(month));
        if (stored != null && stored.length() > 0) {
            return stored;
        }
        return toJson("", "");
    }

    /** Keeps the month's figures. */
    public static void addShow(String month, String show, String num) {
        UserSharePreferences.set(key(month), toJson(num, show));
    }

    private static String key(String month) {
        return UserSharePreferences.getId() + "_score_" + (month == null ? "" : month.trim());
    }

    private static String toJson(String num, String show) {
        try {
            return new JSONObject().put("num", num == null ? "" : num).put("show", show == null ? "" : show).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
