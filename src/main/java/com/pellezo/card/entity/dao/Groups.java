package com.pellezo.card.entity.dao;

import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Group;
import com.yn.framework.data.UserSharePreferences;

import java.util.List;

/** The groups of table _pellezo_group, for the newer screens. */
public class Groups {

    /** The current user's groups (not deleted: sync 8). */
    public static List<Group> returnGroups(Context ctx) {
        Cursor c = ctx.getContentResolver().query(JwProvider.GROUP_CONTENT_URI, null,
                "userid=? AND (sync IS NULL OR sync!='8')",
                new String[]{UserSharePreferences.getId()}, null);
        return DaoBase.fillAll(c, Group.class);
    }

    /** Adds {@code delta} to the card number of the current user's group. */
    public static void addGroupNum(Context ctx, String groupId, int delta) {
        DaoBase.instance().getWritableDatabase().execSQL(
                "UPDATE _pellezo_group SET cardnum = IFNULL(cardnum, 0) + ? WHERE groupid=? AND userid=?",
                new Object[]{delta, groupId, UserSharePreferences.getId()});
        ctx.getContentResolver().notifyChange(JwProvider.GROUP_CONTENT_URI, null);
    }
}
