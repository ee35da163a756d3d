package com.pellezo.card.entity.dao;

import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/** The user's groups with how many of his cards each holds (JwProvider's count query). */
public class GroupDao {

    public static List<GroupInfo> getGroups(Context ctx, String userId) {
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        // with selection arguments the provider joins the cards of that user and counts them
        Cursor c = ctx.getContentResolver().query(JwProvider.GROUP_CONTENT_URI, null, null,
                new String[]{userId}, null);
        if (c != null) {
            try {
                int id = c.getColumnIndex("groupid");
                int name = c.getColumnIndex("groupname");
                int user = c.getColumnIndex("userid");
                int count = c.getColumnIndex("count");
                while (c.moveToNext()) {
                    if (!userId.equals(c.getString(user))) {
                        continue;
                    }
                    GroupInfo g = new GroupInfo();
                    g.id = c.getString(id);
                    g.name = c.getString(name);
                    g.count = c.getInt(count);
                    groups.add(g);
                }
            } finally {
                c.close();
            }
        }
        return groups;
    }

    public static int getGroupCount(Context ctx, String userId) {
        return getGroups(ctx, userId).size();
    }

    /** The id of the user's group named {@code name}, 0 when there is none. */
    public static int findGroupId(Context ctx, String userId, String name) {
        for (GroupInfo g : getGroups(ctx, userId)) {
            if (name.equals(g.name)) {
                try {
                    return Integer.parseInt(g.id);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
