/*
 * Opens one shared SQLite helper for the app and creates its schema in onCreate: plain tables
 * built from column-name arrays, one hand-written access-log table and four views that join them.
 * The card table's column names come from Card and CardInfo by reflection. fill, fillAll and
 * values move data between those same fields and cursors or ContentValues, and one rule decides
 * which fields are stored, so schema and mappers use the same names. getInstance has to run before
 * instance(), which only hands back a helper that already exists.
 */
package com.pellezo.card.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's SQLite database: every table and view JwProvider and the DAOs use. The card table's
 * columns are the stored fields of Card and CardInfo (SQLite names ignore case).
 */
public class DaoBase extends SQLiteOpenHelper {
    public static final String DB_NAME = "pellezo.db";
    public static final int DB_VERSION = 1;

    /**
     * sInstance and sContext are guarded by the class lock of the two synchronized accessors;
     * sContext records which application context built sInstance.
     */
    private static DaoBase sInstance;
    private static Context sContext;

    private static final String[] GROUP_COLUMNS = {"groupid", "userid", "groupname", "cardnum",
            "sync", "dateline", "lastupdate"};
    private static final String[] IMAGE_COLUMNS = {"imageid", "userid", "cardid", "imagepath",
            "imagesmallpath", "originalpath", "localpath", "url", "type", "isback", "isupload",
            "issuccess", "recognizestate", "uploadresult", "uploadflag", "groupid", "invite", "save",
            "dateline"};
    private static final String[] MESSAGE_COLUMNS = {"messageid", "userid", "type", "sourceid",
            "sourcetype", "sourcename", "sourcecompany", "sourcetitle", "sourcephoto", "cardid",
            "content", "distance", "colleague", "totalcount", "contactcount", "contactedcount",
            "isread", "dateline"};
    private static final String[] CHAT_MESSAGE_COLUMNS = {"userid", "targetid", "mediatype",
            "groupid", "content", "isread", "direction", "dateline"};
    private static final String[] CONTACT_CACHE_COLUMNS = {"userid", "rawcontactid", "name",
            "mobile", "email", "matched", "dateline", "serverid", "targetid", "indexname", "status",
            "invitetimestamp"};
    private static final String[] CONTACT_MATCH_COLUMNS = {"userid", "cacheid", "cardid",
            "targetid", "dateline"};
    private static final String[] CARD_INDEX_COLUMNS = {"userid", "cardid", "content"};
    private static final String[] BLESS_COLUMNS = {"userid", "type", "content", "orderNumber",
            "dateline"};
    private static final String[] RESUME_COLUMNS = {"resumeid", "userid", "ownerid", "company",
            "title", "department", "currentjob", "beginyear", "beginmonth", "endyear", "endmonth"};
    private static final String[] TEMPLATE_COLUMNS = {"templateid", "userid", "name", "url",
            "dateline"};

    /** The one database of the application the context belongs to. */
    public static synchronized DaoBase getInstance(Context context) {
        // Comparing application contexts rather than the caller's context means every activity of
        // one app gets the same helper; only a different application context replaces it with a
        // new one.
        Context app = context.getApplicationContext();
        if (sInstance == null || sContext != app) {
            sInstance = new DaoBase(app);
            sContext = app;
        }
        return sInstance;
    }

    /** The database once the provider (or a DAO) has opened it. */
    public static synchronized DaoBase instance() {
        // Throws instead of opening because no Context is at hand here;
        // NewPeopleController.readStored depends on the provider or a DAO having called
        // getInstance first.
        if (sInstance == null) {
            throw new IllegalStateException("database not opened yet");
        }
        return sInstance;
    }

    private DaoBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns are computed when the database is created; an existing database keeps the
        // columns it was created with.
        db.execSQL(table("_pellezo_card", cardColumns()));
        db.execSQL(table("_pellezo_group", GROUP_COLUMNS));
        db.execSQL(table("_pellezo_image", IMAGE_COLUMNS));
        db.execSQL(table("_pellezo_message", MESSAGE_COLUMNS));
        db.execSQL(table("_pellezo_chatmessage", CHAT_MESSAGE_COLUMNS));
        // Written out by hand because table() makes every column TEXT, while access_time and
        // access_count here are INTEGER columns that start at 0.
        db.execSQL("CREATE TABLE _pellezo_card_access_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " userid TEXT, cardid TEXT, access_time INTEGER DEFAULT 0,"
                + " access_count INTEGER DEFAULT 0)");
        db.execSQL(table("_pellezo_contact_cache", CONTACT_CACHE_COLUMNS));
        db.execSQL(table("_pellezo_contact_match", CONTACT_MATCH_COLUMNS));
        db.execSQL(table("_pellezo_card_index", CARD_INDEX_COLUMNS));
        db.execSQL(table("_pellezo_bless", BLESS_COLUMNS));
        db.execSQL(table("_pellezo_resume", RESUME_COLUMNS));
        db.execSQL(table("_pellezo_template", TEMPLATE_COLUMNS));
        // cards found not saved in the phone's contacts at the last check
        db.execSQL(table("_pellezo_unsave_card", new String[]{"userid", "cardid"}));
        // contacts of the phone with the card each was matched to
        db.execSQL("CREATE VIEW contact_match_view AS SELECT c.*, m.cardid AS cardid,"
                + " m.targetid AS targetid FROM _pellezo_contact_cache c"
                + " JOIN _pellezo_contact_match m ON m.cacheid = c._id AND m.userid = c.userid");
        // favourite cards: the cards opened, with how often and when last
        db.execSQL("CREATE VIEW _pellezo_card_favorate AS SELECT c.*, l.access_time AS access_time,"
                + " l.access_count AS access_count FROM _pellezo_card c"
                + " JOIN _pellezo_card_access_log l ON l.cardid = c.cardid AND l.userid = c.userid");
        // cards with their search text
        db.execSQL("CREATE VIEW _pellezo_card_search AS SELECT c.*, i.content AS content"
                + " FROM _pellezo_card c JOIN _pellezo_card_index i"
                + " ON i.cardid = c.cardid AND i.userid = c.userid");
        // Built on _pellezo_card_search, so it has to be created after that view; every join is
        // inner, so a card appears only when it has both an index row and an access-log row for
        // the same user.
        db.execSQL("CREATE VIEW _pellezo_card_search_favorate AS SELECT s.*,"
                + " l.access_time AS access_time, l.access_count AS access_count"
                + " FROM _pellezo_card_search s JOIN _pellezo_card_access_log l"
                + " ON l.cardid = s.cardid AND l.userid = s.userid");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every column gets type TEXT after the _id key; e.g. table("_pellezo_unsave_card",
     * {"userid","cardid"}) gives CREATE TABLE _pellezo_unsave_card (_id INTEGER PRIMARY KEY
     * AUTOINCREMENT, userid TEXT, cardid TEXT).
     */
    private static String table(String name, String[] columns) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : columns) {
            sb.append(", ").append(c).append(" TEXT");
            if ("sync".equals(c)) {
                // rows written without a sync state count as synced (the queries test sync!='8')
                sb.append(" DEFAULT '0'");
            }
        }
        return sb.append(')').toString();
    }

    /** The card table's columns: the stored fields of Card and CardInfo, and userchname. */
    static String[] cardColumns() {
        // The LinkedHashSet keeps first-seen order and keeps one copy of a name declared in both
        // classes, which would otherwise make CREATE TABLE fail with a duplicate column.
        Set<String> names = new LinkedHashSet<String>();
        for (Class<?> c : new Class<?>[]{CardInfo.class, Card.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (stored(f)) {
                    // Lower-cased with a fixed locale, so cardID becomes cardid, the same key
                    // values() writes; Card's int sync field becomes the sync column and so gets
                    // DEFAULT '0' in table().
                    names.add(f.getName().toLowerCase(Locale.US));
                }
            }
        }
        names.add("userchname"); // CursorMainActivity sorts by it; nothing writes it
        return names.toArray(new String[0]);
    }

    /**
     * The one rule that cardColumns, fill and values share: instance fields that are not transient
     * and are of type String, int, long or boolean. Card's isEdit, sameCards and static counters
     * are therefore never columns.
     */
    private static boolean stored(Field f) {
        int m = f.getModifiers();
        return !Modifier.isStatic(m) && !Modifier.isTransient(m) && (f.getType() == String.class
                || f.getType() == int.class || f.getType() == long.class
                || f.getType() == boolean.class);
    }

    /** Fills the fields of {@code target} from the columns of the same name (case ignored). */
    public static <T> T fill(T target, Cursor c) {
        // Only fields declared on the target's own class are examined, not inherited ones.
        String[] cols = c.getColumnNames();
        for (Field f : target.getClass().getDeclaredFields()) {
            if (!stored(f)) {
                continue;
            }
            // Linear scan of the cursor's columns; the first name equal to the field name without
            // regard to case wins, e.g. column cardid fills Card.cardID.
            for (int i = 0; i < cols.length; i++) {
                if (!cols[i].equalsIgnoreCase(f.getName())) {
                    continue;
                }
                try {
                    // A NULL column leaves the field's initial value, so Card.targetId stays "-1"
                    // and Card.store stays "false".
                    if (c.isNull(i)) {
                        break;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(target, c.getString(i));
                    } else if (t == int.class) {
                        f.setInt(target, c.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(target, c.getLong(i));
                    } else {
                        // Booleans are read as text: "1" or "true" give true and anything else
                        // false, matching the "1"/"0" that values() writes.
                        String v = c.getString(i);
                        f.setBoolean(target, "1".equals(v) || "true".equals(v));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
        return target;
    }

    /** Each row of {@code c} filled into a new {@code type}; closes {@code c}, none when it is null. */
    public static <T> ArrayList<T> fillAll(Cursor c, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // newInstance needs a reachable no-argument constructor; a failure becomes an
                    // IllegalStateException, and the finally block still closes the cursor.
                    list.add(fill(type.newInstance(), c));
                }
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                c.close();
            }
        }
        return list;
    }

    /** The stored fields of {@code source} as column values. */
    public static ContentValues values(Object source) {
        ContentValues v = new ContentValues();
        for (Field f : source.getClass().getDeclaredFields()) {
            if (!stored(f)) {
                continue;
            }
            try {
                // Since every column is TEXT, booleans become "1" or "0" and numbers become their
                // decimal text; e.g. a Card with sync 3 and isUpdate true gives sync="3" and
                // isupdate="1".
                Object o = f.get(source);
                if (o instanceof Boolean) {
                    o = ((Boolean) o) ? "1" : "0";
                }
                // A null String field is put as an explicit null, so an update with these values
                // sets that column to NULL instead of leaving it untouched.
                v.put(f.getName().toLowerCase(Locale.US), o == null ? null : String.valueOf(o));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return v;
    }
}
