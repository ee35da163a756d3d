/*
 * Robolectric tests of the card holder's tool screens: search, export by e-mail or into the
 * phone's contacts, and batch delete, plus paging in the advertisement dialog. setUp registers a
 * user on the shared BackendServer and commits the login preferences. card writes cards straight
 * into the local store with their search keys, so the screens find them without a server sync.
 * Each test builds its activity and waits through waitFor for the asynchronous list load. It then
 * drives the UI by clicks, or by text through find and clickText, and checks the local store, the
 * started intent or the contacts provider.
 */
package com.pellezo.card.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.AdvertisementDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.host.ContactsProviderStandIn;
import com.pellezo.card.model.advertisement.NewAdvertBean;
import com.pellezo.card.search.SearchIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** Jobs of the card holder's toolbar: search, export, batch delete; and the ad dialog over it. */
@RunWith(RobolectricTestRunner.class)
public class CardHolderJobsTest {

    private BackendServer server;
    private Context context;
    private String userId;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        context = RuntimeEnvironment.getApplication();
        // The name suffix from nanoTime % 10000 keeps repeated users apart; the company is left
        // empty.
        userId = server.addUser("1370013" + (System.nanoTime() % 10000), "secret", "郑七", "");
        PreferenceWrapper.put("userID", userId);
        PreferenceWrapper.put("login", "1");
        PreferenceWrapper.put("token", "t");
        PreferenceWrapper.commit();
    }

    /**
     * Inserts a card marked issuccess "1" for the setUp user; SearchIndex.indexCardSingle fills
     * its keys first, so the card can be searched and sorted like a synced one.
     */
    private void card(String id, String name, String company) {
        Card c = new Card();
        c.cardID = id;
        c.userID = userId;
        c.name = name;
        c.lastName = name;
        c.company = company;
        c.issuccess = "1";
        // dateLine is the current time, so cards made within one test carry close or equal times.
        c.dateLine = String.valueOf(System.currentTimeMillis());
        SearchIndex.indexCardSingle(c);
        Cards.insertCard(context, c);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Up to 600 rounds of main-looper idle plus a 10 ms sleep, then a final idle; a check still
     * false at the end is left for the assertions to catch.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 600 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the dialog showing the text. */
    private static void clickText(Dialog dialog, String text) {
        // The whole decor view is searched, so the dialog's title and buttons are matched alike,
        // and the first match in depth-first order is clicked.
        android.view.View v = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        v.performClick();
        // The idle puts the click's posted work, such as the next dialog, in place for the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; it returns null
     * when none matches.
     */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void searchFindsACardByName() throws Exception {
        card("s1", "孙八", "Alpha");
        card("s2", "钱九", "Beta");
        SearchCardActivity search = Robolectric.buildActivity(SearchCardActivity.class).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.searchList);
        ((EditText) search.findViewById(R.id.searchInput)).setText("钱九");
        // Typing the name triggers the search, and the list must narrow to the one matching card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // Here the list's adapter is the CardHolderAdapter itself, with no header wrapper.
        assertEquals("钱九", ((CardHolderAdapter) list.getAdapter()).getItem(0).getAllName());
    }

    @Test
    public void exportSendsTheChosenCardsByEmail() throws Exception {
        card("e1", "褚三", "Delta");
        card("e2", "卫四", "Epsilon");
        CardExportActivity export = Robolectric.buildActivity(CardExportActivity.class).setup().get();
        // The export list loads asynchronously, and both cards must be there before select all.
        waitFor(() -> export.mListView.getSize() == 2);
        // the bar's "select all", then export, then "by e-mail"
        export.onRightButtonClick(null);
        export.findViewById(R.id.btn_export).performClick();
        // The dialog's choices are looked up through their string resources, so the test follows
        // the app's language.
        clickText(ShadowDialog.getLatestDialog(), context.getString(R.string.export_by_email));
        // The mail leaves as an activity start on the export screen, which is read back from its
        // shadow.
        android.content.Intent mail = shadowOf(export).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(android.content.Intent.EXTRA_TEXT);
        // The body is expected as vCard text: the FN line holds the first card's name and the ORG
        // line the second card's company, so both chosen cards are in it.
        assertTrue(body, body.contains("FN:褚三") && body.contains("ORG:Epsilon"));
    }

    @Test
    public void exportSavesTheChosenCardsIntoThePhonesContacts() throws Exception {
        // Registers the test's contacts provider class under ContactsContract.AUTHORITY, so the
        // export's inserts and the query in names reach it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        card("p1", "韩五", "Zeta");
        card("p2", "杨六", "Eta");
        card("p3", "朱七", "Theta");
        CardExportActivity export = Robolectric.buildActivity(CardExportActivity.class).setup().get();
        waitFor(() -> export.mListView.getSize() == 3);
        // two of the three rows chosen, then export into the contacts
        ListView rows = (ListView) export.mListView.getChildAt(0);
        // The rows are the first child of mListView; performItemClick with a null view picks the
        // row at that position, and the card's name is recorded as chosen.
        Set<String> chosen = new HashSet<String>();
        for (int position : new int[]{0, 1}) {
            rows.performItemClick(null, position, 0);
            chosen.add(((Card) rows.getAdapter().getItem(position)).getAllName());
        }
        export.findViewById(R.id.btn_export).performClick();
        clickText(ShadowDialog.getLatestDialog(), context.getString(R.string.export_to_contacts));
        // Two of the three cards were picked, so exactly two names must reach the contacts.
        waitFor(() -> names().size() == 2);
        // Set equality ignores order, so the provider's row order does not matter.
        assertEquals(chosen, names());
    }

    /**
     * Reads, as a set, the display names of all structured-name data rows; equal names collapse
     * into one.
     */
    private Set<String> names() {
        Set<String> names = new HashSet<String>();
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        // The cursor is read to its end and then closed.
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void batchDeleteRemovesTheSelectedCards() throws Exception {
        card("b1", "冯一", "");
        card("b2", "陈二", "");
        BatchCardActivity batch = Robolectric.buildActivity(BatchCardActivity.class).setup().get();
        // The test expects both cards to be selected when the batch screen opens, before the menu
        // is used.
        waitFor(() -> batch.mListView.getSelectCount() == 2);
        batch.findViewById(R.id.btn_more).performClick();
        // the more menu (once the selection is read), then the confirmation
        final String delete = context.getString(R.string.delete_cards);
        // The menu dialog appears only once the selection has been read, so it is polled for by
        // its delete entry.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete) != null);
        clickText(ShadowDialog.getLatestDialog(), context.getString(R.string.delete_cards));
        // The second dialog is the confirmation, which is in place after the first click's idle.
        clickText(ShadowDialog.getLatestDialog(), context.getString(R.string.sure));
        // Deletion finishes asynchronously, and the local store must end up empty for this user.
        waitFor(() -> Cards.returnAllCard(context, userId).isEmpty());
        assertTrue(Cards.returnAllCard(context, userId).isEmpty());
    }

    @Test
    public void adDialogShowsItsPagesAndTheArrowTurnsThem() throws Exception {
        // A bare FragmentActivity serves as host, since the dialog takes only a context and a
        // fragment manager.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two ads with parentId 3 and 7 and cancel "1", parsed by Gson into the bean the dialog
        // reads.
        NewAdvertBean ads = new Gson().fromJson("{\"list\":[{\"parentId\":\"3\",\"img\":\"a.png\"},"
                + "{\"parentId\":\"7\",\"img\":\"b.png\"}],\"parentIds\":\"3,7\",\"cancel\":\"1\"}", NewAdvertBean.class);
        AdvertisementDialog dialog = new AdvertisementDialog(home, ads, home.getSupportFragmentManager());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewPager);
        // One pager child per ad.
        assertEquals(2, pager.getChildCount());
        dialog.findViewById(R.id.right_image).performClick();
        // The right arrow moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
