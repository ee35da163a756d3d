// Stands in for the phone's contacts provider (com.android.contacts), which Robolectric lacks.
package com.pellezo.card.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: a small provider over SQLite with raw_contacts, data (also data/phones, data/emails and
 * data/phones/filter/NUMBER) and contacts. Registered by tests and the start
 * driver, never by the app: {@code Robolectric.setupContentProvider(ContactsProviderStandIn.class,
 * ContactsContract.AUTHORITY)}.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String ORGANIZATION = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;

    /** Data rows with their raw contact's contact id and name. */
    private static final String DATA_VIEW = "(SELECT d.*, r.contact_id AS contact_id, r.deleted AS deleted,"
            + displayName("d.raw_contact_id") + " FROM data d JOIN raw_contacts r ON r._id=d.raw_contact_id)";
    /** Raw contacts with their name. */
    private static final String RAW_VIEW = "(SELECT r.*, " + displayName("r._id") + " FROM raw_contacts r)";
    private static final String CONTACTS_VIEW = "(SELECT r.contact_id AS _id, r._id AS name_raw_contact_id,"
            + displayName("r._id") + ", (SELECT COUNT(*) FROM data p WHERE p.raw_contact_id=r._id AND p.mimetype='"
            + PHONE + "') AS has_phone_number FROM raw_contacts r WHERE r.deleted=0)";

    /**
     * The display_name column: the raw contact's name, else its organization, its number, its e-mail
     * (the first that is not empty), as Android falls back.
     */
    private static String displayName(String rawId) {
        String[] kinds = {NAME, ORGANIZATION, PHONE, EMAIL};
        StringBuilder column = new StringBuilder(" COALESCE(");
        for (int i = 0; i < kinds.length; i++) {
            column.append(i == 0 ? "" : ", ").append("(SELECT NULLIF(n.data1, '') FROM data n WHERE n.raw_contact_id=")
                    .append(rawId).append(" AND n.mimetype='").append(kinds[i]).append("' LIMIT 1)");
        }
        return column.append(") AS display_name").toString();
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
                        + " aggregation_mode INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
                StringBuilder sql = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                        + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
                for (int i = 1; i <= 15; i++) {
                    sql.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a uri names, with the where clause its path adds. */
    private String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        String first = s.isEmpty() ? "" : s.get(0);
        if ("raw_contacts".equals(first)) {
            return new String[]{"raw_contacts", s.size() > 1 ? "_id=" + Long.parseLong(s.get(1)) : null};
        }
        if ("data".equals(first)) {
            if (s.size() > 1 && "phones".equals(s.get(1))) {
                String where = "mimetype='" + PHONE + "'";
                // The filter here needs the stored number to equal the given one exactly once
                // spaces and dashes are stripped; the real provider's phone filter matches more
                // loosely.
                if (s.size() > 3 && "filter".equals(s.get(2))) {
                    where += " AND REPLACE(REPLACE(data1,' ',''),'-','')="
                            + android.database.DatabaseUtils.sqlEscapeString(digits(s.get(3)));
                }
                return new String[]{"data", where};
            }
            if (s.size() > 1 && "emails".equals(s.get(1))) {
                return new String[]{"data", "mimetype='" + EMAIL + "'"};
            }
            return new String[]{"data", s.size() > 1 ? "_id=" + Long.parseLong(s.get(1)) : null};
        }
        if ("contacts".equals(first)) {
            return new String[]{"contacts", s.size() > 1 && s.get(1).matches("\\d+") ? "_id=" + s.get(1) : null};
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private static String digits(String number) {
        return Uri.decode(number).replace(" ", "").replace("-", "");
    }

    private static String and(String a, String b) {
        if (a == null) {
            return b;
        }
        return b == null || b.trim().isEmpty() ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        String table = "data".equals(t[0]) ? DATA_VIEW : "contacts".equals(t[0]) ? CONTACTS_VIEW : t[0];
        if ("raw_contacts".equals(t[0])) {
            table = RAW_VIEW;
        }
        Cursor c = helper.getReadableDatabase().query(table, projection, and(t[1], selection), selectionArgs, null,
                null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        if ("raw_contacts".equals(t[0])) {
            keepColumns(db, "raw_contacts", v);
            id = db.insert("raw_contacts", null, v);
            ContentValues contact = new ContentValues();
            // Each raw contact becomes its own contact with the same id in this stub, whereas the
            // real provider aggregates matching raw contacts into one contact.
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id=" + id, null);
            uri = ContactsContract.RawContacts.CONTENT_URI;
        } else if ("data".equals(t[0])) {
            if (!v.containsKey("mimetype")) {
                String p = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
                v.put("mimetype", "phones".equals(p) ? PHONE : "emails".equals(p) ? EMAIL : null);
            }
            keepColumns(db, "data", v);
            id = db.insert("data", null, v);
            uri = ContactsContract.Data.CONTENT_URI;
        } else {
            throw new UnsupportedOperationException("insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Drops values of columns the table hasn't (the real provider ignores many such keys too). */
    private void keepColumns(SQLiteDatabase db, String table, ContentValues v) {
        Set<String> known = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                known.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        for (String key : new HashSet<String>(v.keySet())) {
            if (!known.contains(key)) {
                v.remove(key);
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        // Updating contacts throws here, unlike the real provider, which accepts updates to
        // contacts such as starred.
        if (!"raw_contacts".equals(t[0]) && !"data".equals(t[0])) {
            throw new UnsupportedOperationException("update of " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        keepColumns(db, t[0], v);
        int n = db.update(t[0], v, and(t[1], selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        // Raw contacts and their data rows are removed at once here; the real provider only sets
        // deleted=1 unless the caller is a sync adapter.
        if ("raw_contacts".equals(t[0])) {
            Cursor c = db.query(RAW_VIEW, new String[]{"_id"}, and(t[1], selection), selectionArgs, null, null, null);
            n = 0;
            try {
                while (c.moveToNext()) {
                    db.delete("data", "raw_contact_id=" + c.getLong(0), null);
                    n += db.delete("raw_contacts", "_id=" + c.getLong(0), null);
                }
            } finally {
                c.close();
            }
        } else if ("data".equals(t[0])) {
            String where = and(t[1], selection);
            n = db.delete("data", "_id IN (SELECT _id FROM " + DATA_VIEW + (where == null ? "" : " WHERE " + where) + ")",
                    selectionArgs);
        } else {
            // Deleting contacts throws here, unlike the real provider, which deletes a contact's
            // raw contacts.
            throw new UnsupportedOperationException("delete of " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any uri, unlike the real provider, which returns the
        // contacts MIME types.
        return null;
    }
}
