/*
 * Exposes the app's SQLite tables through a content provider under one authority, mapping each URI
 * path to a table. A static UriMatcher turns the URI into an integer code, and each of insert,
 * delete, update, bulkInsert and query switches on that code to pick a table and, for paths ending
 * in a number, to add an id condition to the caller's selection. All database access goes through
 * the DaoBase held in a static field set by onCreate, which the static query overloads also read,
 * so they need the provider to have been created first. Writes notify observers of the URI they
 * were given, and query returns distinct rows with per-table default sort orders.
 */
package com.pellezo.card.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pellezo.card.tool.DebugLog;

import java.util.ArrayList;

public class JwProvider extends ContentProvider {
    public static final String TAG = "JwProvider";

    public static final String AUTHORITY = "com.pellezo.card.provider";
    /**
     * Every path below is appended to this authority, and sUriMatcher must register the same path
     * for a URI to be served by any method here.
     */
    public static final Uri CARD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/card");
    /** The card table under the names its callers use. */
    public static final Uri CONTENT_URI = CARD_CONTENT_URI;
    public static final Uri CARD_URI = CARD_CONTENT_URI;
    public static final Uri CHAT_MESSAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/chatmessage");
    public static final Uri CARD_ACCESS_LOG_URI = Uri.parse("content://" + AUTHORITY
            + "/cardaccesslog");
    public static final Uri CARD_INDEX_URI = Uri.parse("content://" + AUTHORITY
            + "/cardindex");
    public static final Uri MESSAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/message");
    public static final Uri IMAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/image");
    public static final Uri GROUP_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/group");
    public static final Uri GROUP_CONTENT_URI_WITH_COUNT = Uri.parse("content://" + AUTHORITY
            + "/group/#/count");
    public static final Uri CONTACT_CACHE_URI = Uri.parse("content://" + AUTHORITY
            + "/contact_cache");
    public static final Uri CONTACT_MATCH_URI = Uri.parse("content://" + AUTHORITY
            + "/contact_matched");
    public static final Uri CONTACT_MATCH_VIEW_URI = Uri.parse("content://" + AUTHORITY
            + "/contact_match_view");

    public static final Uri BLESS_URI = Uri.parse("content://" + AUTHORITY
            + "/bless");

    public static final Uri RESUME_URI = Uri.parse("content://" + AUTHORITY
            + "/resume");

    public static final Uri CARD_FAVORATE_URI = Uri.parse("content://" + AUTHORITY
            + "/cardfavorate");
    public static final Uri CARD_SEARCH_URI = Uri.parse("content://" + AUTHORITY
            + "/card/search");

    public static final Uri CARD_SEARCH_FAVORATE_URI = Uri.parse("content://" + AUTHORITY
            + "/card/searchfavorate");

    public static final Uri TEMPLATE_URI = Uri.parse("content://" + AUTHORITY
            + "/template");

    /**
     * Match codes returned by sUriMatcher; the static block registers most of them with literals
     * equal to these values, so a changed constant must be changed there too, and each id path
     * gets the code one above its list path.
     */
    private static final int CARD = 1;
    private static final int CARD_ID = 2;
    private static final int GROUP = 3;
    private static final int GROUP_ID = 4;
    private static final int IMAGE = 5;
    private static final int IMAGE_ID = 6;
    private static final int MESSAGE = 7;
    private static final int MESSAGE_ID = 8;
    private static final int CHAT_MESSAGE = 9;
    private static final int CHAT_MESSAGE_ID = 10;
    private static final int CARD_ACCESS_LOG=11;
    private static final int GROUP_WITH_COUNT = 20;
    private static final int CONTACT_CACHE = 22;
    private static final int CONTACT_CHACHE_ID = 23;
    private static final int CONTACT_MATCHED = 24;
    private static final int CONTACT_MATCHED_ID = 25;
    private static final int CONTACT_MATCH_VIEW = 26;

    private static final int CONTACT_MATCH_VIEW_ID = 27;

    private static final int CARD_INDEX = 30;
    private static final int CARD_INDEX_ID = 31;
    private static final int CARD_FAVORATE = 40;
    private static final int BLESS = 14;
    private static final int RESUME = 15;
    private static final int TEMPLATE = 16;
    private static final int TEMPLATE_ID = 17;

    private static final int CARD_SEARCH = 41;
    private static final int CARD_SEARCH_FAVORATE = 42;

    /**
     * Shared by every instance and by the static query methods; it is null until onCreate runs.
     */
    private static DaoBase mDaoBase;
    private static final UriMatcher sUriMatcher;

    /**
     * Applied when the caller gives no sort order for card and group queries, message queries and
     * single image rows.
     */
    private static String DEFAULT_SORT_ORDER = "dateline DESC";
    private static String BLESS_SORT_ORDER = "orderNumber ASC";

    static {
        // -1 is the code match() returns for an unregistered path, and every method below sends it
        // to an IllegalArgumentException.
        sUriMatcher = new UriMatcher(-1);
        sUriMatcher.addURI(AUTHORITY, "card", 1);
        // '#' matches only a run of digits, so the id segment that delete, update and query later
        // concatenate into SQL is numeric.
        sUriMatcher.addURI(AUTHORITY, "card/#", 2);
        sUriMatcher.addURI(AUTHORITY, "group", 3);
        sUriMatcher.addURI(AUTHORITY, "group/#", 4);
        sUriMatcher.addURI(AUTHORITY, "image", 5);
        sUriMatcher.addURI(AUTHORITY, "image/#", 6);
        sUriMatcher.addURI(AUTHORITY, "message", 7);
        sUriMatcher.addURI(AUTHORITY, "message/#", 8);
        sUriMatcher.addURI(AUTHORITY, "chatmessage", 9);
        sUriMatcher.addURI(AUTHORITY, "chatmessage/#", 10);
        sUriMatcher.addURI(AUTHORITY, "cardaccesslog", 11);
        sUriMatcher.addURI(AUTHORITY, "contact_cache", 22);
        sUriMatcher.addURI(AUTHORITY, "contact_cache/#", 23);
        sUriMatcher.addURI(AUTHORITY, "contact_matched", 24);
        sUriMatcher.addURI(AUTHORITY, "contact_matched/#", 25);
        sUriMatcher.addURI(AUTHORITY, "contact_match_view", 26);
        sUriMatcher.addURI(AUTHORITY, "contact_match_view/#", 27);
        sUriMatcher.addURI(AUTHORITY, "cardindex", CARD_INDEX);
        sUriMatcher.addURI(AUTHORITY, "cardindex/#", CARD_INDEX_ID);
        sUriMatcher.addURI(AUTHORITY, "cardfavorate", CARD_FAVORATE);
        sUriMatcher.addURI(AUTHORITY, "bless", BLESS);
        sUriMatcher.addURI(AUTHORITY, "resume", RESUME);
        sUriMatcher.addURI(AUTHORITY, "template", TEMPLATE);
        sUriMatcher.addURI(AUTHORITY, "template/#", TEMPLATE_ID);
        // These paths hold letters, so card/# cannot catch them and they get their own codes.
        sUriMatcher.addURI(AUTHORITY, "card/search", CARD_SEARCH);
        sUriMatcher.addURI(AUTHORITY, "card/searchfavorate", CARD_SEARCH_FAVORATE);
    }

    @Override
    public boolean onCreate() {
        // Runs once when the provider starts and fills the static field that every other method
        // reads.
        mDaoBase = DaoBase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        // Funnels the framework's five-argument query into the static overload with no GROUP BY or
        // HAVING, which in turn passes an empty limit.
        return query(uri, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Static entry for callers that need a LIMIT, e.g. limit "20" returns at most 20 rows; it
     * calls the table code directly rather than through a ContentResolver.
     */
    public static Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, String limit) {
        return query(uri, projection, selection, selectionArgs, null, null, sortOrder,
                limit);
    }

    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch runs each operation through this provider's insert, update or delete;
        // if any of them throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the writes made inside this transaction rather than leaving half a batch applied.
        final SQLiteDatabase db = mDaoBase.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only list paths are accepted; any path with an id segment, the cardfavorate and search
     * paths, and unregistered URIs all reach the exception.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri newUrl = null;
        String tableName;
        int mathcer = sUriMatcher.match(uri);
        if (mathcer == 1) {
            tableName = "_pellezo_card";
        } else if (mathcer == 3) {
            tableName = "_pellezo_group";
        } else if (mathcer == 5) {
            tableName = "_pellezo_image";
        } else if (mathcer == 7) {
            tableName = "_pellezo_message";
        } else if (mathcer == 9) {
            tableName = "_pellezo_chatmessage";
        } else if (mathcer == CARD_ACCESS_LOG) {
            tableName = "_pellezo_card_access_log";
        }
        else if (mathcer == CONTACT_CACHE) {
            tableName = "_pellezo_contact_cache";
        } else if (mathcer == CONTACT_CACHE) {
            tableName = "_pellezo_contact_cache";
        } else if (mathcer == CONTACT_MATCHED) {
            tableName = "_pellezo_contact_match";
        } else if(mathcer == CARD_INDEX){
            tableName = "_pellezo_card_index";
        } else if(mathcer == BLESS){
            tableName = "_pellezo_bless";
        }
        else if(mathcer == RESUME){
            tableName = "_pellezo_resume";
        }else if(mathcer == TEMPLATE){
            tableName = "_pellezo_template";
        }
         else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The values are copied into a new ContentValues, and a null argument becomes an empty
        // set.
        ContentValues values;
        if(initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        // With a null nullColumnHack an empty value set cannot form a valid INSERT, so a null or
        // empty argument ends in -1 and the null return below.
        long rowId = db.insert(tableName, null, values);
        // insert gives -1 on failure, so a URI is built only for a positive row id, e.g. row 7 on
        // card becomes card/7; on failure the method logs, returns null and sends no notification.
        if (rowId > 0L) {
            newUrl = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            DebugLog.loge("Failed to insert row into " + uri);
        }
        return newUrl;
    }

    /**
     * Each id path deletes by a key column taken from the URI's second segment, ANDed with the
     * caller's selection when one is given; list paths pass the selection through unchanged, so a
     * null selection deletes every row of the table.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName="";
        int count = 0;
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case 1:
                tableName = "_pellezo_card";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 3:
                tableName = "_pellezo_group";

                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 4:
                tableName = "_pellezo_group";

                String groupid = uri.getPathSegments().get(1);

                // For group/5 with selection "sync=?" the clause becomes groupid=5 AND (sync=?),
                // and selectionArgs still fill only the caller's placeholders.
                count = db.delete(tableName, "groupid=" + groupid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 2:
                tableName = "_pellezo_card";
                String cardId = uri.getPathSegments().get(1);

                // Card rows are keyed by cardid, so card/42 addresses cardid 42, not the SQLite
                // row id.
                count = db.delete(tableName, "cardid=" + cardId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
            case 5:
                tableName = "_pellezo_image";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 6:
                tableName = "_pellezo_image";
                String imageid = uri.getPathSegments().get(1);

                count = db.delete(tableName, "imageid=" + imageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 7:
                tableName = "_pellezo_message";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 8:
                tableName = "_pellezo_message";
                String messageid = uri.getPathSegments().get(1);

                count = db.delete(tableName, "messageid=" + messageid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 9:
                tableName = "_pellezo_chatmessage";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 10:
                tableName = "_pellezo_chatmessage";
                String id = uri.getPathSegments().get(1);

                // Chat messages, contact cache rows and templates are keyed by _id rather than by
                // a table-specific id column.
                count = db.delete(tableName, "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 11:
                tableName = "_pellezo_card_access_log";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 22:
                tableName = "_pellezo_contact_cache";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 23:
                tableName = "_pellezo_contact_cache";
                String cacheId = uri.getPathSegments().get(1);
                count = db.delete(tableName, "_id=" + (cacheId + ((!TextUtils.isEmpty(selection)) ?
                        (" AND (" + selection + ")") : "")), selectionArgs);
                break;
            case 24:
                tableName = "_pellezo_contact_match";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 30://CARD_INDEX
                tableName = "_pellezo_card_index";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case 31://CARD_INDEX_ID
                tableName = "_pellezo_card_index";
                String index_id = uri.getPathSegments().get(1);
                // Card index rows are matched on SQLite's built-in rowid.
                count = db.delete(tableName, "rowid=" + index_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case TEMPLATE_ID://URI:TEMPLATE/#
                tableName = "_pellezo_template";
                index_id = uri.getPathSegments().get(1);
                count = db.delete(tableName, "_id=" + index_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
          case BLESS://bless:
              tableName = "_pellezo_bless";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case RESUME://resume:
                tableName = "_pellezo_resume";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case TEMPLATE:
                tableName = "_pellezo_template";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the exact URI are notified after every delete, even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Uses the same tables and id clauses as delete, except that the access-log path runs its own
     * SQL and the template path accepts only the list URI.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        String tableName= "";
        switch (sUriMatcher.match(uri)) {
            case 1:
                tableName = "_pellezo_card";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 3:
                tableName = "_pellezo_group";

                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 4:
                tableName = "_pellezo_group";

                String groupid = uri.getPathSegments().get(1);

                count = db.update(tableName, values, "groupid=" + groupid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 2:
                tableName = "_pellezo_card";
                String cardId = uri.getPathSegments().get(1);

                count = db.update(tableName, values,"cardid=" + cardId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  selectionArgs);
                break;
            case 5:
                tableName = "_pellezo_image";
                count = db.update(tableName, values,selection, selectionArgs);
                break;
            case 6:
                tableName = "_pellezo_image";
                String imageId = uri.getPathSegments().get(1);
                count = db.update(tableName, values,"imageid=" + imageId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 7:
                tableName = "_pellezo_message";
                count = db.update(tableName, values,selection, selectionArgs);
                break;
            case 8:
                tableName = "_pellezo_message";
                String messageId = uri.getPathSegments().get(1);
                count = db.update(tableName, values,"messageid=" + messageId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 9:
                tableName = "_pellezo_chatmessage";
                count = db.update(tableName, values,selection, selectionArgs);
                break;
            case 10:
                tableName = "_pellezo_chatmessage";
                String id = uri.getPathSegments().get(1);
                count = db.update(tableName, values,"_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 11:
                tableName = "_pellezo_card_access_log";
                // stamps the access time and bumps the counter instead of writing the given values
                StringBuilder tempSql = new StringBuilder();
                // With selection "cardid=?" this yields update _pellezo_card_access_log set
                // access_time =<current millis>, access_count = access_count +1 where cardid=?;
                // with no selection every row is stamped.
                tempSql.append("update ").append(tableName).append(" set access_time =")
                        .append(System.currentTimeMillis()).append(',')
                        .append(" access_count = access_count +1");
                if (!TextUtils.isEmpty(selection)) {
                    tempSql.append(" where ").append(selection);
                }
                SQLiteStatement stmt = db.compileStatement(tempSql.toString());
                // Arguments are bound as strings, in order, to the placeholders of the caller's
                // selection, since the built SET part holds none.
                if (selectionArgs != null) {
                    stmt.bindAllArgsAsStrings(selectionArgs);
                }
                // executeUpdateDelete returns the number of rows changed, which becomes this
                // method's result.
                count = stmt.executeUpdateDelete();
                stmt.close();
                break;
            case 22:
                tableName = "_pellezo_contact_cache";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 23:
                tableName = "_pellezo_contact_cache";
                String cacheId = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "_id=" + (cacheId + ((!TextUtils.isEmpty(selection)) ?
                        (" AND (" + selection + ")") : "")), selectionArgs);
                break;
            case 24:
                tableName = "_pellezo_contact_match";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 30://CARD_INDEX
                tableName = "_pellezo_card_index";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 31://CARD_INDEX_ID
                tableName = "_pellezo_card_index";
                String indexId = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "rowid=" + indexId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 14://bless:
                tableName = "_pellezo_bless";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 15://resume:
                tableName = "_pellezo_resume";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case TEMPLATE:
                tableName = "_pellezo_template";
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = "";
        int count = 0;

        int matcher = sUriMatcher.match(uri);
        if (matcher == 1) {
            tableName = "_pellezo_card";
        } else if (matcher == 3) {
            tableName= "_pellezo_group";
        } else if (matcher == 5) {
            tableName = "_pellezo_image";
        } else if (matcher == 7) {
            tableName = "_pellezo_message";
        } else if (matcher == 9) {
            tableName = "_pellezo_chatmessage";
        } else if (matcher == CARD_ACCESS_LOG) {
            tableName = "_pellezo_card_access_log";
        }
        else if (matcher == CONTACT_CACHE) {
            tableName = "_pellezo_contact_cache";
        } else if (matcher == CONTACT_MATCHED) {
            tableName = "_pellezo_contact_match";
        } else if(matcher == CARD_INDEX){
            tableName = "_pellezo_card_index";
        } else if(matcher == BLESS){
            tableName = "_pellezo_bless";
        }
        else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDaoBase.getWritableDatabase();
        db.beginTransaction();
        try {
            int len =  values.length;
            for(int i=0;i<len;++i){
                ContentValues value = values[i];
                // rows carrying an _id are updated in place, the rest are inserted
                Integer _id = value.getAsInteger(BaseColumns._ID);
                // An _id of 0 or above updates the row with that _id and adds the update count,
                // which is 0 when no such row exists, and nothing is inserted in that case; a
                // missing or negative _id inserts, so values with _id 12 rewrite row 12 while
                // values without _id add a new row.
                if(_id != null && _id > -1){
                    count += db.update(tableName,value,BaseColumns._ID+"="+_id,null);
                }else{
                    // A failing insert is logged and skipped without ending the loop or the
                    // transaction, so the other rows still commit and the count leaves out the
                    // failed one.
                    try{
                        if (db.insert(tableName,null,value) != -1) {
                            count ++;
                        }
                    }catch(Exception e){
                        DebugLog.logd(TAG, "bulk insert error",e);
                    }
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        }catch(Exception e){
            count = 0;
            DebugLog.logd(TAG, "bulk insert error",e);
        }finally{
            db.endTransaction();
        }

        return count;
    }

    public static Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having,
            String sortOrder) {
        // SQLiteQueryBuilder treats an empty limit string as no LIMIT clause.
        return query(uri, projection, selection, selectionArgs, groupBy, having, sortOrder, "");
    }

    /**
     * Picks the table for the URI, adds an id filter for id paths and fills a default sort where
     * the case sets one; the builder then runs a DISTINCT query with the caller's projection,
     * selection, grouping and limit.
     */
    public static Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having,
            String sortOrder, String limit) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case 3:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                qb.setTables("_pellezo_group");
                
                // with a user id argument, groups are returned together with their card counts
                if (selectionArgs != null) {
                    // This branch bypasses the builder, so the caller's projection, selection,
                    // sortOrder and limit are ignored, and selectionArgs must hold exactly one
                    // value for the single placeholder in GroupQueryWithCount.TABLE.
                    final SQLiteDatabase db = mDaoBase.getReadableDatabase();
                    return db.query(GroupQueryWithCount.TABLE, 
                            GroupQueryWithCount.COLUMNS, GroupQueryWithCount.SELECTION, 
                            selectionArgs, GroupQueryWithCount.GROUP_BY, 
                            null, null);
                }
                break;
            case 2:
                qb.setTables("_pellezo_card");
                qb.appendWhere("cardid");
                qb.appendWhere("=");
                // The builder's WHERE becomes cardid=<segment>, e.g. card/42 gives cardid=42, and
                // the builder ANDs it with the caller's selection.
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                break;
            case 1:
                qb.setTables("_pellezo_card");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                break;
            case 4:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                qb.setTables("_pellezo_group");
                qb.appendWhere("groupid");
                qb.appendWhere("=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            case 6:
                qb.setTables("_pellezo_image");
                qb.appendWhere("imageid");
                qb.appendWhere("=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                break;
            case 5:
                // Image lists, chat messages and the tables below get no default order, so rows
                // come back unsorted unless the caller gives a sortOrder.
                qb.setTables("_pellezo_image");
                break;
            case 8:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                qb.setTables("_pellezo_message");
                qb.appendWhere("messageid");
                qb.appendWhere("=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            case 7:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DEFAULT_SORT_ORDER;
                }
                qb.setTables("_pellezo_message");
                break;
            case 10:
                qb.setTables("_pellezo_chatmessage");
                qb.appendWhere("_id");
                qb.appendWhere("=");
                qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
                break;
            case 9:
                qb.setTables("_pellezo_chatmessage");
                break;
            case CARD_ACCESS_LOG:
                qb.setTables("_pellezo_card_access_log");
                break;
            case CONTACT_MATCHED:
                qb.setTables("_pellezo_contact_match");
                break;
            case CONTACT_CACHE:
                qb.setTables("_pellezo_contact_cache");
                // Only a null sortOrder gets the matched DESC default; an empty string is passed
                // on and produces no ORDER BY.
                if (sortOrder == null) {
                    sortOrder = "matched DESC";
                }
                break;
            case CARD_FAVORATE:
                // The cardfavorate and search tables are query-only: insert, update, delete and
                // bulkInsert reject these URIs.
                qb.setTables("_pellezo_card_favorate");
                break;
            case CARD_SEARCH:
                qb.setTables("_pellezo_card_search");
                break;
            case CARD_SEARCH_FAVORATE:
                qb.setTables("_pellezo_card_search_favorate");
                break;
            case BLESS:
                // The caller's sortOrder is always replaced, so bless rows come back by
                // orderNumber ascending.
                sortOrder = BLESS_SORT_ORDER;
                qb.setTables("_pellezo_bless");
                break;
            case RESUME:
                qb.setTables("_pellezo_resume");
                break;
            case TEMPLATE:
                qb.setTables("_pellezo_template");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDaoBase.getReadableDatabase();
        // DISTINCT applies to every builder query, so identical rows in the chosen projection
        // collapse into one.
        qb.setDistinct(true);
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);

        return c;
    }

    /**
     * Builds a LEFT OUTER JOIN from groups to cards whose groupid column holds a comma-separated
     * list of group ids. Wrapping both sides in commas makes LIKE match whole ids only: a card
     * with groupid "2,13" becomes ",2,13," and matches group 13's pattern "%,13,%" but not group
     * 3's "%,3,%". The join keeps only cards whose userid equals the bound argument and whose
     * cardtype is not 1; '%%' in the format string yields a literal %.
     */
    private interface GroupQueryWithCount {
        public static final String TABLE = String.format("%s left outer join %s on (','||%s.%s||',' like '%%,'||%s.%s||',%%' " +
                "and %s.%s=? and %s.%s<>1)", 
                "_pellezo_group", "_pellezo_card", 
                "_pellezo_card", "groupid", 
                "_pellezo_group", "groupid", 
                "_pellezo_card", "userid", 
                "_pellezo_card", "cardtype");
        /**
         * COUNT over the joined card's groupid counts matched cards per group, and a group with no
         * match still appears through the outer join with count 0, since COUNT skips NULL.
         */
        public static final String[] COLUMNS = new String[] {
          "_pellezo_group" + ".*",
          String.format("COUNT(%s.%s) AS %s", "_pellezo_card", "groupid", "count")
        };
        /**
         * Leaves out groups whose sync value is '8'.
         */
        public static final String SELECTION = "_pellezo_group" + "." + "sync" + "!='8'";
        /**
         * Grouping by group id yields one row per group, so the count aggregates only that group's
         * joined cards.
         */
        public static final String GROUP_BY = String.format("%s.%s", "_pellezo_group", "groupid");
    }
}
