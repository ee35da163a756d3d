package com.pellezo.card.controller.newpeople;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.search.SearchIndex;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The people of the phone's address book, split into app users (a number on one of my cards whose
 * owner is registered) and the others, each with what the user did with them (the request status
 * and the invite time kept in _pellezo_contact_cache).
 */
public class NewPeopleController {

    private final Context mContext;

    public NewPeopleController(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Address-book people who use the app, one per user. */
    public List<NewPeopleModel> getJWUser() {
        Map<String, String> users = registeredNumbers();
        List<NewPeopleModel> list = new ArrayList<NewPeopleModel>();
        List<String> targets = new ArrayList<String>();
        for (NewPeopleModel m : phoneContacts(null)) {
            String target = users.get(number(m.getTel()));
            if (target != null && !targets.contains(target)) {
                targets.add(target);
                m.setTargetId(target);
                if (m.getStatus() == null) {
                    m.setStatus("0");
                }
                list.add(m);
            }
        }
        return list;
    }

    /** Address-book people who don't use the app; search (name, index or number) filters them. */
    public List<NewPeopleModel> getNotJWUser(String search) {
        Map<String, String> users = registeredNumbers();
        List<NewPeopleModel> list = new ArrayList<NewPeopleModel>();
        for (NewPeopleModel m : phoneContacts(search)) {
            if (!users.containsKey(number(m.getTel()))) {
                list.add(m);
            }
        }
        return list;
    }

    /** A phone number reduced to its last 11 digits, so "+86 138-0013-8000" matches "13800138000". */
    static String number(String tel) {
        String digits = tel == null ? "" : tel.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    /** The numbers on my cards whose owner is registered, to the owner's user id. */
    private Map<String, String> registeredNumbers() {
        Map<String, String> map = new HashMap<String, String>();
        Cursor c = JwProvider.query(JwProvider.CARD_CONTENT_URI, new String[]{"targetid", "mobile"},
                "userid=? AND targetid!='-1' AND cardtype!='1' AND sync!='4'",
                new String[]{UserSharePreferences.getId()}, (String) null, (String) null);
        if (c == null) {
            return map;
        }
        try {
            while (c.moveToNext()) {
                String target = c.getString(0);
                String mobiles = c.getString(1);
                if (target == null || target.length() == 0 || mobiles == null) {
                    continue;
                }
                for (String mobile : mobiles.split("@@@")) {
                    if (number(mobile).length() > 0) {
                        map.put(number(mobile), target);
                    }
                }
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** The phone's contacts with a number, with the stored status and invite time of each. */
    private List<NewPeopleModel> phoneContacts(String search) {
        List<NewPeopleModel> list = new ArrayList<NewPeopleModel>();
        Cursor c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c == null) {
            return list;
        }
        String key = search == null ? "" : search.trim().toUpperCase();
        try {
            while (c.moveToNext()) {
                NewPeopleModel m = new NewPeopleModel();
                m.setLocalId(c.getString(0));
                m.setName(c.getString(1) == null ? "" : c.getString(1));
                m.setTel(c.getString(2));
                String index = SearchIndex.key(m.getName());
                m.setIndexName((index.length() > 0 && Character.isLetter(index.charAt(0)) ? index : "#" + index).toLowerCase(Locale.ROOT));
                if (m.getTel() == null || number(m.getTel()).length() == 0) {
                    continue;
                }
                if (key.length() > 0 && !m.getName().toUpperCase().contains(key) && !index.contains(key)
                        && !number(m.getTel()).contains(key)) {
                    continue;
                }
                readStored(m);
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Fills in what was stored for this contact and number. */
    private void readStored(NewPeopleModel m) {
        Cursor c = DaoBase.instance().getReadableDatabase().query("_pellezo_contact_cache",
                new String[]{"_id", "status", "invitetimestamp"}, "userid=? AND rawcontactid=? AND mobile=?",
                new String[]{UserSharePreferences.getId(), m.getLocalId(), m.getTel()}, null, null, null);
        try {
            if (c.moveToFirst()) {
                m.setId(c.getString(0));
                m.setStatus(c.getString(1));
                m.setInviteTimestamp(c.getString(2));
            }
        } finally {
            c.close();
        }
    }
}
