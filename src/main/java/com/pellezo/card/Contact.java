/*
 * Moves business-card data between the app's Card objects and the Android contacts provider. It
 * creates raw contacts with name, phone, fax, email, organization, IM, address, website and photo
 * rows, updates or merges into existing ones, and finds contacts by phone, email and name.
 * Multi-valued card fields are "@@@"-joined strings that are split into separate Data rows.
 * saveCardsToMobile handles one card at a time: it finds a match with findContact or
 * SaveContactController, merges with updateContact or creates with insertCardToContact, then
 * stores the raw id in the Cards table. saveContactBatch and updateContactBatch queue operations
 * for many cards and apply them in chunks.
 */
package com.pellezo.card;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.UnsaveCardController;
import com.pellezo.card.interfaces.OnSaveContactListener;
import com.pellezo.card.model.card.ContactModel;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.exception.YNOtherException;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.imageLoader.BitmapCacheManager;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.imageLoader.Util;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contact {

	/**
	 * Base of the phone filter URI. number2Contact and findContactByNameAndNum append the number
	 * to it unchanged and read contact_id and display_name from the rows returned.
	 */
	private static final String CONTACT_QUERY_ADDRESS = "content://com.android.contacts/data/phones/filter/";

	/**
	 * Column lists for insertItemToContact. Entry i of an item array goes into column i of the
	 * chosen list, so an item needs at least as many entries as its projection has columns. For
	 * phones, emails, nicknames and websites that means data1 to data3.
	 */
	private static final String[] PROJECTION_PHONENUMBER_CONTACT = { "data1",
			"data2", "data3" };
	private static final String[] PROJECTION_DISPLAYNAME_CONTACT = { "data1" };
	private static final String[] PROJECTION_EAMIL_CONTACT = { "data1",
			"data2", "data3" };
	private static final String[] PROJECTION_IM_CONTACT = { "data1", "data2",
			"data3", "data5" };
	/**
	 * Address items follow this column order, not data1 upward. item[0] lands in data4, item[1] in
	 * data7, and the last two entries land in data5 and data6.
	 */
	private static final String[] PROJECTION_ADDRESS_CONTACT = { "data4",
			"data7", "data8", "data9", "data10", "data2", "data3", "data5",
			"data6" };
	private static final String[] PROJECTION_ORGANIZATION_CONTACT = { "data1",
			"data2", "data3", "data4" };
	private static final String[] PROJECTION_NOTES_CONTACT = { "data1" };
	private static final String[] PROJECTION_NICKNAMES_CONTACT = { "data1",
			"data2", "data3" };
	private static final String[] PROJECTION_WEBSITES_CONTACT = { "data1",
			"data2", "data3" };

	/**
	 * Columns read from the contacts table by _getContacts, which prints each one by name for
	 * every visible contact.
	 */
	public static final String[] PROJECTION_CONTACTS = { Contacts._ID,
			Contacts.PHOTO_ID, Contacts.IN_VISIBLE_GROUP,
			Contacts.HAS_PHONE_NUMBER, Contacts.DISPLAY_NAME,
			Contacts.CUSTOM_RINGTONE
	};

	/**
	 * Creates a bare raw contact, then writes the card's name and every non-empty "@@@" piece of
	 * mobile, work phone, email, fax, company/title, IM and address as Data rows in one
	 * bulkInsert. Returns the new raw contact id as a string. mobile, phoneCompany, email, fax,
	 * company, position, im and address must be non-null, because each is split directly.
	 */
	public static String newInsert(ContentResolver cr, Card card) {
		// 待批量插入的数据
		List<ContentValues> values = new ArrayList<ContentValues>();

		// An empty ContentValues inserts a raw contact with no account values. Its id, parsed from
		// the last segment of the returned URI, keys every Data row built below.
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI,
				new ContentValues());

		long rawContactId = ContentUris.parseId(rawContactUri);

		// 向data表插入姓名数据
		ContentValues value = new ContentValues();
		value.put(Data.RAW_CONTACT_ID, rawContactId);
		value.put(Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		value.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				SaveContactController.getName(card));
		values.add(value);

		// 向data表插入电话号码数据
		String[] mobiles = card.mobile.split("@@@");
		for (int i = 0, size = mobiles.length; i < size; i++) {
			// Splitting "123@@@@@@456" yields "123", "" and "456". The empty middle piece is
			// skipped here, as in every loop of this method, so a doubled separator never creates
			// a blank row.
			if (TextUtils.isEmpty(mobiles[i])) {
				continue;
			}
			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			value.put(Phone.NUMBER, mobiles[i]);
			value.put(Phone.TYPE, Phone.TYPE_MOBILE);
			values.add(value);
		}

		// 向data表插入公司电话数据
		String[] phones = card.phoneCompany.replaceAll("ext", ",")
				.replaceAll("ext.", ",").split("@@@");
		// Before splitting, each "ext" in phoneCompany becomes a comma, so "100ext5" is stored as
		// the number "100,5". Every remaining piece becomes a TYPE_WORK phone row.
		for (int i = 0, size = phones.length; i < size; i++) {
			if (TextUtils.isEmpty(phones[i])) {
				continue;
			}
			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			value.put(Phone.NUMBER, phones[i]);
			value.put(Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			values.add(value);
		}

		// 向data表插入邮箱数据
		String[] emials = card.email.split("@@@");
		// Emails are all stored with TYPE_WORK, whatever the card held.
		for (int i = 0, size = emials.length; i < size; i++) {
			if (TextUtils.isEmpty(emials[i])) {
				continue;
			}

			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			value.put(
					ContactsContract.CommonDataKinds.Email.ADDRESS,
					emials[i]);
			value.put(ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			values.add(value);
		}
		
		// 向data表插入传真数据
		String[] fax = card.fax.split("@@@");
		// Faxes are ordinary phone rows, told apart only by TYPE_FAX_WORK. updateContact and
		// updateContactEx also select fax rows by that type.
		for (int i = 0, size = fax.length; i < size; i++) {
			if (TextUtils.isEmpty(fax[i])) {
				continue;
			}

			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			value.put(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					fax[i]);
			value.put(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
			values.add(value);
		}

		// 向data表插入公司数据和职位
		String[] companys = card.company.split("@@@");
		String[] titles = card.position.split("@@@");
		// Companies and positions are paired by index, only up to the shorter list, and a pair is
		// skipped if either side is empty. Company "A@@@B" with position "X" yields one row, A
		// with title X, and B is dropped.
		for (int i = 0, size = Math.min(companys.length, titles.length); i < size; i++) {
			if (TextUtils.isEmpty(companys[i]) || TextUtils.isEmpty(titles[i])) {
				continue;
			}
			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			value.put(
					ContactsContract.CommonDataKinds.Organization.COMPANY,
					companys[i]);
			value.put(
					ContactsContract.CommonDataKinds.Organization.TITLE,
					titles[i]);
			values.add(value);
		}

		// 向data表插入IM数据
		String[] ims = card.im.split("@@@");
		// IM rows carry only data1; no protocol or type is set.
		for (int i = 0, size = ims.length; i < size; i++) {
			if (TextUtils.isEmpty(ims[i])) {
				continue;
			}
			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
			value.put(
					ContactsContract.CommonDataKinds.Im.DATA,
					ims[i]);
			values.add(value);
		}

		// 向data表插入地址数据
		String[] addresses = card.address.split("@@@");
		// Each address goes into FORMATTED_ADDRESS as one string; no structured parts are filled.
		for (int i = 0, size = addresses.length; i < size; i++) {
			if (TextUtils.isEmpty(addresses[i])) {
				continue;
			}
			value = new ContentValues();
			value.put(Data.RAW_CONTACT_ID, rawContactId);
			value.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			value.put(
					ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
					addresses[i]);
			values.add(value);
		}

		// Only the bulk insert is timed. The raw contact was committed by its own insert above, so
		// it exists whatever happens in bulkInsert.
		long t = System.currentTimeMillis();
		cr.bulkInsert(Data.CONTENT_URI,
				values.toArray(new ContentValues[values.size()]));
		DebugLog.logd("contact",
				"bulkInsert coast:" + (System.currentTimeMillis() - t));

		// The result is the raw contact id, not the aggregated contact id that lookups such as
		// number2Contact return.
		return String.valueOf(rawContactId);
	}

	/**
	 * Creates a raw contact under the given account, then queues one insert per list entry,
	 * spreading each String[] over the matching projection, and applies them all in one
	 * applyBatch. Returns the raw contact id as a string. Any list, or the display name, may be
	 * null to skip that kind. Provider exceptions propagate to the caller.
	 */
	public static String _insertContact(ContentResolver cr, String accountName,
			String accountType, String displayName,
			ArrayList<String[]> phone, ArrayList<String[]> email,
			ArrayList<String[]> im, ArrayList<String[]> address,
			ArrayList<String[]> organization, ArrayList<String[]> notes,
			ArrayList<String[]> nickname, ArrayList<String[]> website)
			throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is inserted at once, outside the batch, because every queued op needs
		// its real id. If applyBatch later throws, that raw contact remains without data rows.
		long rawContactId = insertRawContact(cr, accountName, accountType);
		String rawId = Long.toString(rawContactId);

		if (displayName != null)
			insertContactDisplayname(ops,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
					rawId, displayName);
		if (phone != null) {
			for (int j = 0; j < phone.size(); j++) {
				String[] item = phone.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_PHONENUMBER_CONTACT, item);
			}
		}
		if (email != null) {
			for (int j = 0; j < email.size(); j++) {
				String[] item = email.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_EAMIL_CONTACT, item);
			}
		}

		if (im != null) {
			for (int j = 0; j < im.size(); j++) {
				String[] item = im.get(j);
				insertItemToContact(ops,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_IM_CONTACT, item);
			}
		}
		if (address != null) {
			for (int j = 0; j < address.size(); j++) {
				String[] item = address.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_ADDRESS_CONTACT, item);
			}
		}
		if (organization != null) {
			for (int j = 0; j < organization.size(); j++) {
				String[] item = organization.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_ORGANIZATION_CONTACT, item);
			}
		}
		if (notes != null) {
			for (int j = 0; j < notes.size(); j++) {
				String[] item = notes.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_NOTES_CONTACT, item);
			}
		}
		if (nickname != null) {
			for (int j = 0; j < nickname.size(); j++) {
				String[] item = nickname.get(j);
				insertItemToContact(
						ops,
						ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
						rawId, PROJECTION_NICKNAMES_CONTACT, item);
			}
		}
		if (website != null) {
			for (int j = 0; j < website.size(); j++) {
				String[] item = website.get(j);
				insertItemToContact(
						ops,
						"vnd.android.cursor.item/website",
						rawId, PROJECTION_WEBSITES_CONTACT, item);
			}
		}

		// Every queued op is logged before the batch runs, so the log shows what was about to be
		// written.
		for (ContentProviderOperation operation : ops) {
			DebugLog.logd("operation=" + operation.toString());
		}
		// 批量添加数据
		long t = System.currentTimeMillis();
		ContentProviderResult[] res = cr.applyBatch(
				ContactsContract.AUTHORITY, ops);
		DebugLog.logd("contact",
				"applyBatch cost:" + (System.currentTimeMillis() - t));
		// The results are only logged, each by its count or URI. Nothing from them affects the
		// returned id.
		DebugLog.logd("res.length=" + res.length);
		for (ContentProviderResult result : res) {
			DebugLog.logd("result=" + result.toString());
			if (result != null) {
				DebugLog.logd("count=" + result.count);
			}

			if (result.uri != null) {
				DebugLog.logd("uri=" + result.uri.toString());
			}
		}
		return rawId;
	}

	// 向raw_contacts表插入账户信息，返回raw contact id
	private static long insertRawContact(ContentResolver cr,
			String accountName, String accountType) {
		// Column names are given as literal strings. Passing null for both stores a raw contact
		// with no account set.
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("account_type", accountType);
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
		// parseId reads the trailing number of the returned URI. A null URI from a rejected insert
		// throws here, before any data is queued.
		long rawContactId = ContentUris.parseId(rawContactUri);
		return rawContactId;
	}

	// 向data表插入联系人姓名
	private static void insertContactDisplayname(
			ArrayList<ContentProviderOperation> ops, String mimeType,
			String rawContactId, String displayName) throws RemoteException,
			OperationApplicationException {
		// The display name goes into StructuredName.DISPLAY_NAME. The raw contact id is passed as
		// a string, as in insertItemToContact.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						displayName).build());
	}

	// 向data表插入一条记录，包括mimeType，项目名以及项目值
	private static void insertItemToContact(
			ArrayList<ContentProviderOperation> ops, String mimeType,
			String rawContactId, String[] PROJECTION_CONTACT,
			String[] item) throws RemoteException,
			OperationApplicationException {

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		// Marks this op as a point where the provider may yield between operations of a long
		// batch.
		builder.withYieldAllowed(true);
		builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		builder.withValue(ContactsContract.Data.MIMETYPE, mimeType);

		// The loop runs over the projection's length. An item shorter than the projection throws
		// ArrayIndexOutOfBoundsException, and extra entries are ignored. For example, a phone item
		// {"123", "2", ""} sets data1 to "123", data2 to "2" and data3 to "".
		for (int i = 0; i < PROJECTION_CONTACT.length; i++) {
			builder.withValue(PROJECTION_CONTACT[i], item[i]);
		}

		ops.add(builder.build());
	}

	/**
	 * Prints every column of PROJECTION_CONTACTS for each contact in a visible group. Any failure,
	 * a null cursor included, is only printed, and finally closes the cursor if one was returned.
	 */
	public static void _getContacts(ContentResolver cr) {
		Cursor cursorContact = null;
		try {
			cursorContact = cr.query(ContactsContract.Contacts.CONTENT_URI,
					PROJECTION_CONTACTS, "in_visible_group=1", null, null);

			// Indexes are looked up once before the loop; a column the cursor lacks gets -1.
			final int[] indexs = getColumnIndexs(PROJECTION_CONTACTS,
					cursorContact);

			while (cursorContact.moveToNext()) {
				DebugLog.logd("------------------------------------");
				for (int i = 0; i < PROJECTION_CONTACTS.length; i++) {
					String value = cursorContact.getString(indexs[i]);
					SystemUtil.printlnInfo(PROJECTION_CONTACTS[i] + "=" + value);
				}
			}

		} catch (Exception localException) {
			localException.printStackTrace();

		} finally {
			if (cursorContact != null) {
				cursorContact.close();
			}
		}
	}

	/**
	 * Returns true when the URI for this raw contact id yields at least one row. It returns false
	 * when the URI yields none, when the cursor is null, or when the query throws, which is only
	 * logged.
	 */
	public static boolean queryContacts(ContentResolver cr, int rawContactId) {
		boolean bHasContact = false;

		try {
			Cursor cursorContact = cr.query(ContentUris.withAppendedId(
					RawContacts.CONTENT_URI, rawContactId), null, null, null,
					null);

			if (cursorContact != null) {

				if (cursorContact.getCount() > 0) {
					bHasContact = true;
				} else {
					bHasContact = false;
				}

				cursorContact.close();

			}
		} catch (Exception e) {
			DebugLog.logd(e.toString());
		}

		return bHasContact;
	}

	/**
	 * Maps each projection name to its cursor column index in the same order, so ret[i] belongs to
	 * projections[i]. getColumnIndex gives -1 for a missing column.
	 */
	private static int[] getColumnIndexs(String[] projections, Cursor c) {
		final int[] ret = new int[projections.length];

		for (int i = 0; i < projections.length; i++) {
			ret[i] = c.getColumnIndex(projections[i]);
		}

		return ret;
	}

	/**
	 * Creates a raw contact with a given-name row and a mobile phone row. One ContentValues is
	 * cleared and reused for each insert.
	 */
	public static void insert(ContentResolver cr, String name, String phoneNum) {
		ContentValues values = new ContentValues();
		Uri rawCotnactUri = cr.insert(RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawCotnactUri);

		// Only the exact empty string is skipped. Any other value, null included, still gets its
		// row.
		if (!"".equals(name)) {

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(
					ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					name);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}

		if (!"".equals(phoneNum)) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phoneNum);
			values.put(Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Deletes the raw contact addressed by this id and drops the deleted-row count, which mdelete
	 * returns instead.
	 */
	public void delete(ContentResolver cr, int rawContactId) {
		cr.delete(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI,
						rawContactId), null, null);
	}

	public void update(ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put("data1", "123");
		values.put("data2", 2);
		String where = "raw_contact_id=? AND mimetype=?";
		String[] whereParams = new String[] { "5",
				"vnd.android.cursor.item/phone_v2" };
		cr.update(ContactsContract.Data.CONTENT_URI, values, where, whereParams);
	}

	/**
	 * Overwrites fields of the raw contact card.contactRawId in one applyBatch. Most kinds are
	 * updates that replace the value in every row of that mimetype (and phone type). Work phones
	 * and addresses are deleted and re-inserted. An update whose selection matches no row writes
	 * nothing, so a field the contact never had is not added. Returns false only when applyBatch
	 * throws RemoteException or OperationApplicationException.
	 */
	public static boolean updateContact(ContentResolver cr, Card card) {
		DebugLog.logd(card.toString());

		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// step1: 更新联系人姓名信息
		// ---------------------------------------------------------
		String displayName = card.name;
		// Every StructuredName row of the raw contact gets card.name as its display name; no other
		// name parts are touched.
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								displayName)
						.build());

		// // step2：更新公司信息
		// ---------------------------------------------------------
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								card.company.replaceAll("@@@", ",")).build());

		// Company and title are written by two separate updates over the same selection, so every
		// Organization row of the contact ends up with the same pair. "@@@" pieces are joined with
		// commas, so "A@@@B" becomes "A,B".
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								card.position.replaceAll("@@@", ","))
						.build());

		// // step3：更新电话、手机、传真、邮箱、网站、IM数据
		// ---------------------------------------------------------
		// 更新家庭电话信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.phoneHome).build());

		// 删除旧的公司电话
		operations
				.add(ContentProviderOperation
						.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK) })
						.build());

		// The old TYPE_WORK rows are deleted by the op queued just before. Ops run in list order,
		// so these inserts come after the delete and are not removed by it. Each non-empty piece
		// becomes its own work-phone row.
		String[] phones = card.phoneCompany.replaceAll("ext", ",")
				.replaceAll("ext.", ",").split("@@@");
		for (int i = 0, size = phones.length; i < size; i++) {
			if (TextUtils.isEmpty(phones[i])) {
				continue;
			}
			operations
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									card.contactRawId)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									phones[i]).build());
		}

		// 更新手机信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.mobile).build());

		// 更新传真
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.fax).build());

		// 更新邮箱
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.Email.ADDRESS,
								card.email).build());

		// 更新网站信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE })
						.withValue("data1", card.webSite).build());

		// 更新IM
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] { card.contactRawId,
										ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.Im.DATA1,
								card.im).build());

		// // step4：更新地址
		// ---------------------------------------------------------
		String addrs = card.address;
		// 删除旧的地址
		operations
				.add(ContentProviderOperation
						.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE })
						.build());

		// 插入新地址
		if (addrs != null && addrs.length() > 0) {
			// Empty pieces are not skipped in this loop. Each piece goes into CITY with TYPE_OTHER
			// rather than into FORMATTED_ADDRESS.
			String[] address = addrs.split("@@@");
			for (int i = 0, size = address.length; i < size; i++) {
				operations
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(
										ContactsContract.Data.RAW_CONTACT_ID,
										card.contactRawId)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.CITY,
										address[i])
								.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
								.build());
			}
		}

		// // step5：更新备注
		// ---------------------------------------------------------
		operations.add(ContentProviderOperation
				.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						"raw_contact_id=? AND " + Data.MIMETYPE + "=?",
						new String[] {
								card.contactRawId,
								ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE })
				.withValue("data1", card.remark).build());

		// ret starts true and changes only in the two catch blocks. Individual results, including
		// updates that matched no row, are not checked.
		boolean ret = true;

		try {
			ContentProviderResult[] res = cr.applyBatch(
					ContactsContract.AUTHORITY, operations);

			// Ops are logged after the batch has run, followed by each result's count or URI.
			for (ContentProviderOperation operation : operations) {
				DebugLog.logd("operation=" + operation.toString());
			}

			DebugLog.logd("res.length=" + res.length);
			for (ContentProviderResult result : res) {
				DebugLog.logd("result=" + result.toString());

				if (result != null) {
					DebugLog.logd("count=" + result.count);
				}

				if (result.uri != null) {
					DebugLog.logd("uri=" + result.uri.toString());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Same flow as updateContact, but every update is narrowed by a type column: organization,
	 * email, website and IM rows of TYPE_WORK, phones by home, work, mobile or fax type, and
	 * addresses of TYPE_HOME. For those addresses, CITY gets the address and REGION and COUNTRY
	 * are set to null. Rows of other types are left alone, nothing is deleted or inserted, and
	 * "@@@"-joined strings are written whole. Returns false only when applyBatch throws one of its
	 * two checked exceptions.
	 */
	public static boolean updateContactEx(ContentResolver cr, Card card) {
		DebugLog.logd(card.toString());

		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// step1: 更新联系人姓名信息
		// ---------------------------------------------------------
		String displayName = card.name;
		// With name "A" and enName "B" the display name becomes "A,B". An empty enName leaves
		// card.name as it is.
		if (!TextUtils.isEmpty(card.enName)) {
			displayName += "," + card.enName;
		}
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								displayName)
						.build());

		// // step2：更新公司信息
		// ---------------------------------------------------------
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Organization.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										Organization.CONTENT_ITEM_TYPE,
										String.valueOf(Organization.TYPE_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								card.company).build());

		// Both organization updates touch only TYPE_WORK rows. Company and title are written as
		// given, with any "@@@" kept.
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Organization.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										Organization.CONTENT_ITEM_TYPE,
										String.valueOf(Organization.TYPE_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								card.position).build());

		// // step3：更新电话、手机、传真、邮箱、网站、IM数据
		// ---------------------------------------------------------
		// 更新家庭电话信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.phoneHome).build());

		// The work phone is updated in place, with "ext" turned into commas. All matching work
		// rows receive the same full string rather than one number each.
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.phoneCompany.replaceAll("ext", ",")
										.replaceAll("ext.", ",")).build());

		// 更新手机信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.mobile).build());

		// 更新传真
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Phone.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								card.fax).build());

		// 更新邮箱
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Email.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Email.ADDRESS,
								card.email).build());

		// 更新网站信息
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ Website.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Website.TYPE_WORK) })
						.withValue("data1", card.webSite).build());

		// 更新IM
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ ContactsContract.CommonDataKinds.Im.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.Im.TYPE_WORK) })
						.withValue(
								ContactsContract.CommonDataKinds.Im.DATA1,
								card.im).build());

		// // step4：更新地址
		// ---------------------------------------------------------
		operations
				.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(
								ContactsContract.Data.RAW_CONTACT_ID
										+ "=? AND "
										+ Data.MIMETYPE
										+ "=? AND "
										+ StructuredPostal.TYPE
										+ "=?",
								new String[] {
										card.contactRawId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) })
						.withValue(StructuredPostal.CITY,
								card.address).withValue(
								StructuredPostal.REGION, null).withValue(
								StructuredPostal.COUNTRY, null).build());

		// // step5：更新备注
		// ---------------------------------------------------------
		operations.add(ContentProviderOperation
				.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						"raw_contact_id=? AND " + Data.MIMETYPE + "=?",
						new String[] {
								card.contactRawId,
								ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE })
				.withValue("data1", card.remark).build());

		boolean ret = true;

		try {
			ContentProviderResult[] res = cr.applyBatch(
					ContactsContract.AUTHORITY, operations);

			for (ContentProviderOperation operation : operations) {
				DebugLog.logd("operation=" + operation.toString());
			}

			DebugLog.logd("res.length=" + res.length);
			for (ContentProviderResult result : res) {
				DebugLog.logd("result=" + result.toString());

				if (result != null) {
					DebugLog.logd("count=" + result.count);
				}

				if (result.uri != null) {
					DebugLog.logd("uri=" + result.uri.toString());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Logs how many phone rows store exactly this string in data1, walks the cursor position by
	 * position, then closes it.
	 */
	private void getContactByPhone(ContentResolver cr, String phone) {
		Cursor cursor = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"data1 = ?", new String[] { String.valueOf(phone) }, null);

		if (null == cursor) {
			DebugLog.logd("getContactByPhone null");
		} else {

			DebugLog.logd("getContactByPhone getCount() = " + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
			}
			cursor.close();
		}
	}

	/**
	 * Deletes the raw contact with this id and returns the provider's count of deleted rows, which
	 * is 0 when none matched.
	 */
	public static int mdelete(ContentResolver cr, int rawContactId) {

		int del = cr.delete(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI,
						rawContactId), null, null);

		return del;
	}

	// 从本地联系人中匹配参数的电话号码，返回对应联系人id，不存在对应电话号码则返回0
	public static int number2Contact(ContentResolver resolver, String phoneNumber) {
		// A null number returns 0 at once.
		int contactid = 0;
		if (phoneNumber == null)
			return 0;
		// A "@@@"-joined value is split and each piece looked up recursively. The first piece
		// giving a positive id wins, so "111@@@222" reaches 222 only when 111 finds nothing.
		if (phoneNumber.contains("@@@")) {
			String[] phoneNumberArr = phoneNumber.split("@@@");
			for (int i = 0; i < phoneNumberArr.length; i++) {
				contactid = number2Contact(resolver, phoneNumberArr[i]);
				if (contactid > 0) {
					break;
				}
			}
		} else {
			Cursor c = null;
			try {
				// The number is appended to the filter URI unchanged, and the first row's
				// contact_id is the result. A null cursor, no rows, or any exception all give 0.
				// finally closes the cursor on every path, including the early returns.
				final Uri uri = Uri.parse(CONTACT_QUERY_ADDRESS + phoneNumber);
				c = resolver.query(uri, null, null, null, null);
				if (c == null)
					return 0;

				if (c.moveToNext()) {
					contactid = c.getInt(c.getColumnIndex("contact_id"));
					return contactid;
				} else {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return contactid;
	}

	/**
	 * Looks up all non-empty "@@@" pieces at once with an exact data1 match on phone rows, instead
	 * of the filter URI used by number2Contact. Returns the contact_id of the first row, or 0.
	 */
	public static int newNumber2Contact(ContentResolver resolver,
			String phoneNumber) {
		int contactid = 0;
		if (!TextUtils.isEmpty(phoneNumber)) {
			String[] phones = phoneNumber.split("@@@");
			String project[] = { "contact_id" };
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			// The mimetype is the first argument, so the numbers added below line up with the
			// placeholders that follow it in order.
			args.add("vnd.android.cursor.item/phone_v2");
			// For "123@@@@@@456" the selection becomes "mimetype=? AND data1 in (?,?)" with
			// arguments phone mimetype, "123", "456"; the empty piece adds nothing.
			for (String phone : phones) {
				if (!TextUtils.isEmpty(phone)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("?");
					args.add(phone);
				}
			}
			String selection = "mimetype=? AND data1 in (" + sb.toString()
					+ ")";
			String[] selectionArgs = args.toArray(new String[args.size()]);
			Cursor cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI, project, selection,
					selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// contact_id is read as a string and parsed. Only the first row counts, and
					// the cursor is closed whether or not it had a row.
					contactid = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("contact_id")));

				}
				cursor.close();
			}
		}
		return contactid;
	}

	/**
	 * Returns the raw_contact_id of the first email row whose address exactly equals a non-empty
	 * "@@@" piece. It returns -1 when the input is empty or nothing matches, while the phone
	 * lookups use 0.
	 */
	public static int findContact(ContentResolver resolver, String email) {
		int id = -1;

		if (!TextUtils.isEmpty(email)) {
			String[] emails = email.split("@@@");
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			args.add("vnd.android.cursor.item/email_v2");
			for (String e : emails) {
				if (!TextUtils.isEmpty(e)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("?");
					args.add(e);
				}
			}

			String[] project = { "raw_contact_id" };
			String selection = "mimetype=? AND data1 in (" + sb.toString()
					+ ")";
			String[] selectionArgs = args.toArray(new String[args.size()]);
			Cursor c = resolver.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					project, selection, selectionArgs, null);
			if (c != null) {
				if (c.moveToNext()) {
					// Column 0 is raw_contact_id, the only projected column.
					id = Integer.parseInt(c.getString(0));
				}
				c.close();
			}
		}
		return id;
	}

	/**
	 * Builds an exact-match phone query like newNumber2Contact, but each number is tried both with
	 * and without a leading "+86". A row counts only if its display_name contains the non-empty
	 * enName or cnName. Returns that row's contact_id, or 0.
	 */
	public static int newFindContectByNameAndNum(ContentResolver resolver,
			String phoneNumber, String enName, String cnName) {
		int id = 0;
		if (!TextUtils.isEmpty(phoneNumber)) {
			String[] phones = phoneNumber.split("@@@");
			String project[] = { "contact_id", "display_name" };
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			args.add("vnd.android.cursor.item/phone_v2");
			for (String phone : phones) {
				if (!TextUtils.isEmpty(phone)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("?");
					args.add(phone);
					// "+86123" adds "123" as a second argument, and "123" adds "+86123", so a
					// stored number in either form matches. Each piece therefore adds two
					// placeholders.
					if (phone.startsWith("+86")) {
						sb.append(",?");
						args.add(phone.substring(3));
					} else {
						sb.append(",?");
						args.add("+86" + phone);
					}
				}
			}
			String selection = "mimetype=? AND data1 in (" + sb.toString()
					+ ")";
			String[] selectionArgs = args.toArray(new String[args.size()]);
			Cursor cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI, project, selection,
					selectionArgs, null);
			if (cursor != null) {
			// Rows are scanned until one name matches; rows with other names are passed over.
			// findContactByNameAndNum, by contrast, checks only the first row.
			while (cursor.moveToNext()) {
				int contactId = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("contact_id")));
				String displayName = cursor.getString(cursor
						.getColumnIndex("display_name"));
				if ((!TextUtils.isEmpty(enName) && displayName.contains(enName))
						|| (!TextUtils.isEmpty(cnName) && displayName
								.contains(cnName))) {
					id = contactId;
					break;
				}
			}
			cursor.close();
			}
		}
		return id;
	}

	// 从本地联系人中匹配联系人姓名和电话号码，返回对应联系人id，不存在对应则返回0
	public static int findContactByNameAndNum(ContentResolver resolver,
			String phoneNumber, String enName, String cnName) {
		// An empty or null number returns 0. "@@@" pieces are tried in order, and the first
		// positive id is returned.
		int contactid = 0;
		if (TextUtils.isEmpty(phoneNumber))
			return 0;
		if (phoneNumber.contains("@@@")) {
			String[] phoneNumberArr = phoneNumber.split("@@@");
			for (int i = 0; i < phoneNumberArr.length; i++) {
				contactid = findContactByNameAndNum(resolver,
						phoneNumberArr[i], enName, cnName);
				if (contactid > 0) {
					return contactid;
				}
			}
			return 0;
		} else {
			Cursor c = null;
			try {
				final Uri uri = Uri.parse(CONTACT_QUERY_ADDRESS + phoneNumber);
				c = resolver.query(uri, null, null, null, null);
				if (c == null)
					return 0;

				// Only the first row of the filter lookup is examined. Its contact_id is returned
				// if its display_name contains enName or cnName; otherwise the result is 0, even
				// if later rows would match.
				if (c.moveToNext()) {
					String display_name = c.getString(c
							.getColumnIndex("display_name"));
					contactid = c.getInt(c.getColumnIndex("contact_id"));
					// 通过姓名和电话同时匹配
					if (!TextUtils.isEmpty(enName)
							&& display_name.contains(enName)) {
						return contactid;
					}
					if (!TextUtils.isEmpty(cnName)
							&& display_name.contains(cnName)) {
						return contactid;
					}
					return 0;
				} else {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
	}

	/**
	 * Writes each card into the device contacts one at a time and reports progress after every
	 * card. A card with a numeric contactRawId of 0 or more is merged into that raw contact.
	 * Otherwise a matching raw contact is searched for and merged into, or a new one is created,
	 * and the id is stored on the card and in the Cards table for the current user. A null list
	 * does nothing.
	 */
	public static void saveCardsToMobile(Context context, List<Card> cards,
			SaveCardsToContactsListener listener) {
		if (cards == null)
			return;

		SaveContactController saveContactController = null;
		// The controller's lookup is used only when the context is a YNCommonActivity; any other
		// context falls back to the static findContact.
		if (context instanceof YNCommonActivity) {
			saveContactController = new SaveContactController(
					(YNCommonActivity) context);
		}

		try {
			ContentResolver cr = context.getContentResolver();
			int size = cards.size();
			Card card;
			String rawContactId;

			for (int i = 0; i < size; i++) {
				card = cards.get(i);

				try {
					// 企业属性
					if (card.getCompanyType()) {
						// A company-type card temporarily uses its company as lastName while being
						// written. The finally block resets lastName to "" after each card.
						card.lastName = card.getCompany();
					}

					// 有id 更新
					if (!TextUtils.isEmpty(card.contactRawId)
							&& Integer.parseInt(card.contactRawId) >= 0) {
						// A card that already carries a raw id is merged directly and skips the
						// Cards table write below, so its stored id is left as it is. A
						// non-numeric id throws NumberFormatException into the generic handler.
						updateContact(String.valueOf(card.contactRawId), card,
								cr);
						continue;
					}

					if (saveContactController == null) {
						rawContactId = findContact(card, cr);
					} else {
						rawContactId = saveContactController
								.findContactRawId(card);
					}

					DebugLog.logd("contact", "findContact rawCntactId:"
							+ rawContactId + " , progress:" + i);

					// 存在 更新
					if (Integer.parseInt(rawContactId) >= 0) {
						updateContact(String.valueOf(rawContactId), card, cr);

					}
					// 不存在通讯录新建联系人
					else {
						rawContactId = String
								.valueOf(insertCardToContact(card, cr));
						// insertCardToContact returns Integer.MIN_VALUE when the raw contact
						// insert gave no URI. The whole save stops there, with no later cards
						// handled and no GUI event posted.
						if (rawContactId.equals(String
								.valueOf(Integer.MIN_VALUE))) {
							return;
						}

						// Sets "1" under "saveToMobile" plus UserSharePreferences.getId() once a
						// new contact has been created.
						UserSharePreferences.set("saveToMobile"
								+ UserSharePreferences.getId(), "1");
					}

					ContentValues tempValues = new ContentValues();
					card.contactRawId = rawContactId;
					tempValues.put("contactRawId", card.contactRawId);
					String userId = PreferenceWrapper.get("userID", "0");

					// The id is written back to this card's row for the "userID" preference, which
					// defaults to "0". userId and cardID are concatenated into the where clause.
					Cards.update(context, tempValues, "userid='" + userId
							+ "' AND cardid='" + card.cardID + "'" , null);

				} catch (UpdateException ue) {
					// updateContact wraps every failure in UpdateException. If
					// PermissionsChecker.isCheckWritContact() is false, OnInsertError is reported
					// and the save stops. Otherwise a fresh contact is created for the card
					// instead of the merge, and its id is stored. Errors in that fallback are only
					// printed.
					ue.printStackTrace();
					if (!PermissionsChecker.isCheckWritContact()) {
						if (listener != null) {
							listener.OnInsertError();
						}
						return;
					}
					try {
						rawContactId = String
								.valueOf(insertCardToContact(card, cr));
						UserSharePreferences
								.set("saveToMobile"
										+ UserSharePreferences.getId(), "1");
						DebugLog.logd("contact", "insertContact rawCntactId:"
								+ rawContactId + " , progress:" + i);

						ContentValues tempValues = new ContentValues();
						card.contactRawId = rawContactId;
						tempValues.put("contactRawId", card.contactRawId);
						String userId = PreferenceWrapper.get("userID", "0");
						Cards.update(context, tempValues, "userid='" + userId
								+ "' AND cardid='" + card.cardID + "'", null);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					// Any other failure for a card is handed to YNOtherException. The finally
					// block still resets lastName and reports progress.
					new YNOtherException(e).throwException();
				} finally {

					if (card.getCompanyType()) {
						card.lastName = "";
					}

					if (listener != null) {
						// Progress is the count of cards handled so far, starting at 1, and fires
						// for merged, inserted and failed cards alike.
						listener.OnProgressChanged(i + 1);
					}
				}
			}

			// After the last card, MainActivity.MainUpdateEvent with ACTION_UPDATE_GUI is posted
			// on the default EventBus; an early return skips it.
			EventBus.getDefault().post(
					new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		} catch (Exception e) {
			// A failure outside the per-card handling, such as in getContentResolver, reports
			// OnInsertError before being handed to YNOtherException.
			if (listener != null) {
				listener.OnInsertError();
			}

			new YNOtherException(e).throwException();
		}
	}

	/**
	 * 名片导入通讯录监听事件
	 * 
	 */
	public static interface SaveCardsToContactsListener {

		/**
		 * 导入通讯录进度改变
		 * 
		 * @param progress
		 */
		public void OnProgressChanged(int progress);

		public void OnInsertFinished();

		/** 插入错误 */
		public void OnInsertError();

		public void OnInsertCancel();
	}

	/**
	 * Every callback is empty, so a caller can subclass this and override only the ones it needs.
	 */
	public static class OnSaveCardToContactsListenerImp implements
			SaveCardsToContactsListener {

		/**
		 * 导入通讯录进度改变
		 * 
		 * @param progress
		 */
		public void OnProgressChanged(int progress) {

		}

		public void OnInsertFinished() {

		}

		/** 插入错误 */
		public void OnInsertError() {

		}

		public void OnInsertCancel() {

		}
	}

	/**
	 * True when any Data row carries this raw_contact_id. A raw contact with no data rows, or a
	 * null cursor, counts as missing.
	 */
	public static boolean isContactExists(String contactRawId,
			ContentResolver cr) {
		boolean ret = false;
		Cursor c = cr.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(contactRawId) }, null);
		if (c != null) {
			if (c.moveToNext()) {
				ret = true;
			}

			c.close();
		}

		return ret;
	}

	/**
	 * Searches for a raw contact matching the card, first by phone and then by email, and returns
	 * its raw_contact_id as a string, or "-1". A phone match also needs a name match or a shared
	 * email; an email match needs a name match. card.mobile and card.email must be non-null.
	 */
	public static String findContact(Card card, ContentResolver cr) {
		// 查询电话
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();

		String[] mobiles = card.mobile.split("@@@");
		for (String mobile : mobiles) {
			if (!TextUtils.isEmpty(mobile)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("?");
				args.add(mobile);
				// Each mobile adds two placeholders, itself and its "+86" variant, as in
				// newFindContectByNameAndNum.
				if (mobile.startsWith("+86")) {
					sb.append(",?");
					args.add(mobile.substring(3));
				} else {
					sb.append(",?");
					args.add("+86" + mobile);
				}
			}
		}

		String[] project = { "raw_contact_id", "display_name" };
		// The mimetype is written into the selection, so args holds only the numbers, in
		// placeholder order.
		String selection = "mimetype='vnd.android.cursor.item/phone_v2' AND data1 in ("
				+ sb.toString() + ")";
		Cursor c = cr.query(Data.CONTENT_URI, project, selection,
				args.toArray(new String[args.size()]), null);
		if (c != null) {
			while (c.moveToNext()) {
				String rawContactId = c.getString(0);

				String displayName = c.getString(1);
				if (!TextUtils.isEmpty(displayName)) {
					// The name test passes when the display name contains firstName, enFirstName
					// or enMiddleName, or equals name exactly. Empty card fields take no part.
					if ((!TextUtils.isEmpty(card.firstName) && displayName
							.contains(card.firstName))
							|| (!TextUtils.isEmpty(card.enFirstName) && displayName
									.contains(card.enFirstName))
							|| (!TextUtils.isEmpty(card.enMiddleName) && displayName
									.contains(card.enMiddleName))
							|| (!TextUtils.isEmpty(card.name) && displayName
									.equals(card.name))) {
						c.close();
						return rawContactId;
					}
				}

				// 有邮箱 使用邮箱核对
				if (!TextUtils.isEmpty(card.email)) {
					// Without a name match, this raw contact's email rows are read. It matches
					// when any stored address occurs as a substring of the card's whole
					// "@@@"-joined email string.
					Cursor query_c = cr.query(ContactsContract.Data.CONTENT_URI,
							new String[] { Email.DATA }, "raw_contact_id=? and mimetype=?",
							new String[] { rawContactId,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
							null);
					if (query_c != null) {
						while (query_c.moveToNext()) {
							String email = query_c.getString(0);
							if (!TextUtils.isEmpty(card.email)
									&& !TextUtils.isEmpty(email)) {
								if (card.email.contains(email)) {
									query_c.close();
									c.close();
									return rawContactId;
								}
							}
						}

						query_c.close();
					}

				}
			}

			// Reached only when no phone row matched. The cursor is closed before the email pass
			// reuses sb and args.
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 查询邮箱
		String[] emails = card.email.split("@@@");
		// The builders are reset so the email query gets its own placeholders. In this pass only
		// the name test decides a match.
		sb.setLength(0);
		args.clear();
		for (String e : emails) {
			if (!TextUtils.isEmpty(e)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("?");
				args.add(e);
			}
		}

		selection = "mimetype='vnd.android.cursor.item/email_v2' AND data1 in ("
				+ sb.toString() + ")";
		// The same projection is reused, so column 0 is still raw_contact_id and column 1 is
		// display_name.
		c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, project,
				selection, args.toArray(new String[args.size()]), null);
		if (c != null) {
			while (c.moveToNext()) {
				String rawContactId = c.getString(0);

				String displayName = c.getString(1);
				if (!TextUtils.isEmpty(displayName)) {
					if ((!TextUtils.isEmpty(card.firstName) && displayName
							.contains(card.firstName))
							|| (!TextUtils.isEmpty(card.enFirstName) && displayName
									.contains(card.enFirstName))
							|| (!TextUtils.isEmpty(card.enMiddleName) && displayName
									.contains(card.enMiddleName))
							|| (!TextUtils.isEmpty(card.name) && displayName
									.equals(card.name))) {
						c.close();
						return rawContactId;
					}
				}
			}

			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// "-1" means no match; saveCardsToMobile reads any id of 0 or more as a real raw contact.
		return "-1";
	}

	/**
	 * Merges the card into an existing raw contact. It rewrites the display name at once, then
	 * queues Data rows only for values the contact does not already hold and adds them in one
	 * bulkInsert. Existing rows are never changed or removed. Any exception is printed and
	 * rethrown as UpdateException, which saveCardsToMobile catches to insert a new contact
	 * instead.
	 */
	public static void updateContact(String rawContactId, Card card,
			ContentResolver cr) throws UpdateException {
		try {
			
			// step1: 插入姓名信息
			// ---------------------------------------------------------
			ContentValues values = new ContentValues();

			values.clear();
			
			// The display name comes from SaveContactController.getName, as in insertCardToContact
			// and both batch methods.
			final String displayName = SaveContactController.getName(card);
			
			values.put(StructuredName.DISPLAY_NAME, displayName);
			
			// This update runs immediately, before the lookups below, so the new name remains even
			// if a later step throws.
			cr.update(
					Data.CONTENT_URI,
					values,
					Data.RAW_CONTACT_ID
							+ "=? AND " + Data.MIMETYPE + "=?",
					new String[] {
							rawContactId,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });

			List<ContentValues> valuesList = new ArrayList<ContentValues>();

			// // step2：插入手机、电话、传值、邮箱、网站信息
			// ---------------------------------------------------------
			// 插入手机
			String[] mobiles = ChooseContactWayActivity.getArrayString(
					-100, card.mobile,
					card.phoneIphone, card.phoneHome,
					new JSON(card.phoneOther).getString("other"));
			// The mobile list is built by ChooseContactWayActivity.getArrayString from mobile,
			// phoneIphone, phoneHome and the "other" entry of phoneOther's JSON.
			for (String mobile : mobiles) {
				if (!TextUtils.isEmpty(mobile)) {
					
					String[] project = { "raw_contact_id" };
					// A number counts as present when any phone row of this raw contact stores
					// exactly the same string, whatever its type. Only absent numbers are queued,
					// as TYPE_MOBILE.
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=?";
					String[] selectionArgs = { rawContactId, "vnd.android.cursor.item/phone_v2", mobile };
					
					Cursor cursor = cr.query(Data.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();
							
							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values1.put(Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							values1.put(Phone.NUMBER, mobile);
							
							valuesList.add(values1);
						}
						cursor.close();
					}
				}
			}

			
			//照片
			if(!StringUtil.isEmpty(card.getPhotoRemotePath())) {
				
				// The photo row is added only when BitmapCacheManager reports a file for the
				// remote path. It is queued without checking for an existing photo row.
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.url = card.getPhotoRemotePath();
				if(BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
					
					values = new ContentValues();
					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE,
							Photo.CONTENT_ITEM_TYPE);
					values.put(Photo.PHOTO, Util.getByteFromScreenMultiple(task, 4));
					valuesList.add(values);
				}
			}
			
			// 插入公司电话
			String[] phones = card.phoneCompany.replaceAll("ext", ",")
					.replaceAll("ext.", ",").split("@@@");
			// A work phone counts as present only when a row has both the same number and
			// TYPE_WORK in data2. The same number stored as a mobile therefore still gets a work
			// row.
			phones = Tool.deduplicateArray(phones);
			for (int i = 0, size = phones.length; i < size; i++) {
				if (!TextUtils.isEmpty(phones[i])) {
					String[] project = { "raw_contact_id" };
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=? AND data2=?";
					String[] selectionArgs = { rawContactId, Phone.CONTENT_ITEM_TYPE, phones[i],String.valueOf(Phone.TYPE_WORK) };
					
					Cursor cursor = cr.query(Phone.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();
							
							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values1.put(Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							values1.put(Phone.NUMBER, phones[i]);
							
							valuesList.add(values1);
						}
						cursor.close();
					}
				}
			}

			// 插入邮箱
			String[] emails = ChooseContactWayActivity.getArrayString(
					-100, card.email,
					card.emailWork, card.emailPrivate,
					new JSON(card.emailOther).getString("other"));

			// The email list comes from email, emailWork, emailPrivate and emailOther's "other"
			// entry. Presence is an exact data1 match among this raw contact's email rows, and new
			// rows get no type.
			for (String email : emails) {
				if (!TextUtils.isEmpty(email)) {

					String[] project = { "raw_contact_id" };
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=?";
					String[] selectionArgs = { rawContactId, Email.CONTENT_ITEM_TYPE ,email};
					
					Cursor cursor = cr.query(Email.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();
							
							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
							values1.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
							valuesList.add(values1);
						}
						cursor.close();
					}
				}
			}

			// step3：插入公司、页签
			// ---------------------------------------------------------
			String[] companys = card.company.split("@@@");
			companys = Tool.deduplicateArray(companys);
			String[] titles = card.position.split("@@@");
			titles = Tool.deduplicateArray(titles);

			// The shorter of companies and titles is padded with "", so "A@@@B" with position "X"
			// pairs A with X and B with an empty title. A row counts as present only with the same
			// company in data1 and title in data4.
			int size = Math.max(companys.length, titles.length);
			if (companys.length < size) {
				String[] temps = companys;
				companys = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						companys[i] = temps[i];
					}else{
						companys[i] = "";
					}
				}
			} else if (titles.length < size) {
				String[] temps = titles;
				titles = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						titles[i] = temps[i];
					}else{
						titles[i] = "";
					}
				}
			}
			for (int i = 0; i < size; i++) {
				if (companys[i] != null && titles[i] != null) {
					
					String[] project = { "raw_contact_id" };
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=? AND data4=?";
					String[] selectionArgs = { rawContactId, Organization.CONTENT_ITEM_TYPE, companys[i] ,titles[i]};
					
					Cursor cursor = cr.query(Data.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();

							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
							values1.put(Organization.COMPANY,companys[i]);
							values1.put(Organization.TITLE,titles[i]);
							valuesList.add(values1);
						}
						cursor.close();
					}
				}
			}

			// step4：插入传真
			// ---------------------------------------------------------
			String[] fax = card.fax.split("@@@");

			// A fax counts as present only with the same number and TYPE_FAX_WORK. These pieces
			// are not passed through Tool.deduplicateArray here.
			for (int i = 0; i < fax.length; i++) {
				if (!TextUtils.isEmpty(fax[i])) {
					
					String[] project = { "raw_contact_id" };
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=? AND data2=?";
					String[] selectionArgs = { rawContactId, Phone.CONTENT_ITEM_TYPE, fax[i],String.valueOf(Phone.TYPE_FAX_WORK) };
					
					Cursor cursor = cr.query(Phone.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();
							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values1.put(Phone.NUMBER, fax[i]);
							values1.put(Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
							valuesList.add(values1);
						}
						cursor.close();
					}
					
					
				}
			}

			// step5：插入IM
			// ---------------------------------------------------------
			String[] ims = CardController.getAllIM(card);

			// index counts the arrays from CardController.getAllIM, empty ones included, so the
			// entry at position 1 gets PROTOCOL_QQ. Each entry may hold several "@@@"-joined
			// handles, and these pieces are not checked for emptiness.
			int index = 0;
			for (String im : ims) {
				if (!TextUtils.isEmpty(im)) {
					String[] temp = im.split("@@@");
					for (int i = 0; i < temp.length; i++) {
						
						String[] project = { "raw_contact_id" };
						String selection =  "raw_contact_id=? AND mimetype=? AND data1=?";
						String[] selectionArgs = { rawContactId, Im.CONTENT_ITEM_TYPE, temp[i] };
						
						Cursor cursor = cr.query(Data.CONTENT_URI, project, selection, selectionArgs, null);
						if(cursor != null){
							if (!cursor.moveToNext()) {
								
								ContentValues values1 = new ContentValues();
								values1.put(Data.RAW_CONTACT_ID,rawContactId);
								values1.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
								
								if (index == 1) {
									values1.put(Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
								}
								
								values1.put(Im.DATA1, temp[i]);
								valuesList.add(values1);
							}
							cursor.close();
						}
						
					}
				}

				index++;
			}

			// step6：插入地址
			// ---------------------------------------------------------
			String[] addresses = card.address.split("@@@");

			// Addresses are compared on data1, the column FORMATTED_ADDRESS uses, so only
			// identical full text counts as present.
			for (int i = 0, size1 = addresses.length; i < size1; i++) {
				if (!TextUtils.isEmpty(addresses[i])) {
					
					String[] project = { "raw_contact_id" };
					String selection =  "raw_contact_id=? AND mimetype=? AND data1=?";
					String[] selectionArgs = { rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, addresses[i] };
					
					Cursor cursor = cr.query(StructuredPostal.CONTENT_URI, project, selection, selectionArgs, null);
					if(cursor != null){
						if (!cursor.moveToNext()) {
							
							ContentValues values1 = new ContentValues();
							values1.put(Data.RAW_CONTACT_ID,rawContactId);
							values1.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
							values1.put(StructuredPostal.FORMATTED_ADDRESS, addresses[i]);
							valuesList.add(values1);
						}
						cursor.close();
					}
					
					
				}
			}

			// step7：插入网站
			// ---------------------------------------------------------
			String website = card.webSite;
			// 插入网站
			if (!TextUtils.isEmpty(website)) {
				
				// The single website from webSite is matched on data1 and stored as Website.URL,
				// which is the same column.
				String[] project = { "raw_contact_id" };
				String selection =  "raw_contact_id=? AND mimetype=? AND data1=?";
				String[] selectionArgs = { rawContactId, Website.CONTENT_ITEM_TYPE, website };
				
				Cursor cursor = cr.query(Data.CONTENT_URI, project, selection, selectionArgs, null);
				if(cursor != null){
					if (!cursor.moveToNext()) {
						
						ContentValues values1 = new ContentValues();
						values1.put(Data.RAW_CONTACT_ID,rawContactId);
						values1.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
						values1.put(Website.URL, website);
						valuesList.add(values1);
					}
					cursor.close();
				}
			}

			// All queued rows go in through one bulkInsert; when nothing is missing, an empty
			// array is passed.
			ContentValues[] valuesArray = new ContentValues[valuesList.size()];
			valuesList.toArray(valuesArray);
			cr.bulkInsert(ContactsContract.Data.CONTENT_URI, valuesArray);

		} catch (Exception ue) {
			ue.printStackTrace();
			throw new UpdateException();
		}
	}

	/**
	 * Creates a raw contact and bulk-inserts the same kinds of rows that updateContact merges,
	 * here without checking for existing ones. Returns the new raw id, or Integer.MIN_VALUE with
	 * nothing written when the raw contact insert returns a null URI; saveCardsToMobile stops on
	 * that value. The card fields that are split here must be non-null.
	 */
	public static long insertCardToContact(Card card, ContentResolver cr)
			throws Exception {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();

		// step1: 插入名称
		// ---------------------------------------------------------
		ContentValues values = new ContentValues();
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);

		long rawContactId;
		if (rawContactUri == null) {
			rawContactId = Integer.MIN_VALUE;
		} else {
			rawContactId = ContentUris.parseId(rawContactUri);

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			
			String name = SaveContactController.getName(card);
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			
			valuesList.add(values);

			// step2：插入手机、电话、传值、邮箱、网站信息
			// ---------------------------------------------------------
			// 插入手机
			String[] mobiles = ChooseContactWayActivity.getArrayString(
					-100, card.mobile,
					card.phoneIphone, card.phoneHome,
					new JSON(card.phoneOther).getString("other"));
			for (String mobile : mobiles) {
				if (!TextUtils.isEmpty(mobile)) {
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID,Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values1.put(Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					values1.put(Phone.NUMBER, mobile);
					valuesList.add(values1);
				}
			}
			
			//照片
			if(!StringUtil.isEmpty(card.getPhotoRemotePath())) {
				
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.url = card.getPhotoRemotePath();
				if(BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
					
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID, rawContactId);
					values1.put(Data.MIMETYPE,
							Photo.CONTENT_ITEM_TYPE);
					values1.put(Photo.PHOTO, Util.getByteFromScreenMultiple(task, 4));
					valuesList.add(values1);
				}
			}

			// 插入邮箱
			String[] emails = ChooseContactWayActivity.getArrayString(
					-100, card.email,
					card.emailWork, card.emailPrivate,
					new JSON(card.emailOther).getString("other"));

			for (String email : emails) {
				if (!TextUtils.isEmpty(email)) {
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					values1.put(
							ContactsContract.CommonDataKinds.Email.ADDRESS,
							email);
					valuesList.add(values1);
				}
			}

			// step3：插入公司、页签
			// ---------------------------------------------------------
			String[] companys = card.company.split("@@@");
			// Padding works as in updateContact: with two companies and one title, titles becomes
			// {title, ""} and two Organization rows are added.
			companys = Tool.deduplicateArray(companys);
			String[] titles = card.position.split("@@@");
			titles = Tool.deduplicateArray(titles);

			int size = Math.max(companys.length, titles.length);
			if (companys.length < size) {
				String[] temps = companys;
				companys = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						companys[i] = temps[i];
					}else{
						companys[i] = "";
					}
				}
			} else if (titles.length < size) {
				String[] temps = titles;
				titles = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						titles[i] = temps[i];
					}else{
						titles[i] = "";
					}
				}
			}
			for (int i = 0; i < size; i++) {
				if (companys[i] != null && titles[i] != null) {
					ContentValues values1 = new ContentValues();

					values1.put(Data.RAW_CONTACT_ID,
							Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					values1.put(
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							companys[i]);
					values1.put(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							titles[i]);
					valuesList.add(values1);
				}
			}

			// step4：插入公司电话
			// ---------------------------------------------------------
			String[] phones = card.phoneCompany.replaceAll("ext", ",")
					.replaceAll("ext.", ",").split("@@@");
			// Work phones have "ext" turned into commas before splitting, as in newInsert.
			phones = Tool.deduplicateArray(phones);
			for (int i = 0, size1 = phones.length; i < size1; i++) {
				if (!TextUtils.isEmpty(phones[i])) {
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID,
							Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values1.put(Phone.NUMBER, phones[i]);
					values1.put(Phone.TYPE, Phone.TYPE_WORK);
					valuesList.add(values1);
				}
			}

			// step5：插入传真
			// ---------------------------------------------------------
			String[] fax = card.fax.split("@@@");
			fax = Tool.deduplicateArray(fax);
			for (int i = 0, size1 = fax.length; i < size1; i++) {
				if (!TextUtils.isEmpty(fax[i])) {
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID,
							Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values1.put(Phone.NUMBER, fax[i]);
					values1.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
					valuesList.add(values1);
				}
			}

			// step6：插入IM
			// ---------------------------------------------------------
			String[] ims = CardController.getAllIM(card);

			// The array position i decides the protocol: the entry at index 1 of getAllIM's result
			// gets PROTOCOL_QQ, and the others get none. Pieces of each entry are not checked for
			// emptiness.
			for (int i = 0, size1 = ims.length; i < size1; i++) {
				if (!TextUtils.isEmpty(ims[i])) {
					String[] temp = ims[i].split("@@@");
					for (int j = 0, size2 = temp.length; j < size2; j++) {
						ContentValues values1 = new ContentValues();
						values1.put(Data.RAW_CONTACT_ID,
								Long.valueOf(rawContactId));
						values1.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
						if (i == 1) {
							values1.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
						}
						values1.put(Im.DATA1, temp[j]);
						valuesList.add(values1);
					}
				}
			}

			// step7：插入地址
			// ---------------------------------------------------------
			String[] addresses = card.address.split("@@@");
			addresses = Tool.deduplicateArray(addresses);
			for (int i = 0, size1 = addresses.length; i < size1; i++) {
				if (!TextUtils.isEmpty(addresses[i])) {
					ContentValues values1 = new ContentValues();
					values1.put(Data.RAW_CONTACT_ID,
							Long.valueOf(rawContactId));
					values1.put(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);
					values1.put(
							ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
							addresses[i]);
					valuesList.add(values1);
				}
			}

			// step8：插入网站
			// ---------------------------------------------------------
			String website = card.webSite;
			// 插入网站
			if (!TextUtils.isEmpty(website)) {
				ContentValues values1 = new ContentValues();
				values1.put(Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
				values1.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				values1.put(Website.URL, website);
				valuesList.add(values1);
			}

			ContentValues[] valuesArray = new ContentValues[valuesList.size()];
			valuesList.toArray(valuesArray);
			// One bulkInsert writes every row, with the name row first in the list.
			cr.bulkInsert(Data.CONTENT_URI, valuesArray);
		}

		return rawContactId;
	}

	// 更新联系人卡片信息
	public static void updateContactBatch(List<ContactModel> contactModels, Map<String, Card> map, ContentResolver cr, OnSaveContactListener listener){
		// For each card marked for saving, queues updates of Data rows whose raw_contact_id equals
		// the map key; each mobile, e-mail, company, phone, fax, IM and address updates the row holding it or adds one. Ops are applied every 10 entries and
		// once at the end. Batch failures are only logged. A null or empty map does nothing.
		if(map == null || map.size() == 0){
			return;
		}
		// ops collects operations across several cards. It is applied and cleared at each flush,
		// and whatever remains goes in one final applyBatch.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();	
		
		int progress = 0;
		TimeUtil timeUtil = new TimeUtil();
		
		for(Map.Entry<String, Card> entry : map.entrySet()){
			
			// The flush runs at the start of an entry when progress is a nonzero multiple of 10.
			// progress grows only when a listener is given, so without one nothing is applied
			// until the loop ends.
			if(progress != 0 && progress % 10 == 0){
				if (ops.size() != 0) {

					timeUtil.println("update准备插入:");
					// s starts empty, so the log reports 0 when applyBatch throws. The ops are
					// cleared either way, so a failed chunk is not retried.
					ContentProviderResult[] s = new ContentProviderResult[0];
					try {
						s = cr.applyBatch(ContactsContract.AUTHORITY, ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					SystemUtil.printlnInfo("update插入联系人  progress:" + progress + "  成功:" + s.length);
					timeUtil.println("update插入数据后:");
					ops.clear();
				} else {
					SystemUtil.printlnInfo("没有需要存储的");
				}
			}
			
			Card card = entry.getValue();
			// Cards with getIsSaveContact() of 0 still advance progress but get no ops and no
			// ContactModel.
			if(card.getIsSaveContact() == 0){
				if(listener != null){
					progress++;
					listener.onContactProgress(progress);
				}
				continue;
			}
			
			String cardId = entry.getKey();
			// The model takes the card's own contactRawId, while the ops below target the map key.
			ContactModel model = new ContactModel(card.cardID, card.contactRawId);
			contactModels.add(model);
			
			// step1: 插入名称
			// ---------------------------------------------------------
			String name = SaveContactController.getName(card);
			// The display name update covers every StructuredName row of the raw contact; if there
			// is none, nothing is written.
			ops.add(newUpdateOperation(cardId, StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name));
			
			// step2：插入手机、电话、传值、邮箱、网站信息
			// ---------------------------------------------------------
			// 插入手机
			String[] mobiles = ChooseContactWayActivity.getArrayString(
					-100, card.mobile,
					card.phoneIphone, card.phoneHome,
					new JSON(card.phoneOther).getString("other"));
			for (String mobile : mobiles) {
				if (!TextUtils.isEmpty(mobile)) {
					// Each mobile updates the phone row holding an equal number, or adds one. The
					// row is set to TYPE_MOBILE with an empty label, so a matching row of another
					// phone type becomes a mobile.
					ops.add(newWriteOperation(cr, cardId, Phone.CONTENT_ITEM_TYPE, mobile).withValue(Phone.TYPE, Phone.TYPE_MOBILE)
							.withValue(Phone.NUMBER, mobile).withValue(Phone.LABEL, "").build());
				}
			}
		
			//照片
			if(!StringUtil.isEmpty(card.getPhotoRemotePath())) {
				
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.url = card.getPhotoRemotePath();
				if(BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
					
					// The photo goes through newUpdateOperation, so it only replaces an existing
					// photo row; a contact without one gets no photo here.
					ContentProviderOperation update = newUpdateOperation(cardId, Photo.CONTENT_ITEM_TYPE, new String[]{Photo.PHOTO}, new Object[]{Util.getByteFromScreenMultiple(task, 4)});
					ops.add(update);
				}
			}
			
			// 插入邮箱
			String[] emails = ChooseContactWayActivity.getArrayString(
					-100, card.email,
					card.emailWork, card.emailPrivate,
					new JSON(card.emailOther).getString("other"));

			for (String email : emails) {
				if (!TextUtils.isEmpty(email)) {
					// Emails match existing rows ignoring case, and the matched row is rewritten
					// with the card's spelling.
					ContentProviderOperation update = newWriteOperation(cr, cardId, Email.CONTENT_ITEM_TYPE, email).withValue(Data.DATA1, email).build();
					ops.add(update);
				}
			}

			// step3：插入公司、页签
			// ---------------------------------------------------------
			String[] companys = card.company.split("@@@");
			companys = Tool.deduplicateArray(companys);
			String[] titles = card.position.split("@@@");
			titles = Tool.deduplicateArray(titles);

			int size = Math.max(companys.length, titles.length);
			if (companys.length < size) {
				String[] temps = companys;
				companys = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						companys[i] = temps[i];
					}else{
						companys[i] = "";
					}
				}
			} else if (titles.length < size) {
				String[] temps = titles;
				titles = new String[size];
				for (int i = 0; i < size; i++) {
					if (i < temps.length) {
						titles[i] = temps[i];
					}else{
						titles[i] = "";
					}
				}
			}
			for (int i = 0; i < size; i++) {
				if (companys[i] != null && titles[i] != null) {
					// Organization rows are matched on the company value alone, ignoring case, and
					// a matched row gets this title.
					ops.add(newWriteOperation(cr, cardId, Organization.CONTENT_ITEM_TYPE, companys[i]).withValue(Organization.COMPANY, companys[i]).withValue(Organization.TITLE, titles[i]).build());
				}
			}

			// step4：插入公司电话
			// ---------------------------------------------------------
			String[] phones = card.phoneCompany.replaceAll("ext", ",")
					.replaceAll("ext.", ",").split("@@@");
			phones = Tool.deduplicateArray(phones);
			for (String phone : phones) {
				if (!TextUtils.isEmpty(phone)) {
					// Lookups in newWriteOperation see only committed rows, not ops still queued
					// in this batch, so two equal values from one card both become inserts when
					// neither is stored yet.
					ops.add(newWriteOperation(cr, cardId, Phone.CONTENT_ITEM_TYPE, phone).withValue(Phone.TYPE, Phone.TYPE_WORK).withValue(Phone.NUMBER, phone).build());
				}
			}

			// step5：插入传真
			// ---------------------------------------------------------
			String[] fax = card.fax.split("@@@");
			fax = Tool.deduplicateArray(fax);
			for (String aFax : fax) {
				if (!TextUtils.isEmpty(aFax)) {
					// Faxes share the phone mimetype with work phones, so a fax equal to a stored
					// number updates that row to TYPE_FAX_WORK.
					ops.add(newWriteOperation(cr, cardId, Phone.CONTENT_ITEM_TYPE, aFax).withValue(Phone.TYPE, Phone.TYPE_FAX_WORK).withValue(Phone.NUMBER, aFax).build());
				}
			}

			// step6：插入IM
			// ---------------------------------------------------------
			String[] ims = CardController.getAllIM(card);
			for (String im : ims) {
				if (!TextUtils.isEmpty(im)) {
					String[] temp = im.split("@@@");
					for (String aTemp : temp) {
						// IM pieces are written to data1 with no protocol, unlike the single-card
						// paths.
						ops.add(newWriteOperation(cr, cardId, Im.CONTENT_ITEM_TYPE, aTemp).withValue(Data.DATA1, aTemp).build());
					}
				}
			}

			// step7：插入地址
			// ---------------------------------------------------------
			String[] addresses = card.address.split("@@@");
			addresses = Tool.deduplicateArray(addresses);
			for (String address : addresses) {
				if (!TextUtils.isEmpty(address)) {
					ops.add(newWriteOperation(cr, cardId, StructuredPostal.CONTENT_ITEM_TYPE, address).withValue(StructuredPostal.FORMATTED_ADDRESS, address).build());
				}
			}

			// step8：插入网站
			// ---------------------------------------------------------
			String website = card.webSite;
			// 插入网站
			if (!TextUtils.isEmpty(website)) {
				// The website is written only into existing website rows and is never added here.
				ops.add(newUpdateOperation(cardId, Website.CONTENT_ITEM_TYPE, Website.URL, website));
			}
			
			if(listener != null){
				progress++;
				listener.onContactProgress(progress);
			}
		}
		
		// Ops left after the last flush are applied here; failures are only printed.
		if(ops.size() != 0){
			timeUtil.println("update准备插入:");
			try {
				cr.applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			timeUtil.println("update插入后:");
		}
	}
	
	/**
	 * Starts the write of one value into the raw contact: an update of its row of this mimetype that
	 * already holds the value (phone numbers compared as numbers), else an insert of a row of its
	 * own. So each of several values of a kind keeps a row, and the contact's other rows stay.
	 */
	private static ContentProviderOperation.Builder newWriteOperation(ContentResolver cr, String contactRawId, String mimeType, String value) {
		String rowId = null;
		Cursor cursor = cr.query(Data.CONTENT_URI, new String[]{Data._ID, Data.DATA1}, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[]{contactRawId, mimeType}, null);
		if (cursor != null) {
			while (rowId == null && cursor.moveToNext()) {
				// Phone rows are compared with PhoneNumberUtils.compare, which ignores formatting
				// differences between numbers. Other kinds use equalsIgnoreCase on value, which
				// must not be null. The loop stops at the first matching row.
				if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) ? PhoneNumberUtils.compare(cursor.getString(1), value) : value.equalsIgnoreCase(cursor.getString(1))) {
					rowId = cursor.getString(0);
				}
			}
			cursor.close();
		}
		// An update is pinned to the matched row's _ID, while an insert carries the raw id and
		// mimetype. The builder is returned unbuilt so callers add their own value columns before
		// build().
		ContentProviderOperation.Builder builder = rowId != null
				? ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(Data._ID + "=?", new String[]{rowId})
				: ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, contactRawId).withValue(Data.MIMETYPE, mimeType);
		return builder.withYieldAllowed(true);
	}

	/**
	 * Sets one column on the rows selected by raw contact id and mimetype only.
	 */
	private static ContentProviderOperation newUpdateOperation(String contactRawId, String selectValue, String setKey, Object setValue){
		return newUpdateOperation(contactRawId, selectValue, null, null, new String[]{setKey}, new Object[]{setValue});
	}
	
	/**
	 * Same selection with several columns; setKeys and setValues are parallel arrays.
	 */
	private static ContentProviderOperation newUpdateOperation(String contactRawId, String selectValue, String[] setKeys, Object[] setValues){
		return newUpdateOperation(contactRawId, selectValue, null, null, setKeys, setValues);
	}
	
	/**
	 * Builds an update of Data rows matching raw_contact_id and mimetype, plus one equality test
	 * per selectKeys entry. For selectKeys {"data2"} and selectValues {"3"} it appends " and data2
	 * = ?" and uses the arguments raw id, mimetype and "3". selectValues needs at least as many
	 * entries as selectKeys, and setValues as many as setKeys.
	 */
	private static ContentProviderOperation newUpdateOperation(String contactRawId, String selectValue, String[] selectKeys, String[] selectValues, String[] setKeys, Object[] setValues){
		
		String selection = Data.RAW_CONTACT_ID + "= ? AND " + Data.MIMETYPE + "= ? ";
		
		StringBuilder stringBuilder = new StringBuilder(selection);
		// Two slots hold raw id and mimetype. The array is regrown only when extra keys exist; an
		// empty selectKeys keeps two slots, since arraycopy then copies nothing.
		String[] values = new String[2];
		
		if (selectKeys != null && selectKeys.length != 0) {
			for (String selectKey : selectKeys) {
				stringBuilder.append(" and ").append(selectKey).append(" = ?");
			}
			values = new String[selectKeys.length + 2];
		}
		
		values[0] = contactRawId;
		values[1] = selectValue;
		
		if (selectKeys != null) {
			System.arraycopy(selectValues, 0, values, 2, selectKeys.length);
		}
		
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(stringBuilder.toString(), values);
		
		for(int i = 0; i< setKeys.length; i ++){
			builder.withValue(setKeys[i], setValues[i]);
		}
		
		builder.withYieldAllowed(true);
		
		return builder.build();
	}
	
	/**
	 * Same as the four-argument form with isDelete set to true.
	 */
	public static List<ContactModel> saveContactBatch(Map<String, Card> map, ContentResolver cr, OnSaveContactListener listener) {
		return saveContactBatch(true, map, cr, listener);
	}
	
	/**
	 * For every card in the map, queues an insert of a raw contact with null account type and
	 * name, plus inserts for its name, mobiles, photo, emails, organizations, work phones, faxes,
	 * IMs, addresses and website, each tied to the raw contact by a back reference. Ops are
	 * applied in chunks through applyBatch, which sets each card's contactRawId from the results
	 * and adds ContactModels to the returned list. A null map returns null.
	 */
	public static List<ContactModel> saveContactBatch(boolean isDelete, Map<String, Card> map, ContentResolver cr, OnSaveContactListener listener) {
		if(map == null){
			return null;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		List<ContactModel> updateContactModel = new ArrayList<ContactModel>();
		UnsaveCardController unsaveCardController = new UnsaveCardController(JwApplication.getAppContext());
		int progress = 0;
		List<Integer> integerOpsIndex = new ArrayList<Integer>();
		List<Card> cards = new ArrayList<Card>();
		
		for(Map.Entry<String, Card> entry : map.entrySet()){
			
			// A chunk is flushed when progress reaches a nonzero multiple of 100. progress grows
			// only when a listener is given, so without one all cards go in a single batch.
			if (progress != 0
					&& progress % 100 == 0) {
				applyBatch(cards, integerOpsIndex, cr, ops, updateContactModel);
			}
			
			
			Card card = entry.getValue();
			// The raw contact insert's position in ops serves the back references below and is
			// also stored in integerOpsIndex, parallel to cards, so applyBatch can find this
			// card's result. These positions stay valid only because applyBatch clears ops,
			// integerOpsIndex and cards together.
			int rawContactInsertIndex = ops.size();
			integerOpsIndex.add(ops.size());
			cards.add(card);
			
			// 新建一个RawContact用于存储新建的联系人     
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	                 .withValue(RawContacts.ACCOUNT_TYPE, null)
	                 .withValue(RawContacts.ACCOUNT_NAME, null)
	                 .withYieldAllowed(true)
	                 .build());
			
			// step1: prerpare姓名
			// ---------------------------------------------------------
			String name = SaveContactController.getName(card);
			// withValueBackReference fills RAW_CONTACT_ID with the id from the result of the op at
			// rawContactInsertIndex, which has not run yet when the batch is built.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                 .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
	                 .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
	                 .withValue(StructuredName.DISPLAY_NAME,name)
	                 .withYieldAllowed(true)
	                 .build());
			
			// step2：prepare手机、电话、传值、邮箱、网站信息
			// ---------------------------------------------------------
			//插入手机
			String[] mobiles = ChooseContactWayActivity.getArrayString(
					-100, card.mobile,
					card.phoneIphone, card.phoneHome,
					new JSON(card.phoneOther).getString("other"));
			for (String mobile : mobiles) {
				if (!TextUtils.isEmpty(mobile)) {
					// Mobiles come from the same getArrayString call as in the single-card paths
					// and are stored as TYPE_MOBILE with an empty label.
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
							.withValue(Phone.NUMBER, mobile)
							.withValue(Phone.LABEL, "")
							.withYieldAllowed(true)
					.build());
				}
			}
			
			//照片
			if(!StringUtil.isEmpty(card.getPhotoRemotePath())) {
				
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.url = card.getPhotoRemotePath();
				if(BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
					
					// The photo row is added only when BitmapCacheManager reports a file for the
					// remote path.
					ContentProviderOperation update =  ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
							.withValue(Photo.PHOTO, Util.getByteFromScreenMultiple(task, 4))
							.withYieldAllowed(true)
				.build();
					ops.add(update);
				}
			}
			
			//插入邮箱
			String[] emails = ChooseContactWayActivity.getArrayString(
					-100, card.email,
					card.emailWork, card.emailPrivate,
					new JSON(card.emailOther).getString("other"));
			for (String email : emails) {
				if (!TextUtils.isEmpty(email)) {
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE)
							.withValue(Email.ADDRESS, email)
							.withYieldAllowed(true)
					.build());
				}
			}

			// step3：prepare公司、页签
			// ---------------------------------------------------------
			String[] companys = card.company.split("@@@");
			companys = Tool.deduplicateArray(companys);
			String[] titles = card.position.split("@@@");
			titles = Tool.deduplicateArray(titles);
			int size = Math.max(companys.length, titles.length);
			if(companys.length < size){
				String[] temps = companys;
				companys = new String[size];
				for(int i = 0; i < size; i ++){
					if(i < temps.length){
						companys[i] = temps[i];
					}else{
						companys[i] = "";
					}
				}
			}else if(titles.length < size){
				String[] temps = titles;
				titles = new String[size];
				for(int i = 0; i < size; i ++){
					if(i < temps.length){
						titles[i] = temps[i];
					}else{
						titles[i] = "";
					}
				}
			}
			// Companies and titles are padded with "" to the longer length, so each index pairs a
			// company with a title, either of which may be empty.
			for(int i = 0; i< size; i ++){
					if(companys[i] != null && titles[i] != null){
						ops.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Contacts.Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										Organization.CONTENT_ITEM_TYPE)
								.withValue(Organization.COMPANY, companys[i])
								.withValue(Organization.TITLE, titles[i])
								.withYieldAllowed(true)
						.build());
					}
				}

			// step4：prepare公司电话
			// ---------------------------------------------------------
			String[] phones = SaveContactController.removeSpaceString(card.phoneCompany
					.replaceAll("ext", "").replaceAll("ext.", "")).split("@@@");
			// Here "ext" is removed rather than turned into a comma, and the string passes through
			// SaveContactController.removeSpaceString before splitting. Work numbers stored here
			// can therefore differ from those newInsert or insertCardToContact store for the same
			// card.
			phones = Tool.deduplicateArray(phones);
			for (int i = 0, size1 = phones.length; i < size1; i++) {
				if (!TextUtils.isEmpty(phones[i])) {
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phones[i])
							.withValue(Phone.TYPE, Phone.TYPE_WORK)
							.withYieldAllowed(true)
					.build());
				}
			}

			// step5：prepare传真
			// ---------------------------------------------------------
			String[] fax = card.fax.split("@@@");
			fax = Tool.deduplicateArray(fax);
			for (int i = 0, size1 = fax.length; i < size1; i++) {
				if (!TextUtils.isEmpty(fax[i])) {
						ContentValues values1 = new ContentValues();
						values1.put(Data.RAW_CONTACT_ID, rawContactInsertIndex);
						values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						values1.put(Phone.NUMBER, fax[i]);
						values1.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
					
					// Each fax becomes a phone row with TYPE_FAX_WORK, tied to the pending raw
					// contact.
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, fax[i])
							.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
							.withYieldAllowed(true)
					.build());
				}
			}

			// step6：prepare IM
			// ---------------------------------------------------------
			String[] ims = CardController.getAllIM(card);
			for (int i = 0, size1 = ims.length; i < size1; i++) {
				if (!TextUtils.isEmpty(ims[i])) {
					String[] temp = ims[i].split("@@@");
					for (int j = 0, size2 = temp.length; j < size2; j++) {
							ContentValues imsValues = new ContentValues();
							imsValues.put(Data.RAW_CONTACT_ID, rawContactInsertIndex);
							imsValues.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
							if (i == 1) {
								imsValues.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
							}
							imsValues.put(Im.DATA1, temp[j]);
						
						// imsValues only carries the protocol. For the entry at index 1 of
						// getAllIM's result it is PROTOCOL_QQ; for the others get returns null and
						// the protocol column is set to null.
						ops.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Contacts.Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Im.DATA1, temp[j])
								.withValue(Im.PROTOCOL, imsValues.get(Im.PROTOCOL))
								.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
								.withYieldAllowed(true)
						.build());
					}
				}
			}

			// step7：prepare地址
			// ---------------------------------------------------------
			String[] addresses = card.address.split("@@@");
			addresses = Tool.deduplicateArray(addresses);
			for (int i = 0, size1 = addresses.length; i < size1; i++) {
				if (!TextUtils.isEmpty(addresses[i])) {
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Contacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE,StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.FORMATTED_ADDRESS, addresses[i])
							.withYieldAllowed(true)
					.build());
				}
			}

			// step8：prepare网站
			// ---------------------------------------------------------
			String website = card.webSite;
			//插入网站
			if(!TextUtils.isEmpty(website)){
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Contacts.Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,Website.CONTENT_ITEM_TYPE)
						.withValue(Website.URL, website)
						.withYieldAllowed(true)
				.build());
			}
			
			// contactModel
			ContactModel contactModel = new ContactModel(card.cardID, rawContactInsertIndex+"");
			updateContactModel.add(contactModel);
			
			if(listener != null){
				progress++; 
				listener.onContactProgress(progress);
			}
			
			// The card's unsaved record is deleted through UnsaveCardController as soon as its ops
			// are queued, before they are applied.
			unsaveCardController.deleteUnsaveCardById(card.cardID);
		}
			
			// The final call runs even when ops is empty.
			applyBatch(cards, integerOpsIndex, cr, ops, updateContactModel);
		
		return updateContactModel;
	}

	/**
	 * Applies the queued ops and reads, for each card, the URI returned by its raw contact insert.
	 * A path such as "/raw_contacts/42" yields "42", which becomes the card's contactRawId and is
	 * added to contactModels with the card id. On RemoteException or OperationApplicationException
	 * no ids are set. ops, index and cards are always cleared, which resets the positions used by
	 * the next chunk's back references.
	 */
	private static void applyBatch(List<Card> cards, List<Integer> index,ContentResolver cr, ArrayList<ContentProviderOperation> ops, List<ContactModel> contactModels){
		TimeUtil timeUtil = new TimeUtil();
		timeUtil.println("准备插入：");
		ContentProviderResult[] s;
		try {
			// 批量增加联系人和它的信息
			s = cr.applyBatch(ContactsContract.AUTHORITY, ops);
			for (int i = 0; i < index.size(); i++) {
				int contactIndex = index.get(i);
				// A recorded position past the end of the results is skipped.
				if (contactIndex >= s.length) {
					continue;
				}
				
				if(s[contactIndex].uri != null){
					String rawString = s[index.get(i)].uri.getEncodedPath();
					// Only URIs whose path contains "raw_contacts/" are used; the id is the text
					// after the last slash.
					if(rawString.contains("raw_contacts/")){
						Card temp_card = cards.get(i);
						String rawContactId = rawString.substring(rawString.lastIndexOf("/") + 1);
						if(contactModels != null){
							ContactModel contactModel = new ContactModel(temp_card.cardID, rawContactId);
							contactModels.add(contactModel);
						}
						
						temp_card.contactRawId = rawContactId;
						
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		timeUtil.println("插入结束：");
		ops.clear();
		index.clear();
		cards.clear();
	}
	
	/**
	 * Unchecked, since SQLiteException is a RuntimeException. updateContact throws it for any
	 * failure, and saveCardsToMobile catches it to insert a new contact instead of merging.
	 */
	private static class UpdateException extends SQLiteException {

		private static final long serialVersionUID = 5912782690595887504L;
	}

}
