/*
 * Runs the duplicate-card flow under Robolectric. setUp registers a fresh user on the
 * BackendServer and inserts three cards locally. It pushes them with a direct SyncThread run, then
 * starts a FindSameCardThread search and waits for its callback and a group count of one. Tests
 * open the merge screens through controllers kept in opened, which tearDown destroys before it
 * stops the search thread. tearDown then resets the static fields the thread and screens share, so
 * each test starts clean. Background work posts back to the main looper, so every wait goes
 * through idleUntil, which keeps pumping that looper.
 */
package com.pellezo.card.activity.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellezo.card.R;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.sync.SyncThread;
import com.pellezo.card.thread.FindSameCardThread;
import com.yn.framework.data.UserSharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finding and merging duplicate cards: three cards in the provider and on the server, two of them the
 * same person (same name, one shared e-mail), found by the background search and merged on the merge screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeCardsTest {
    private BackendServer server;
    private String user;
    private Context ctx;
    private FindSameCardThread thread;
    /**
     * Set by the search callback and read by the polling lambda in idleUntil; volatile makes the
     * write visible to the loop that checks it.
     */
    private volatile boolean found;
    /**
     * Every controller a test builds is added here, so tearDown can pause, stop and destroy each
     * one before the shared statics are reset.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.shared();
        ctx = RuntimeEnvironment.getApplication();
        // The user name gets a suffix of System.nanoTime() % 10000, a value from 0 to 9999, so
        // repeated setUp calls register varying names.
        user = server.addUser("1360013" + (System.nanoTime() % 10000), "secret", "赵六", "");
        UserSharePreferences.set("userID", user);
        UserSharePreferences.set("token", "t-" + user);
        UserSharePreferences.set("login", "1");
        // The first two cards share surname, given name and e-mail but differ in phone and
        // company. The third differs in every field, so the search should yield exactly one group
        // of two cards.
        card("l1", "张", "三", "13800000001", "zs@a.com", "甲公司");
        card("l2", "张", "三", "13700000002", "zs@a.com", "乙公司");
        card("l3", "李", "四", "13900000003", "ls@b.com", "丙公司");
        // run() is called directly rather than started, so the upload finishes on this thread
        // before the search begins.
        new SyncThread(ctx).run(); // the cards are on the server

        // the home screen's search: runs in the background and calls back on the main thread
        thread = new FindSameCardThread(user) {
            // The override only raises the flag; idleUntil below turns it into a wait.
            @Override
            public void handlerMessage() {
                found = true;
            }
        };
        // Stored in the static slot so code that reads FindSameCardThread.FIND_SAME_CARD_THREAD
        // gets this instance; tearDown puts null back.
        FindSameCardThread.FIND_SAME_CARD_THREAD = thread;
        thread.startFind();
        // Both conditions are needed: the callback must have run, and the search must report
        // exactly the one expected group.
        idleUntil(() -> found && FindSameCardThread.SAME_CARD_COUNT == 1);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Activities are torn down first, while the search thread and the statics they may read
        // still exist.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The thread is only stopped once it reports it is no longer finding. join waits at most
        // 2000 ms, so a stuck thread cannot hang the run.
        idleUntil(() -> !thread.isFind());
        thread.stopRun();
        thread.join(2000);
        // These statics outlive a test, so each one goes back to its starting value: no thread, no
        // groups, count 0, HAND_MERGE_SIZE -1 and no detail data.
        FindSameCardThread.FIND_SAME_CARD_THREAD = null;
        FindSameCardThread.clear();
        FindSameCardThread.SAME_HASH_CARD_DEAL = null;
        FindSameCardThread.SAME_CARD_COUNT = 0;
        CombineSameCardNewActivity.HAND_MERGE_SIZE = -1;
        SameCardDetailActivity.DATA = null;
    }

    /**
     * With one duplicate pair, the screen shows one group, puts the group count into the one-tap
     * button label, and shows the name and a count of 2 in the group header.
     */
    @Test
    public void theSearchFindsOneGroupAndTheScreenShowsIt() {
        CombineSameCardNewActivity screen = openMergeScreen();
        ExpandableListAdapter adapter = list(screen).getExpandableListAdapter();

        assertEquals(1, adapter.getGroupCount());
        assertEquals("一键合并(1组)", ((Button) screen.findViewById(R.id.combine_same_card_bt)).getText().toString());
        // getGroupView is asked for a fresh header, with null as convertView and the list as
        // parent, so the texts read are the ones the adapter binds for group 0.
        View header = adapter.getGroupView(0, false, null, list(screen));
        assertEquals("张三", text(header, R.id.same_card_name));
        assertEquals("2张重复", text(header, R.id.same_card_num));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.have_same_card_content).getVisibility());
    }

    /**
     * Three local cards become two once the pair is merged. The wait also requires the empty-state
     * panel to appear before the second sync runs. On the server, the user's own card plus the two
     * remaining cards give three names.
     */
    @Test
    public void oneTapMergeLeavesOneCardWithBothPhoneNumbersHereAndOnTheServer() {
        CombineSameCardNewActivity screen = openMergeScreen();
        screen.findViewById(R.id.combine_same_card_bt).performClick();
        idleUntil(() -> Cards.returnAllCard(ctx, user).size() == 2
                && screen.findViewById(R.id.no_same_card_content).getVisibility() == View.VISIBLE);
        new SyncThread(ctx).run();
        // after the sync: one 张三 here and on the server (with the own card and 李四 there)
        assertEquals(2, Cards.returnAllCard(ctx, user).size());
        List<String> names = new ArrayList<>();
        for (JsonObject c : server.cardsOf(user)) {
            names.add(c.get("name").getAsString());
        }
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("赵六", "李四", "张三")));

        Card merged = null;
        for (Card c : Cards.returnAllCard(ctx, user)) {
            if ("张三".equals(c.getCHName())) {
                merged = c;
            }
        }
        // The merged card keeps several phone numbers in one field, joined by "@@@", so splitting
        // it must yield the number from each of the two source cards.
        List<String> mobiles = Arrays.asList(merged.mobile.split("@@@"));
        assertEquals(2, mobiles.size());
        assertTrue(mobiles.containsAll(Arrays.asList("13800000001", "13700000002")));
        assertEquals("zs@a.com", merged.email);
    }

    /**
     * The untick calls drop the second card's phone and the first card's company. The merged card
     * should therefore hold the first phone, the second company and the shared e-mail.
     */
    @Test
    public void manualMergeKeepsTheChosenValues() {
        CombineSameCardNewActivity screen = openMergeScreen();
        // expand the groups, then "merge manually" under the group's last card
        screen.onRightButtonClick(null);
        ExpandableListView list = list(screen);
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        child.findViewById(R.id.shoudong_combine).performClick();

        // The click only records the start intent; replaying it into a new controller runs
        // CombineDetailActivity with the extras the merge screen put there.
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityController<CombineDetailActivity> c = Robolectric.buildActivity(CombineDetailActivity.class, next).setup();
        opened.add(c);
        CombineDetailActivity detail = c.get();
        ExpandableListView fields = (ExpandableListView) detail.findViewById(R.id.lv);
        untick(fields, "电话", "13700000002-手机");
        untick(fields, "公司", "甲公司");

        View combine = detail.findViewById(R.id.combine);
        combine.performClick(); // the first tap scrolls to the end and taps again
        // idleFor advances the main looper clock by 200 ms, so the delayed second tap described
        // above gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(detail::isFinishing);
        idleUntil(() -> Cards.returnAllCard(ctx, user).size() == 2);

        for (Card card : Cards.returnAllCard(ctx, user)) {
            if ("张三".equals(card.getCHName())) {
                assertEquals("13800000001", card.mobile);
                assertEquals("乙公司", card.company);
                assertEquals("zs@a.com", card.email);
                // The test passes on the first card with the merged name. Falling out of the loop
                // means no such card survived, which raises the AssertionError below.
                return;
            }
        }
        throw new AssertionError("no merged card");
    }

    /**
     * Three in-memory cards sit in one group: one with no name fields set and two with different
     * names. getOneMergeCardNew must return an empty list for it, with the controller built from
     * null.
     */
    @Test
    public void aCardWithoutNameIsNotMergedInOneTapWithDifferentPeople() {
        Card noName = new Card();
        Card zhang = new Card();
        zhang.lastName = "张";
        zhang.firstName = "三";
        Card li = new Card();
        li.lastName = "李";
        li.firstName = "四";
        List<List<Card>> groups = new ArrayList<>();
        groups.add(new ArrayList<>(Arrays.asList(noName, zhang, li))); // one number on all three

        assertEquals(0, new MergeCardController(null).getOneMergeCardNew(groups).size());
    }

    /**
     * The activity is built without an intent and with DATA null. setup runs onCreate, which must
     * end in finish() so the activity is already finishing afterwards.
     */
    @Test
    public void theManualMergeScreenOpenedWithoutItsCardsClosesInsteadOfCrashing() {
        SameCardDetailActivity.DATA = null; // as after the process was killed in the background
        ActivityController<CombineDetailActivity> c = Robolectric.buildActivity(CombineDetailActivity.class).setup();
        opened.add(c);

        assertTrue(c.get().isFinishing());
    }

    /**
     * Finds the group whose getGroup value equals the label, then the child whose getChild value
     * equals the text. It turns that (group, child) pair into a flat list position and clicks the
     * row there as a tap would, so the list's own click handling toggles it. A label or value that
     * is not found raises an AssertionError.
     */
    private void untick(ExpandableListView fields, String group, String value) {
        ExpandableListAdapter adapter = fields.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!group.equals(adapter.getGroup(g))) {
                continue;
            }
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                if (value.equals(adapter.getChild(g, i))) {
                    View row = adapter.getChildView(g, i, false, null, fields);
                    int flat = fields.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, i));
                    fields.performItemClick(row, flat, i);
                    return;
                }
            }
        }
        throw new AssertionError("no " + value + " under " + group);
    }

    /**
     * setup drives the activity through create, start and resume. The adapter may still be null at
     * that point, so the method waits until the expandable list has one before returning.
     */
    private CombineSameCardNewActivity openMergeScreen() {
        ActivityController<CombineSameCardNewActivity> c = Robolectric.buildActivity(CombineSameCardNewActivity.class).setup();
        opened.add(c);
        CombineSameCardNewActivity screen = c.get();
        idleUntil(() -> list(screen).getExpandableListAdapter() != null);
        return screen;
    }

    private static ExpandableListView list(CombineSameCardNewActivity screen) {
        return (ExpandableListView) screen.findViewById(R.id.expand_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds one card for the test user and inserts it locally. lastupdate appends the card id to
     * a fixed prefix, so each of the three cards gets a distinct value.
     */
    private void card(String cardId, String lastName, String firstName, String mobile, String email, String company) {
        Card card = new Card();
        card.userID = user;
        card.cardID = cardId;
        card.cardType = "0";
        card.lastName = lastName;
        card.firstName = firstName;
        card.name = lastName + firstName;
        card.doNew();
        card.mobile = mobile;
        card.email = email;
        card.company = company;
        card.lastupdate = "1700000000" + cardId;
        Cards.insertCard(ctx, card);
    }

    /** Runs the main looper until the condition holds (the background work posts back to it). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        // Deadline of 10 seconds from now. The condition is checked before each idle, so an
        // already-true condition returns at once. The 10 ms sleep lets background threads progress
        // between looper passes, and an interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
