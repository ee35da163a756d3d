/*
 * Robolectric tests of the tab screen a logged-in user reaches, run against the shared
 * BackendServer. setUp registers a fresh user on the server and commits the login preferences
 * before any activity is built. Each test then seeds server data, builds NavigatTabActivity and,
 * through startCurrentTab, the activity behind the selected tab. Sync and requests finish
 * asynchronously, so each check is polled with waitFor, which pumps the main looper between tries.
 * The forced-update test changes the server's version record and restores it in a finally block.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ForceUpdateDialog;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.search.SearchIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The tab host after login: the home tab's card holder, the tabs, the message badge. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

    private BackendServer server;
    private Context context;
    /**
     * Server-side id of the user made in setUp; per-user preferences and card rows are keyed by
     * it.
     */
    private String userId;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        context = RuntimeEnvironment.getApplication();
        // The name ends in nanoTime % 10000, so repeated users on the same server mostly differ;
        // for example, a nanoTime ending in 123456 gives "13800133456".
        userId = server.addUser("1380013" + (System.nanoTime() % 10000), "secret", "周一", "本公司");
        PreferenceWrapper.put("userID", userId);
        PreferenceWrapper.put("username", server.users.get(userId).userName);
        // The login flags and token are committed together, so the screens built later start in
        // this user's session.
        PreferenceWrapper.put("login", "1");
        PreferenceWrapper.put("loginMode", "1");
        PreferenceWrapper.put("token", "t");
        PreferenceWrapper.commit();
    }

    /** A card in the user's holder on the server. */
    private void serverCard(String lastName, String company, long dateLine) {
        // Builds the JSON row the server hands out for a holder card; the id is "srv" plus the
        // name's hashCode plus dateLine, so the three seeded cards get distinct keys.
        JsonObject c = new JsonObject();
        String id = "srv" + lastName.hashCode() + dateLine;
        c.addProperty("cardID", id);
        c.addProperty("userID", userId);
        c.addProperty("targetId", "-1");
        c.addProperty("lastName", lastName);
        c.addProperty("name", lastName);
        c.addProperty("company", company);
        // as the holder's app uploaded it: with its sort keys
        c.addProperty("nameindex", SearchIndex.key(lastName));
        c.addProperty("companyIndex", SearchIndex.key(company));
        c.addProperty("issuccess", "1");
        c.addProperty("cardType", "0");
        c.addProperty("dateLine", String.valueOf(dateLine));
        // The map is written while holding the server's monitor, the same lock the version edits
        // below take.
        synchronized (server) {
            server.cards.put(id, c);
        }
    }

    /**
     * Polls check up to 600 times, each round idling the main looper and sleeping 10 ms of real
     * time, so about six seconds plus looper work; on timeout it returns quietly and leaves the
     * failure to the assertions that follow.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 600 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs the work posted in the round in which the check passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A condition that may throw, so the lambdas can call code with checked exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Builds and sets up the activity named by the current tab spec's content intent; an unknown
     * class fails the test as an AssertionError.
     */
    private static Activity startCurrentTab(TabHost tabHost) {
        Intent i = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists the adapter's cards in display order by getAllName, so whole orderings can be compared
     * as one string.
     */
    private static List<String> names(CardHolderAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getAllName());
        }
        return names;
    }

    @Test
    public void homeTabShowsTheSyncedCardsInTheChosenOrder() throws Exception {
        serverCard("王五", "Alpha", 1000);
        serverCard("李四", "Beta", 3000);
        serverCard("赵六", "Gamma", 2000);
        // Sort type 3 is stored under this user's id; with companies Alpha, Beta and Gamma the
        // list is expected as 王五, 李四, 赵六, which is neither the insertion order nor the time order.
        PreferenceWrapper.put(userId, "MAIN_LIST_SORT_TYPE", 3);
        PreferenceWrapper.commit();

        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        // All three server cards must be in the local store before the home tab is read, otherwise
        // a half-synced list could be seen.
        waitFor(() -> Cards.returnAllCard(context, userId).size() == 3);
        TabHost tabHost = tabs.getTabHost();
        assertEquals("home", tabHost.getCurrentTabTag());

        final MainActivity home = (MainActivity) startCurrentTab(tabHost);
        final ListView list = (ListView) home.findViewById(R.id.cardList);
        // The list carries header views, so they are subtracted from the adapter's count before it
        // is compared with the number of cards.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
        // Because of those headers getAdapter returns a HeaderViewListAdapter, and the card
        // adapter is the one it wraps.
        final CardHolderAdapter adapter = (CardHolderAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the stored choice: by company
        assertEquals("[王五, 李四, 赵六]", names(adapter).toString());
        assertEquals("全部名片 (3张)", ((TextView) home.findViewById(R.id.showCardNum)).getText().toString());

        // the user chooses "by time" in the sort window: newest first, and the choice is kept
        home.findViewById(R.id.sortType).performClick();
        // The sort choices live in a popup window, reached through the latest popup the
        // application shadow recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_time).performClick();
        // With dateLine values 3000, 2000 and 1000, newest first gives 李四, 赵六, 王五.
        waitFor(() -> names(adapter).toString().equals("[李四, 赵六, 王五]"));
        assertEquals("[李四, 赵六, 王五]", names(adapter).toString());
        // Type 2 must now be stored; the default 1 would come back if nothing had been saved.
        assertEquals(2, PreferenceWrapper.get(userId, "MAIN_LIST_SORT_TYPE", 1));
    }

    @Test
    public void aForcedUpdateOnAPhoneWithoutAnAppStoreKeepsItsDialog() throws Exception {
        synchronized (server) {
            // Type 2, with a title and a text, is the version record the test expects the client
            // to treat as a forced update.
            server.version.addProperty("type", 2);
            server.version.addProperty("title", "新版本");
            server.version.addProperty("text", "请升级");
        }
        try {
            // With checkActivities on, starting an activity that nothing can handle throws
            // ActivityNotFoundException instead of being recorded.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
            startCurrentTab(tabs.getTabHost());
            // The dialog appears only after the version request is answered, so it is polled for.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            // The dialog's layout root is the first child of its content frame; the button row is
            // expected as the root's third child.
            ViewGroup root = (ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
            // the forced dialog's one button: update now
            ((ViewGroup) root.getChildAt(2)).getChildAt(0).performClick();
            // The forced dialog must stay open even though no activity could be started for the
            // update.
            assertTrue(update.isShowing());
        } finally {
            synchronized (server) {
                // Reset even on failure, so the forced update does not carry over to later tests
                // on the same server.
                server.version.addProperty("type", 0);
            }
        }
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        TabHost tabHost = tabs.getTabHost();
        // The radio buttons drive the tab host: a tap on the message button must select the
        // "message" tab.
        tabs.findViewById(R.id.radio_message).performClick();
        assertEquals("message", tabHost.getCurrentTabTag());
        assertTrue(startCurrentTab(tabHost) instanceof MessageActivity);
        // setCurrentTab selects a tab by its tag, without going through its button.
        tabs.setCurrentTab("contacts");
        assertTrue(startCurrentTab(tabHost) instanceof SelectContactActivity);
        tabs.setCurrentTab("lead");
        // The lead tab is checked only by the class its intent names; that activity is not built.
        assertEquals("com.pellezo.card.activity.newpeople.NewPeopleActivity",
                shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
        tabs.findViewById(R.id.radio_home).performClick();
        assertEquals("home", tabHost.getCurrentTabTag());
        assertTrue(startCurrentTab(tabHost) instanceof MainActivity);
    }

    @Test
    public void aNewExchangeRequestRaisesTheMessageBadge() throws Exception {
        // A second user, named like the one in setUp but with another prefix, sends the request.
        String other = server.addUser("1390013" + (System.nanoTime() % 10000), "secret", "吴二", "他公司");
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        final TextView badge = (TextView) tabs.findViewById(R.id.message_tv);
        // Before any request the badge is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // the other user asks for an exchange from his phone
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("userId", other);
        params.put("target", userId);
        params.put("cardId", "-1");
        // The request goes straight to the server through NetworkCenter, as it would from another
        // phone; "0" is the status the test takes as success.
        assertEquals("0", new com.pellezo.card.network.NetworkCenter("/exchange/request", params, "POST", "JSON").getResponseStatus());

        // the message service fetches it
        Robolectric.buildIntentService(com.pellezo.card.service.MessageService.class).create()
                .startCommand(0, 1);
        // The service's result reaches the tab screen through the main looper, so the badge is
        // polled until it is visible.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One pending request shows as "1".
        assertEquals("1", badge.getText().toString());
    }
}
