/*
 * Drives the new-people screens under Robolectric against a shared in-process backend, a contacts
 * content provider and the app's card store. Each test seeds users on the backend, contacts in the
 * phone book and cards locally, commits the login preferences, and only then builds the activity,
 * so the activity reads all of them at startup. Rows are found by name through send, which forces
 * a layout pass, and idleUntil pumps the main looper while background work finishes. The first
 * test checks what tapping a row's action does on the server; the second checks which contacts
 * reach the invite list and how they are grouped.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.newpeople.LocalContactActivity;
import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.host.ContactsProviderStandIn;
import com.pellezo.card.ui.newpeople.LocalContactListView;
import com.pellezo.card.network.NetworkCenter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone contacts who use the app are asked to be friends, or accepted, from the new-people list. */
@RunWith(RobolectricTestRunner.class)
public class NewPeopleTest {

    @Test
    public void friendRequestAndAcceptFromTheNewPeopleListReachTheOtherUsers() throws Exception {
        BackendServer server = BackendServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the provider under the contacts authority, so phone-book queries from the
        // activity and from phoneContact go to it; READ_CONTACTS is granted on the line above
        // because the screens read the phone book.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // An 11-digit number built from the clock in microseconds: a remainder of 12345678 gives
        // 22345678 and the mobile 13522345678, so users left on the shared backend by earlier runs
        // are unlikely to clash.
        String mobile = "135" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        String me = server.addUser("86+135" + mobile.substring(4) + "9", "secret", "我", "我公司");
        String friend = knows(server, app, me, "乙", mobile);
        // 丙's number swaps the prefix to 136, giving 13622345678 in the example, so it never
        // equals 乙's.
        String asker = knows(server, app, me, "丙", "136" + mobile.substring(3));
        Map<String, String> ask = new HashMap<>();
        ask.put("userId", asker);
        ask.put("targetId", me);
        // 丙 asks me before the screen opens, so his row is expected to show 接受 (accept) rather
        // than 添加好友 (add friend).
        assertEquals("0", new NetworkCenter("/jw/friend/request", ask, "POST", "JSON").getResponseStatus());
        // Login state is committed before buildActivity because setup runs onCreate and onResume
        // at once.
        AppPreferences.putString("userID", me);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();

        Activity screen = Robolectric.buildActivity(NewPeopleActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Waits until both rows are laid out and their actions are loaded: 乙 offers a request and
        // 丙 an acceptance.
        idleUntil(() -> send(list, "乙") != null && send(list, "丙") != null
                && "添加好友".contentEquals(send(list, "乙").getText()) && "接受".contentEquals(send(list, "丙").getText()));
        send(list, "乙").performClick();
        send(list, "丙").performClick();
        // Tapping 乙 must leave a friend-reason message from me in his inbox; tapping 丙 must make
        // us contacts on the server.
        idleUntil(() -> requested(server, me, friend) && server.areContacts(me, asker));
        // The labels then change to 等待验证 (awaiting verification) and 已添加 (added).
        idleUntil(() -> "等待验证".contentEquals(send(list, "乙").getText())
                && "已添加".contentEquals(send(list, "丙").getText()));
        // Accepting must not also send 丙 a friend request of my own.
        assertFalse(requested(server, me, asker));
    }

    /** The user of that name and mobile is in my phone's address book, and I hold his card. */
    private static String knows(BackendServer server, Application app, String me, String who, String mobile) {
        // The backend login is the mobile after "86+", while the phone book holds it as "+86 " and
        // the number, so the row only appears if the screen matches the two spellings.
        String id = server.addUser("86+" + mobile, "secret", who, who + "公司");
        CardDetailJobsTest.phoneContact(app, who, "+86 " + mobile);
        // The card belongs to me (userID), points at the other user (targetId) and reuses his own
        // card id from the backend.
        Card card = new Card();
        card.cardID = server.users.get(id).ownCardId;
        card.userID = me;
        card.targetId = id;
        card.name = who;
        card.mobile = mobile;
        card.store = "true";
        Cards.insertCard(app, card);
        return id;
    }

    @Test
    public void seeWhoIsInOffersUsersToAddAndTheOthersToInviteByLetter() throws Exception {
        BackendServer server = BackendServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        String mobile = "135" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        // Uses the same clock-based mobile as the first test, but my number ends in 8 instead of
        // 9, so a mobile drawn in both tests still gives me a different login in each.
        String me = server.addUser("86+135" + mobile.substring(4) + "8", "secret", "我", "我公司");
        knows(server, app, me, "乙", mobile);
        AppPreferences.putString("userID", me);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
        // Three phone contacts with no backend account, stored as bare numbers; only they are
        // expected on the invite list.
        CardDetailJobsTest.phoneContact(app, "张三", "13900000001");
        CardDetailJobsTest.phoneContact(app, "李四", "13900000002");
        CardDetailJobsTest.phoneContact(app, "安娜", "13900000003");

        // The list is reached the way a user reaches it: the see_who_in button starts an activity,
        // and its intent is handed to the next buildActivity.
        Activity mine = Robolectric.buildActivity(MyContactDetailActivity.class).setup().get();
        mine.findViewById(R.id.see_who_in).performClick();
        Activity screen = Robolectric.buildActivity(ContactAddFromContactActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // 乙, who has an account, appears here with the add-friend action.
        idleUntil(() -> send(list, "乙") != null && "添加好友".contentEquals(send(list, "乙").getText()));

        screen.findViewById(R.id.local_contact).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity();
        LocalContactActivity others = Robolectric.buildActivity(LocalContactActivity.class, invite).setup().get();
        LocalContactListView rows = (LocalContactListView) others.findViewById(R.id.list);
        // Waits for rows to appear; the assertion below then reads every row, letter headings
        // included.
        idleUntil(() -> rows.getSize() >= 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getSize(); i++) {
            shown.append(rows.getItem(i).getName()).append(' ');
        }
        // Rows are sorted by the pinyin initial of each name, with a one-letter heading before
        // each group: 安娜 under A, 李四 under L, 张三 under Z; 乙 is absent because he already uses the
        // app.
        assertEquals("A 安娜 L 李四 Z 张三 ", shown.toString());
    }

    /**
     * True if any message delivered to `to` came from `from` with the friend-request reason;
     * messages from other senders or with other reasons are skipped.
     */
    private static boolean requested(BackendServer server, String from, String to) {
        for (BackendServer.Message m : server.messagesTo(to)) {
            if (m.senderId.equals(from) && BackendServer.REASON_FRIEND.equals(m.reason)) {
                return true;
            }
        }
        return false;
    }

    /** The action of the row of who. */
    private static TextView send(ListView list, String who) {
        // Only attached child views can be searched, so the list is measured and laid out at a
        // fixed 480 by 1600 before each lookup; rows below that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (n != null && who.contentEquals(n.getText())) {
                // Returns the action view of the first row whose name matches exactly, or null if
                // no such row is laid out yet, which the idleUntil conditions check for.
                return (TextView) list.getChildAt(i).findViewById(R.id.send);
            }
        }
        return null;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds; each advances the main looper's clock by 20 ms and sleeps 10 ms of
        // real time, so background threads can post their results.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition still false after 1000 rounds fails the
        // test as "timed out".
        assertTrue("timed out", done.call());
    }
}
