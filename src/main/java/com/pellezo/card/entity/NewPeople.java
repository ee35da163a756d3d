package com.pellezo.card.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the user did with the people of his phone (invited when, request status) in table
 * _pellezo_contact_cache, one row per phone contact (rawcontactid) and number (mobile).
 */
public class NewPeople {
    private static final String TABLE = "_pellezo_contact_cache";

    private static SQLiteDatabase db() {
        return DaoBase.instance().getWritableDatabase();
    }

    private static ContentValues values(NewPeopleModel m) {
        ContentValues v = new ContentValues();
        put(v, "serverid", m.getId());
        put(v, "rawcontactid", m.getLocalId());
        put(v, "targetid", m.getTargetId());
        put(v, "name", m.getName());
        put(v, "indexname", m.getIndexName());
        put(v, "mobile", m.getTel());
        put(v, "status", m.getStatus());
        put(v, "invitetimestamp", m.getInviteTimestamp());
        return v;
    }

    private static void put(ContentValues v, String column, String value) {
        if (value != null) {
            v.put(column, value);
        }
    }

    /** Stores the person: over his row (same contact and number), else as a new row. */
    public void save(NewPeopleModel model) {
        NewPeopleModel where = new NewPeopleModel();
        where.setLocalId(model.getLocalId());
        where.setTel(model.getTel());
        if (update(model, where) == 0) {
            ContentValues v = values(model);
            v.put("userid", UserSharePreferences.getId());
            db().insert(TABLE, null, v);
        }
    }

    /** Writes the set fields of {@code model} on the user's rows matching the set fields of {@code where}. */
    public int update(NewPeopleModel model, NewPeopleModel where) {
        StringBuilder sel = new StringBuilder("userid=?");
        List<String> args = new ArrayList<String>();
        args.add(UserSharePreferences.getId());
        ContentValues w = values(where);
        for (String column : w.keySet()) {
            sel.append(" AND ").append(column).append("=?");
            args.add(w.getAsString(column));
        }
        ContentValues v = values(model);
        if (v.size() == 0) {
            return 0;
        }
        return db().update(TABLE, v, sel.toString(), args.toArray(new String[0]));
    }
}
