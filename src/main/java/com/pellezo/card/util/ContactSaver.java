package com.pellezo.card.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;

import java.util.ArrayList;

/** Saves one of the user's cards into the phone's contacts as a new contact, off the main thread. */
public class ContactSaver {

    /** Told on the main thread whether the card was saved. */
    public interface Callback {
        void onSaved(boolean success);
    }

    private final Activity activity;

    public ContactSaver(Activity activity) {
        this.activity = activity;
    }

    public void saveCard(final String cardId, final Callback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Card card = Cards.returnCardByCardId(activity, PreferenceWrapper.getUserId(), cardId);
                    return card != null && insert(activity.getContentResolver(), card);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (callback != null) {
                    callback.onSaved(ok);
                }
            }
        }.execute();
    }

    static boolean insert(ContentResolver cr, Card card) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, card.getAllName()).build());
        addAll(ops, card.mobile, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE, Phone.TYPE_MOBILE);
        addAll(ops, card.phoneCompany, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE, Phone.TYPE_WORK);
        addAll(ops, card.email, Email.CONTENT_ITEM_TYPE, Email.DATA, Email.TYPE, Email.TYPE_WORK);
        String company = first(card.company);
        String title = first(card.position);
        if (company.length() > 0 || title.length() > 0) {
            ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, company)
                    .withValue(Organization.TITLE, title).withValue(Organization.TYPE, Organization.TYPE_WORK).build());
        }
        cr.applyBatch(ContactsContract.AUTHORITY, ops);
        return true;
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mimeType);
    }

    private static void addAll(ArrayList<ContentProviderOperation> ops, String joined, String mimeType,
                               String valueColumn, String typeColumn, int type) {
        if (joined == null) {
            return;
        }
        for (String v : joined.split("@@@")) {
            if (v.trim().length() > 0) {
                ops.add(data(mimeType).withValue(valueColumn, v.trim()).withValue(typeColumn, type).build());
            }
        }
    }

    private static String first(String joined) {
        if (joined == null) {
            return "";
        }
        int i = joined.indexOf("@@@");
        return (i < 0 ? joined : joined.substring(0, i)).trim();
    }
}
