/*
 * Matches the user's cards against the Android address book, writes the matched raw contact id
 * back into each card row, and saves selected cards as new contacts. getNotSaveContactLocalCursor
 * returns a cursor at once and builds the selection in the background. That selection is
 * mAllSelectMap minus the list adapter's removed keys, and it is pushed to the optional list view
 * and callback. Matching either uses ReadContactController's cached name-to-ids and id-to-model
 * maps (findContactRawId) or queries ContactsContract Data rows directly
 * (checkCardIsHaveFromLocalByNameMobile). Card phones and emails are joined with "@@@" by append
 * and split again when compared, and every result goes through updateBatchCardRawContactId.
 */
package com.pellezo.card.controller.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pellezo.card.Contact;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.CardNewTable;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.interfaces.OnSaveContactListener;
import com.pellezo.card.model.card.ContactModel;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.Arrays;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveContactController {

    /**
     * Context used for the content resolver and for counting cards; every contacts query depends
     * on it.
     */
    private Context mActivity;

    /**
     * Card id to card for every card not yet saved to the local address book; replaced wholesale
     * by getSelectHashMap on a background thread, so holders of an older reference keep the stale
     * map.
     */
    private Map<String, Card> mAllSelectMap = new HashMap<>();

    /**
     * Source of card cursors and target of the batch contactRawId updates.
     */
    private CardNewTable mCardNewTable = new CardNewTable();

    /**
     * Optional list view; each use is null-checked, so the controller works without one.
     */
    private CardExportListView mListView;

    public SaveContactController(Context context) {
        mAllSelectMap = new HashMap<String, Card>();
        mActivity = context;
    }

    public void setCardExportListView(CardExportListView listView) {
        mListView = listView;
    }

    /**
     * 获取未导入到本地通讯录的名片列表cursor
     *
     * @param onBackListener 默认选择list 改变回调
     * @return
     */
    public Cursor getNotSaveContactLocalCursor(OnBackListener<String> onBackListener) {
        // The caller owns and must close this cursor; the selection is computed asynchronously, so
        // the callback fires after this returns.
        Cursor cursor = mCardNewTable.getNotSaveContactLocalCursor();
        getSelectHashMap(onBackListener);
        return cursor;
    }

    private void getSelectHashMap(final OnBackListener<String> onBackListener) {
        new YNAsyncTask<Void, Void, Map<String, Card>>() {
            @Override
            protected Map<String, Card> doInBackground(Void... params) {
                // A second cursor is opened here because the first is handed to the caller and
                // must not be moved or closed on another thread.
                Cursor cursor = mCardNewTable.getNotSaveContactLocalCursor();
                mAllSelectMap = new HashMap<String, Card>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToPosition(i)) {
                        Card card = Cards.cursor2Card(cursor);
                        mAllSelectMap.put(card.getCardID(), card);
                    }
                }
                cursor.close();
                // A copy is filtered so mAllSelectMap keeps the full count, which is passed as the
                // total to selectAll and compared in onPostExecute.
                Map<String, Card> dataMap = new HashMap<>(mAllSelectMap);
                if (mListView != null && mListView.getAdapterController() != null) {
                    // Keys found in the adapter controller's mRemoveSelectMap are dropped from the
                    // default selection.
                    Map<String, Card> selectMap = mListView.getAdapterController().mRemoveSelectMap;
                    for (String key : selectMap.keySet()) {
                        dataMap.remove(key);
                    }
                }
                return dataMap;
            }

            @Override
            protected void onPostExecute(Map<String, Card> dataMap) {
                super.onPostExecute(dataMap);
                if (mListView != null) {
                    if (mListView.getAdapterController() != null) {
                        // The all-select flag is cleared before selectAll applies the new
                        // selection and total.
                        mListView.getAdapterController().setIsAllSelect(false);
                    }
                    SystemUtil.printlnInfo1("map size = %s", dataMap.size() + "");
                    mListView.selectAll(dataMap, mAllSelectMap.size());
                }
                if (onBackListener != null) {
                    // Reports whether everything is selected: with 10 unsaved cards and 2 of their
                    // keys removed, sizes are 10 and 8, so "false" is sent.
                    onBackListener.onBack(new String[]{
                            mAllSelectMap.size() == dataMap.size() ? "true" : "false"
                    });
                }
            }
        }.executeOnExecutor();
    }

    /**
     * Returns the live map, which changes identity each time the selection is rebuilt.
     */
    public Map<String, Card> getSelectMap() {
        return mAllSelectMap;
    }

    /**
     * Blocks the calling thread while ReadContactController is still reading, then reads the
     * address book again and matches every card. It runs only for an insert, fewer than 5000 cards, or when the
     * check_unsave_card_contact preference is set; otherwise it returns false without matching.
     */
    public boolean firstMatchCard(boolean isInsert) {
        boolean result = false;
        if (isInsert
                || Cards.returnCardCount(mActivity, UserSharePreferences.getId()) < 5000
                || PreferenceWrapper.get(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false)) {

            ReadContactController readContactController = ReadContactController
                    .getInstance();
            // 通讯录仍在读取时，等待读取结束
            if (readContactController.isRead()) {
                // A one-element array lets the anonymous listener set a flag the waiting thread
                // can read.
                final boolean[] readEnd = {false};
                readContactController.setOnReadContactListener(new ReadContactController.OnReadContactListener() {

                    @Override
                    public void onReadEnd() {
                        // Uses the same monitor as the wait below, so notify is legal and the flag
                        // change is seen by the waiter.
                        synchronized (SaveContactController.this) {
                            readEnd[0] = true;
                            SaveContactController.this.notify();
                        }
                    }
                });
                synchronized (this) {
                    try {
                        // The loop rechecks both the flag and isRead, so a spurious wakeup keeps
                        // waiting and a read that already ended lets it exit without a notify.
                        while (!readEnd[0] && readContactController.isRead()) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait and matching continues anyway.
                        e.printStackTrace();
                    }
                }
            }
            ReadContactController.read(mActivity);
            result = firstMatchCard1();
        }
        return result;
    }

    /**
     * Overwrites every card's contactRawId with the result of findContactRawId, including "-1". It
     * always returns true.
     */
    private boolean firstMatchCard1() {
        Cursor cursor = mCardNewTable.returnAllCardCursor(mActivity);

        // Updates are collected first so all cards are written in a single batch call.
        List<ContactModel> updateRawContactIdList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Card card = Cards.cursor2Card(cursor);
            String contactRawId = findContactRawId(card);
            updateRawContactIdList.add(new ContactModel(card.cardID, contactRawId));
        }
        if (cursor != null) {
            cursor.close();
        }
        updateBatchCardRawContactId(updateRawContactIdList);

        return true;
    }

    /**
     * Returns "-1" (not in the address book) when the name is empty, and when the card has no phone
     * or email and no contact has this name. With no phone or email, it returns the first id for the name. Otherwise it
     * returns the first contact with that name whose phone or email matches, or "-1" if none does.
     */
    public String findContactRawId(Card card) {
        String userName = getName(card);
        userName = removeSpaceString(userName);
        // The map value for a name is a comma-separated list of raw contact ids, split below.
        String contactRawId = ReadContactController.getContactIdNameMap().get(userName);
        String cardPhone = getPhone(card);
        // Strips "ext" markers and spaces from the joined phones before they are compared.
        cardPhone = removeSpaceString(cardPhone.replaceAll("ext", "").replaceAll("ext.", ""));
        String cardEmail = getEmail(card);

        // This initial value is replaced in every branch below.
        String id = "1";
        if (StringUtil.isEmpty(userName.trim())) {
            id = "-1"; // 名字为空
        } else if (StringUtil.isEmpty(cardPhone) && StringUtil.isEmpty(cardEmail)) {
            if (StringUtil.isEmpty(contactRawId)) {
                id = "-1";// 都为空且通讯录不存在此联系人
            } else {
                id = contactRawId.split(",")[0]; //都为空 且通讯录存在此联系人
            }
        } else {
            id = "-1"; //号码或邮箱不为空
            if (!StringUtil.isEmpty(contactRawId)) {
                String[] ids = contactRawId.split(",");
                for (String _id : ids) {
                    // Phones are compared as numbers (type 0), emails by substring (type 1); for
                    // ids "12,40" contact 12 is tried first and the first match wins.
                    ContactModel model = ReadContactController.getContactModelMap().get(_id);
                    if (isItemMatch(model.getPhone(), cardPhone, 0) || isItemMatch(model.getEmail(), cardEmail, 1)) {
                        id = _id;
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Sets each card's contactRawId from the model and resets is_save_contact to "0", matching
     * rows on the current user id and card id; an empty list writes nothing.
     */
    public void updateBatchCardRawContactId(List<ContactModel> updateRawContactIdList) {
        if (!StringUtil.isEmpty(updateRawContactIdList)) {
            String userId = UserSharePreferences.getId();
            ContentValues[] contentValues = new ContentValues[updateRawContactIdList.size()];
            // Where-arguments parallel to contentValues: row i updates the card in strings[i].
            String[][] strings = new String[updateRawContactIdList.size()][2];

            for (int i = 0; i < updateRawContactIdList.size(); i++) {
                ContentValues values = new ContentValues();

                ContactModel model = updateRawContactIdList.get(i);

                values.put("contactRawId", model.getRawContactId());
                values.put("is_save_contact", "0");
                strings[i][0] = userId;
                strings[i][1] = model.getCardId();

                contentValues[i] = values;
            }

            mCardNewTable.updateBatch(contentValues, new String[]{"userid", "cardid"}, strings);
        }
    }

    /**
     * 根据名字和手机号码匹配名片和vcard联系人
     *
     * @param card
     * @return
     */
    public boolean checkCardIsHaveFromLocalByNameMobile(Card card) {
        if (card != null) {
            String name = getName(card);
            // Selects structured-name rows whose space-stripped DATA1 equals the name; getName has
            // already doubled single quotes for this SQL literal.
            String str = getSelectString("", Data.DATA1, "=", "'" + name + "'", Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE);
            SystemUtil.printlnInfo(str);
            Cursor cursor = getRawContactCursor(str);
            String mobile = getPhone(card);
            String email = getEmail(card);
            boolean isNoPhoneOrEmail = StringUtil.isEmpty(mobile)
                    && StringUtil.isEmpty(email);
            // Every raw contact with that name is tried in turn; the first whose phone or email
            // agrees is taken.
            while (cursor.moveToNext()) {
                String rowContactId = cursor.getString(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                // A card with neither phone nor email matches any contact with the same name.
                if (isNoPhoneOrEmail || checkCardMobile(rowContactId, mobile)
                        || isHaveSameFiledByRowContactId(rowContactId, Email.DATA, email,
                        Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)) {
                    // Closed here because the method returns from inside the loop.
                    cursor.close();


                    List<ContactModel> list = new ArrayList<>();
                    list.add(new ContactModel(card.cardID, rowContactId));
                    updateBatchCardRawContactId(list);


                    // The in-memory card is updated as well, so the caller sees the id without
                    // reloading it.
                    card.contactRawId = rowContactId;
                    return true;
                }

            }
            cursor.close();
            return false;
        }
        return false;
    }

    /**
     * 根据联系人id匹配名片和联系人 的手机号码是否相同
     *
     * @param rawContactId
     * @param mobile
     * @return
     */
    private boolean checkCardMobile(String rawContactId, String mobile) {
        // Selects all phone rows of one raw contact; the card's numbers are compared in Java
        // rather than SQL.
        String str = String.format("raw_contact_id = '%s' and %s = '%s'", rawContactId,
                Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        Cursor cursor = getRawContactCursor(str);
        // The "@@@" separators become commas and spaces are removed before the numbers are turned
        // into a list.
        List<String> mobileArray = Arrays.array(mobile.replaceAll("@@@", ",")
                .replaceAll(" ", ""));
        while (cursor.moveToNext()) {
            String dbNumber = cursor.getString(cursor.getColumnIndex(Data.DATA1));
            for (String number : mobileArray) {
                // PhoneNumberUtils.compare matches numbers loosely, so formatting differences
                // between the stored and card numbers do not prevent a match.
                if (PhoneNumberUtils.compare(removeSpaceString(dbNumber), number)) {
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 根据联系人ID 或者 姓名查询其他相应的字段数据时候出现相同的数据
     *
     * @param rawContactId rawContactId不为""，则判断字段与对应数据  与此联系人是否匹配
     * @param keyParam     data1
     * @param data         待匹配的数据
     * @param keyType      Data.MIMETYPE
     * @param keyValue     Phone.CONTENT_ITEM_TYPE
     * @return
     */
    private boolean isHaveSameFiledByRowContactId(String rawContactId, String keyParam,
                                                  String data, String keyType, String keyValue) {
        if (StringUtil.isEmpty(data)) {
            return false;
        }
        // Quotes are doubled before the values are placed inside the SQL IN list.
        data = data.replaceAll("'", "''"); // 转义单引号 避免数据库查询出错
        String editStr = "('" + data.replaceAll("@@@", "','") + "')";
        String str = getSelectString(rawContactId, keyParam, "in", editStr, keyType, keyValue);
        // Any returned row counts as a match; the id itself is only checked for emptiness.
        String id = getRawContactId(str);
        return !StringUtil.isEmpty(id);
    }

    private String getRawContactId(String querySelection) {
        return getRawContactId(querySelection, "");
    }

    /**
     * Returns the first row's raw contact id, or "" when the cursor is null or empty, or when
     * containName is given and differs from the row's DATA1 ignoring spaces.
     */
    private String getRawContactId(String querySelection, String containName) {
        String str = querySelection;
        Cursor cursor = getRawContactCursor(str);
        if (cursor == null) {
            return "";
        }
        String id = "";
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
            String dbName = cursor.getString(cursor.getColumnIndex(Data.DATA1));
            if (!StringUtil.isEmpty(containName)
                    && !(dbName.replaceAll(" ", "").equals(containName.replaceAll(" ", "")))) {
                id = "";
            }
        }
        cursor.close();
        return id;
    }

    /**
     * The selection is raw SQL with values embedded, so callers must escape quotes themselves; no
     * arguments or sort order are passed.
     */
    private Cursor getRawContactCursor(String querySelection) {
        Cursor cursor = mActivity.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.DATA1, Data.DATA1}, querySelection, null,
                null);
        return cursor;
    }

    /**
     * Builds a clause comparing the space-stripped column with op and value, adding a raw contact
     * id filter when one is given; ("", data1, "=", "'Li Lei'", mimetype, T) gives "REPLACE(data1,
     * ' ', '') = 'LiLei' and mimetype ='T'".
     */
    private String getSelectString(String rowContactId, String keyParam, String op,
                                   String valueParam, String keyType, String keyValue) {
        if (StringUtil.isEmpty(rowContactId)) {
            return String.format("REPLACE(%s, ' ', '') %s %s and %s ='%s'", keyParam, op,
                    removeSpaceString(valueParam), keyType, keyValue);
        }
        return String.format("%s ='%s' and REPLACE(%s, ' ', '') %s %s and %s ='%s'",
                Data.RAW_CONTACT_ID, rowContactId, keyParam, op, removeSpaceString(valueParam),
                keyType, keyValue);
    }

    /**
     * Null or empty input gives "", so callers can chain string calls safely; only plain spaces
     * are removed.
     */
    public static String removeSpaceString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string.replaceAll(" ", "");
    }

    /**
     * 号码之间匹配
     *
     * @param data  通讯录号码
     * @param match 名片号码
     * @return true 有一个号码相等即返回true
     */
    private boolean isItemMatch(String data, String match, int type) {
        if (StringUtil.isEmpty(data) || StringUtil.isEmpty(match)) {
            return false;
        }
        data = removeSpaceString(data);
        String[] matchPhone = removeSpaceString(match).split("@@@");

        String[] phones = data.split("@@@");
        for (String item : matchPhone) {
            for (String dbMode : phones) {
                if (type == 0 ? PhoneNumberUtils.compare(dbMode, item) : data.contains(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses getCHName when it is not empty, otherwise getENName; the doubled quotes make the result
     * fit inside a SQL literal.
     */
    public static String getName(Card card) {
        String name = StringUtil.isEmpty(card.getCHName()) ? card.getENName() : card.getCHName();
        return name.replaceAll("'", "''"); // 转义单引号 否则数据库查询的时候就报错
    }

    /**
     * The "other" field of the emailOther JSON is joined with the card's other email fields.
     */
    public static String getEmail(Card card) {
        return append(card.email, card.emailPrivate,
                new JSON(card.emailOther).getString("other"), card.emailWork);
    }

    /**
     * Joins mobile and company phone; an empty result means the card has no phone to match on.
     */
    public static String getPhone(Card card) {
        return append(card.mobile, card.phoneCompany);
    }

    private static String append(String... args) {
        String string = "";
        for (String str : args) {
            if (StringUtil.isEmpty(str)) {
                continue;
            }
            if (!StringUtil.isEmpty(string)) {
                string += "@@@" + str;
            } else {
                string = str;
            }
        }
        return string.replaceAll("@@@@@@", "@@@");
    }

    /**
     * Removes selectMap's keys from dataMap on a background thread, mutating the caller's map;
     * nothing happens when either map is null or both sizes are equal.
     */
    public void removeSelect(final Map<String, Card> dataMap, final Map<String, Card> selectMap) {
        if (dataMap == null || selectMap == null || dataMap.size() == selectMap.size()) {
            return;
        }
        new YNAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (Map.Entry<String, Card> entry : selectMap.entrySet()) {
                    dataMap.remove(entry.getKey());
                }
                return null;
            }
        }.executeOnExecutor();

    }

    /**
     * A null map does nothing; progress and completion reach imp through the task's main-thread
     * callbacks.
     */
    public void saveLocalContact(Map<String, Card> selectdMap,
                                 final Contact.OnSaveCardToContactsListenerImp imp) {

        if (selectdMap != null) {
            new YNAsyncTask<Map<String, Card>, Integer, Void>() {

                // The application's local contact handling is ended before the insert starts.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ((JwApplication) ContextManager.getContext()).endDealLocalContact();
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);
                    imp.OnProgressChanged(progress[0]);
                }

                @Override
                protected Void doInBackground(Map<String, Card>... params) {
                    Map<String, Card> dataMap = params[0];
                    if (dataMap != null) {
                        ContentResolver contentResolver = mActivity
                                .getContentResolver();
                        List<ContactModel> modelList = Contact
                                .saveContactBatch(
                                        dataMap,
                                        contentResolver,
                                        new OnSaveContactListener() {

                                            @Override
                                            public void onContactProgress(int progres) {
                                                // publishProgress routes the batch's progress to
                                                // onProgressUpdate and then imp.
                                                publishProgress(progres);
                                            }
                                        }
                                );
                        // The raw contact ids created by the batch insert are written back to the
                        // cards.
                        updateBatchCardRawContactId(modelList);
                        // The contact cache is read again so later matching sees the new contacts.
                        ReadContactController.getInstance().startRead();
                    }
                    return null;
                }

                // Local contact handling is restarted after the insert and before imp is told it
                // finished.
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ((JwApplication) ContextManager.getContext()).startDealLocalContact();
                    if (imp != null) {
                        imp.OnInsertFinished();
                    }
                }
            }.executeOnExecutor(selectdMap);
        }
    }
}
