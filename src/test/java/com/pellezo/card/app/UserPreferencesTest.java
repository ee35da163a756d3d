/*
 * Checks two behaviours of per-user preferences. First, PreferenceWrapper's user-and-key forms
 * address the same entry as a single "user_key" string. Second, the contacts check flag, set only
 * for the signed-in user, is cleared by a change to the phone contacts after startDealLocalContact
 * but not after endDealLocalContact.
 */
package com.pellezo.card.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;
import com.pellezo.card.util.data.UserChangePreferences;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Test
    public void perUserValuesAreKeptApartUnderUserIdAndKey() {
        // Worked keys: ("1001", "ad_7") and "1001_ad_7" are one entry holding 3. "1001_del_swap"
        // is read back through ("1001", "del_swap"). The bare key "ad_7" is a separate entry, so
        // its default 0 comes back.
        PreferenceWrapper.put("1001", "ad_7", 3);
        PreferenceWrapper.put("1002", "ad_7", 5);
        PreferenceWrapper.put("1001_del_swap", "1");

        assertEquals(3, AppPreferences.getInt("1001", "ad_7", 0));
        assertEquals(5, PreferenceWrapper.get("1002", "ad_7", 0));
        assertEquals(3, PreferenceWrapper.get("1001_ad_7", 0));
        assertEquals("1", PreferenceWrapper.get("1001", "del_swap", "0"));
        assertEquals(0, PreferenceWrapper.get("ad_7", 0));
    }

    @Test
    public void aChangeInThePhoneContactsMakesTheSignedInUsersCheckStale() {
        // The signed-in user id is read from "userID", so setCheckSaveContact sets the flag for
        // 1001 only and 1002 keeps the default false.
        PreferenceWrapper.put("userID", "1001");
        UserChangePreferences.setCheckSaveContact();
        assertTrue(PreferenceWrapper.get("1001", "check_unsave_card_contact", false));
        assertFalse(PreferenceWrapper.get("1002", "check_unsave_card_contact", false));

        // The app's own writes into the contacts leave the check as it is.
        JwApplication.getInstance().endDealLocalContact();
        contactsChanged();
        assertTrue(PreferenceWrapper.get("1001", "check_unsave_card_contact", false));

        JwApplication.getInstance().startDealLocalContact();
        contactsChanged();
        assertFalse(PreferenceWrapper.get("1001", "check_unsave_card_contact", false));
    }

    /**
     * Sends a change notification for the contacts URI, then lets the main looper run for up to
     * three simulated seconds so observers and any delayed work get to act.
     */
    private static void contactsChanged() {
        JwApplication.getAppContext().getContentResolver()
                .notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }
}
