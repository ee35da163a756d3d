package com.pellezo.card.controller.newcard;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.dao.JwProvider;
import com.yn.framework.data.UserSharePreferences;

/** The cards of the "new cards" group: the user's cards not yet looked at (isnew 1). */
public class GroupCardController {

    private final Activity mActivity;

    public GroupCardController(Activity activity) {
        mActivity = activity;
    }

    /** The new cards, params[0] an optional search text on name and company. */
    public Cursor getNewCards(Object... params) {
        String search = params != null && params.length > 0 && params[0] != null ? params[0].toString().trim() : "";
        String where = "userid=? AND cardtype<>'1' AND sync!='4' AND isnew='1'";
        String[] args;
        if (TextUtils.isEmpty(search)) {
            args = new String[]{UserSharePreferences.getId()};
        } else {
            where += " AND (name LIKE ? OR company LIKE ?)";
            args = new String[]{UserSharePreferences.getId(), "%" + search + "%", "%" + search + "%"};
        }
        return mActivity.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null, where, args,
                AdapterController.getOrderBy(PreferenceWrapper.get(UserSharePreferences.getId(), AdapterController.SORT_TYPE_KEY, 1)));
    }
}
