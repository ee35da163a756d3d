package com.pellezo.card;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pellezo.card.entity.CardInfo;

/** Finds the phone's address-book entry of a card. */
public class ContactHelper {

	/**
	 * The raw contact id of the address-book entry holding one of the card's mobile numbers, or
	 * "-1" when there is none (or the address book can't be read).
	 */
	public static String getRawContactId(CardInfo card, ContentResolver resolver) {
		if (card == null || TextUtils.isEmpty(card.mobile)) {
			return "-1";
		}
		for (String mobile : card.mobile.split("@@@")) {
			String number = mobile.trim();
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			Cursor c = null;
			try {
				c = resolver.query(ContactsContract.Data.CONTENT_URI,
						new String[]{ContactsContract.Data.RAW_CONTACT_ID},
						ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
						new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number}, null);
				if (c != null && c.moveToFirst()) {
					return String.valueOf(c.getLong(0));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return "-1";
	}
}
