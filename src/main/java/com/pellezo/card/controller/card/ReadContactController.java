/*
 * Runs one query over the contacts data table for name, phone and e-mail rows, builds two fresh
 * maps from it, and then puts them in the static fields that the getters return. The single shared
 * instance keeps a reading flag, so a second startRead while a read is running returns at once. A
 * listener set before the read ends is called once, on the worker thread, and then dropped.
 */
package com.pellezo.card.controller.card;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.pellezo.card.model.card.ContactModel;
import com.yn.framework.system.ContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the phone's address book into memory, off the main thread: names (spaces taken out,
 * quotes doubled, as SaveContactController.getName writes them) to their raw contact ids ("12,40"),
 * and raw contact ids to their phones and e-mails ("@@@"-joined).
 */
public class ReadContactController {

    /**
     * Created lazily by getInstance, which is synchronized on the class, so two threads cannot
     * create two instances.
     */
    private static ReadContactController sInstance;
    /**
     * Starts empty, so callers before the first read get an empty map rather than null; read
     * replaces it whole instead of editing it.
     */
    private static Map<String, String> sIdNameMap = new HashMap<String, String>();
    /**
     * Every raw contact with any non-empty row gets a model, even one with only a name, whose
     * phone and e-mail then stay null.
     */
    private static Map<String, ContactModel> sModelMap = new HashMap<String, ContactModel>();

    /**
     * Guarded by this instance's lock, both in startRead and in the worker's finally block.
     */
    private boolean mReading;
    private OnReadContactListener mListener;

    public interface OnReadContactListener {
        void onReadEnd();
    }

    public static synchronized ReadContactController getInstance() {
        if (sInstance == null) {
            sInstance = new ReadContactController();
        }
        return sInstance;
    }

    /** True while the address book is being read. */
    public synchronized boolean isRead() {
        return mReading;
    }

    /** Hears once when the current reading ends. */
    public synchronized void setOnReadContactListener(OnReadContactListener listener) {
        // Kept until the end of the next read, so one set while nothing is reading waits for the
        // next startRead; a second call replaces the first.
        mListener = listener;
    }

    public static Map<String, String> getContactIdNameMap() {
        return sIdNameMap;
    }

    public static Map<String, ContactModel> getContactModelMap() {
        return sModelMap;
    }

    /** Reads the address book again on a worker thread. */
    public void startRead() {
        synchronized (this) {
            // Check and set under one lock, so two quick calls start only one thread.
            if (mReading) {
                return;
            }
            mReading = true;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    read(ContextManager.getContext());
                } finally {
                    // The flag is cleared even when read throws, so one failed read does not block
                    // later starts; the listener is taken under the lock but called outside it.
                    OnReadContactListener listener;
                    synchronized (ReadContactController.this) {
                        mReading = false;
                        listener = mListener;
                        mListener = null;
                    }
                    if (listener != null) {
                        listener.onReadEnd();
                    }
                }
            }
        }.start();
    }

    /** Reads the address book now, on the calling thread. */
    public static void read(Context context) {
        // Filled as locals so the shared maps are never seen half built.
        Map<String, String> names = new HashMap<String, String>();
        Map<String, ContactModel> models = new HashMap<String, ContactModel>();
        // Rows of one raw contact may arrive in any order, which is why the model is looked up or
        // created for each row.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1},
                Data.MIMETYPE + " IN (?,?,?)",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}, null);
        if (c == null) {
            // A null cursor leaves the previous maps in place.
            return;
        }
        try {
            while (c.moveToNext()) {
                String id = String.valueOf(c.getLong(0));
                String type = c.getString(1);
                String value = c.getString(2);
                // Empty values are skipped before a model is made, so they add neither a model nor
                // an empty entry.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                ContactModel model = models.get(id);
                if (model == null) {
                    model = new ContactModel("", id);
                    models.put(id, model);
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    String key = value.replaceAll(" ", "").replaceAll("'", "''");
                    String ids = names.get(key);
                    // Ids are appended in cursor order: raw contact 7 gives "7", then a second raw
                    // contact 9 with the same key gives "7,9".
                    names.put(key, ids == null ? id : ids + "," + id);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
                    // Repeated numbers are kept, e.g. "123@@@123".
                    model.setPhone(model.getPhone() == null ? value : model.getPhone() + "@@@" + value);
                } else {
                    // The query's filter lets only three types through, so a row that is neither a
                    // name nor a phone is an e-mail.
                    model.setEmail(model.getEmail() == null ? value : model.getEmail() + "@@@" + value);
                }
            }
        } finally {
            c.close();
        }
        // The fields are replaced, not cleared, so a map fetched earlier from a getter keeps the
        // old data.
        sIdNameMap = names;
        sModelMap = models;
    }
}
