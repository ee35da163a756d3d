/*
 * Runs exchange requests and card-update notices end to end through MessageActivity and
 * MessageDetailActivity, with BackendServer holding the users, messages and cards. Several users
 * log in in turn on one phone. logIn rewrites AppPreferences and the app's own card, so each step
 * acts as whoever logged in last. Results are checked on the server and in the local card store
 * through Cards. SyncThread runs directly to bring server changes down. row finds list rows by the
 * name they show.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pellezo.card.LooperIdle.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.sync.SyncThread;
import com.pellezo.card.network.NetworkCenter;

import java.util.HashMap;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Exchange requests and card-update notices, answered on the receiver's message tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    private String newUser(String name) {
        // The 137 prefix plus eight digits from the time, always in 10000000..99999998, gives an
        // 11-digit number.
        String mobile = "137" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        return server.addUser("86+" + mobile, "secret", name, name + "公司");
    }

    /** Logs userId in, with a complete own card. */
    private void logIn(String userId, String name) {
        // Stores id and login mode, then sets a card with name, mobile, company, position and the
        // user's server card id on JwApplication.
        AppPreferences.putString("userID", userId);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
        CardInfo mine = new CardInfo();
        mine.userID = userId;
        mine.cardID = server.users.get(userId).ownCardId;
        mine.name = name;
        mine.mobile = "13700000000";
        mine.company = name + "公司";
        mine.position = "经理";
        JwApplication.setMyCard(mine);
    }

    /** From the other user's card (as the recommended card screen shows it): asks for an exchange. */
    private void requestExchange(String from, String fromName, String to) throws Exception {
        logIn(from, fromName);
        CardInfo card = new CardInfo();
        card.userID = from;
        card.targetId = to;
        // The card shown is the receiver's own server card, with store false as the recommended
        // card screen passes it.
        card.cardID = server.users.get(to).ownCardId;
        card.store = "false";
        Activity screen = Robolectric.buildActivity(ChangeCardDetailActivity.class, new Intent(app,
                ChangeCardDetailActivity.class).putExtra("card", card).putExtra("source", "5")).setup().get();
        screen.findViewById(R.id.btn_exchange).performClick();
        // Waits until the screen sets a result whose reqstatus is 1; with no result yet the value
        // reads as null and the condition stays false.
        idleUntil(() -> "1".equals(shadowOf(screen).getResultIntent() == null ? null
                : shadowOf(screen).getResultIntent().getStringExtra("reqstatus")));
    }

    @Test
    public void exchangeRequestsAreAgreedAndRefusedOnTheMessageTab() throws Exception {
        String a = newUser("甲");
        String b = newUser("乙");
        String c = newUser("丙");
        // Two users ask the same receiver, so its tab should count 2 requests.
        requestExchange(a, "甲", b);
        requestExchange(c, "丙", b);

        logIn(b, "乙");
        Activity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView count = (TextView) tab.findViewById(R.id.msg_exchange_request_count);
        idleUntil(() -> "2".contentEquals(count.getText()));
        tab.findViewById(R.id.msg_exchange_request).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        // The request entry opens the detail with msgdetail 102.
        assertEquals(102, open.getIntExtra("msgdetail", -1));

        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.recommendlist);
        // Waits for both rows and for the row of 甲 to be laid out, since its buttons are reached
        // through it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && row(list, "甲") != null);

        row(list, "甲").findViewById(R.id.btn_agree).performClick();
        // Agreeing must make both users contacts on the server and change the row's status text.
        idleUntil(() -> server.areContacts(a, b) && row(list, "甲") != null
                && ((TextView) row(list, "甲").findViewById(R.id.status)).getText().toString().equals("已同意"));
        // Each side then holds a card of the other on the server, and the receiver's local store
        // has the requester's card.
        assertTrue(holds(a, b));
        assertTrue(holds(b, a));
        assertNotNull(Cards.returnCardByTargetId(app, b, a));

        row(list, "丙").findViewById(R.id.btn_refuse).performClick();
        idleUntil(() -> ((TextView) row(list, "丙").findViewById(R.id.status)).getText().toString().equals("已拒绝"));
        assertTrue(!server.areContacts(c, b));
        // The refused request stays on the server with state 2.
        for (BackendServer.Message m : server.messagesTo(b)) {
            if (m.senderId.equals(c)) {
                assertEquals(2, m.state);
            }
        }

        // the requester's synced copy of the agreed card is stored
        logIn(a, "甲");
        AppPreferences.putString("login", "1");
        // run is called on the test thread, so the sync has finished before the requester's copy
        // is checked for store true.
        new SyncThread(app).run();
        assertEquals("true", Cards.returnCardByTargetId(app, a, b).store);

        // the agreed contact's row in the requester's new-people messages opens his copy
        Activity aTab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView aLast = (TextView) aTab.findViewById(R.id.msg_new_people_last);
        // The new-people entry's last line shows the agreement notice once it reaches the
        // requester.
        idleUntil(() -> "乙同意了您的请求".contentEquals(aLast.getText()));
        aTab.findViewById(R.id.msg_new_people).performClick();
        Activity news = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(aTab).getNextStartedActivity()).setup().get();
        ListView newsList = (ListView) news.findViewById(R.id.recommendlist);
        idleUntil(() -> row(newsList, "乙") != null);
        // Clicking the message opens CardDetailActivity, which must show the receiver's company.
        row(newsList, "乙").findViewById(R.id.message_entity).performClick();
        Intent shown = shadowOf(news).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), shown.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(CardDetailActivity.class, shown).setup().get();
        assertNotNull(CardDetailJobsTest.find(card.findViewById(android.R.id.list), "乙公司"));
    }

    @Test
    public void anEditedCardReachesItsHolderThroughTheUpdateNotice() throws Exception {
        String a = newUser("甲");
        String b = newUser("乙");
        Map<String, String> share = new HashMap<>();
        share.put("userId", a);
        // scode joins the receiver's id and own card id with an underscore, e.g. u2 and c9 give
        // u2_c9; the share reply carries the card that becomes a's copy.
        share.put("scode", b + "_" + server.users.get(b).ownCardId);
        Card held = Card.json2Card(new NetworkCenter("/card/share", share, "POST", "JSON").getDataJSONObject()
                .optJSONObject("card"), a);
        // Marked as held and inserted into a's local store, as if a had saved it.
        held.store = "true";
        Cards.insertCard(app, held);

        logIn(b, "乙");
        CardInfo mine = JwApplication.getMyCard();
        mine.lastName = "乙";
        mine.company = "乙新公司";
        mine.position = "总监";
        // SYNC_UPDATE marks the own card as changed before the sync uploads it.
        mine.sync = Card.SYNC_UPDATE;
        CardDao.saveMyCard(app, mine);
        AppPreferences.putString("login", "1");
        new SyncThread(app, true).run(); // the sync of the service that "通知" starts

        logIn(a, "甲");
        Activity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView last = (TextView) tab.findViewById(R.id.msg_card_update_last);
        // The card-update entry's last line names the sender once the notice reaches a.
        idleUntil(() -> "乙更新了名片".contentEquals(last.getText()));
        tab.findViewById(R.id.msg_card_update).performClick();
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btnUpdateAll).performClick();
        // btnUpdateAll asks for confirmation; the sure button of the latest dialog applies the
        // update.
        CardDetailJobsTest.click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        idleUntil(() -> "乙新公司".equals(Cards.returnCardByCardId(app, a, held.cardID).company));
        // The update replaces the held copy in place: one card of b remains, with cardType 0, and
        // its detail shows the new position.
        assertEquals(1, Cards.returnCardCountByTargetID(app, a, b));
        assertEquals("0", Cards.returnCardByCardId(app, a, held.cardID).cardType);
        Activity card = Robolectric.buildActivity(CardDetailActivity.class, new Intent(app, CardDetailActivity.class)
                .putExtra("cardId", held.cardID).putExtra("userId", a)).setup().get();
        assertNotNull(CardDetailJobsTest.find(card.findViewById(android.R.id.list), "总监"));
    }

    /** The server's store: user has a card of owner. */
    private boolean holds(String user, String owner) {
        // Scans the user's server cards for one whose targetId is owner; cards without a targetId
        // are skipped.
        for (JsonObject card : server.cardsOf(user)) {
            if (card.has("targetId") && owner.equals(card.get("targetId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the list out at 480 by 1600 so its rows exist, then returns the first child whose name
     * field shows the name, or null; idleUntil conditions call it on each poll.
     */
    private static View row(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView n = (TextView) child.findViewById(R.id.name);
            if (n != null && name.contentEquals(n.getText())) {
                return child;
            }
        }
        return null;
    }
}
