/*
 * Drives the recommended-people and nearby-people screens under Robolectric against BackendServer,
 * checking paging, exchange requests and where taps lead. setUp registers a fresh user as me
 * through AppPreferences before any screen is built, and each test adds the other users it needs
 * through newUser. The recommended screen does its requests on named threads, which the tests wait
 * on by polling for thread names. The nearby screen hands Intents to WorkHttpService, which
 * runServices builds and starts by hand. idleUntil ties both together by advancing the main looper
 * and sleeping until a condition holds.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.http.service.WorkHttpService;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommended and nearby lists page through the server's users. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

    /**
     * The backend the screens talk to; its users map is also read directly to work out expected
     * counts.
     */
    private BackendServer server;
    private Application app;
    /**
     * Server id of the user logged in as me; every list check excludes it.
     */
    private String me;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Stores the new user's id and login mode and commits them before any activity reads them.
        me = newUser("我");
        AppPreferences.putString("userID", me);
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
    }

    private String newUser(String name) {
        // Eight digits from the time, always in 10000000..99999998, so the number has 11 digits:
        // 123456789 microseconds gives 123456789 % 89999999 = 33456790, plus 10000000 = 43456790,
        // so 13643456790.
        String mobile = "136" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        // The server stores the number with its 86+ prefix; the company name is derived from the
        // display name.
        return server.addUser("86+" + mobile, "secret", name, name + "公司");
    }

    /**
     * Counts the users a recommended list may show me: everyone but me and my contacts on the
     * server.
     */
    private int othersNotContacts() {
        int n = 0;
        for (BackendServer.User u : server.users.values()) {
            if (!u.id.equals(me) && !server.areContacts(me, u.id)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void recommendedCardsPageByTwentyFive() throws Exception {
        for (int i = 0; i < 30; i++) {
            newUser("推荐" + i);
        }
        // Taken before the screen opens, this bounds the list after the second page: with 30
        // others it holds 30 cards, with 80 it stops at 50, two pages of 25.
        int others = othersNotContacts();
        RecommActivity screen = Robolectric.buildActivity(RecommActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.recommendlist);
        idleUntil(() -> screen.adapter.getCount() == 25);

        // Reports a scroll whose visible range runs from the top through the 25th card plus
        // headers, then an idle state; the test expects this pair to ask for the next page.
        screen.onScroll(list, 0, 25 + list.getHeaderViewsCount(), list.getCount());
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> screen.adapter.getCount() == Math.min(others, 50));
        // A set exposes repeats: if the second page returned any user again, the set would be
        // smaller than the adapter count.
        Set<String> users = new HashSet<String>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            users.add(((com.pellezo.card.entity.RecommendCard) screen.adapter.getItem(i)).getUserId());
        }
        assertEquals(screen.adapter.getCount(), users.size());
        assertTrue(!users.contains(me));
    }

    @Test
    public void recommendedCardIsExchangedAndOpenedWhileATouristRegisters() throws Exception {
        newUser("推荐甲");
        newUser("推荐乙");
        RecommActivity screen = openRecommended();
        ListView list = (ListView) screen.findViewById(R.id.recommendlist);
        // Other server users may arrive too, so the first two rows are read back rather than
        // assumed to be the two just added.
        idleUntil(() -> screen.adapter.getCount() >= 2);
        String first = ((RecommendCard) screen.adapter.getItem(0)).getUserId();
        String second = ((RecommendCard) screen.adapter.getItem(1)).getUserId();

        row(list, 0).findViewById(R.id.btn_add_to_contact).performClick();
        // The button's text changes once the request is sent; asked then confirms that the server
        // holds a message from me to that user.
        idleUntil(() -> "已发送".contentEquals(((Button) row(list, 0).findViewById(R.id.btn_add_to_contact)).getText()));
        assertTrue(asked(first));

        // performItemClick takes the list position, which counts header rows, so the second card
        // is at headers + 1.
        int at = list.getHeaderViewsCount() + 1;
        list.performItemClick(row(list, 1), at, at);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangeCardDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second, ((CardInfo) open.getSerializableExtra("card")).targetId);

        // With loginMode 5, the same add button must start RegisterActivity instead, and the
        // second user must get no request.
        AppPreferences.putString("loginMode", "5");
        row(list, 1).findViewById(R.id.btn_add_to_contact).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!asked(second));
    }

    @Test
    public void exchangeRefusedAfterARefreshToFewerCardsKeepsTheScreen() throws Exception {
        for (int i = 0; i < 30; i++) {
            newUser("推荐" + i);
        }
        RecommActivity screen = openRecommended();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.recommendlist);
        idleUntil(() -> screen.adapter.getCount() == 25);
        // Pages once as in the paging test, so the list holds more than 25 cards before the
        // refresh.
        screen.onScroll(list, 0, 25 + list.getHeaderViewsCount(), list.getCount());
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> screen.adapter.getCount() > 25);
        int last = screen.adapter.getCount() - 1;
        // The last card comes from the second page, so after the refresh to 25 cards it is no
        // longer listed.
        server.users.remove(((RecommendCard) screen.adapter.getItem(last)).getUserId()); // account closed

        screen.onRefresh(list); // its first page of 25 arrives before the exchange's refusal
        // Polls for a live thread with that name instead of idling the looper, so the refreshed
        // page is in place before the tap on the old last row.
        while (running("http /recommend/list")) {
            Thread.sleep(10);
        }
        // Scrolls so the row at index last is laid out; row then subtracts the first visible
        // position to reach its child.
        list.setSelection(list.getHeaderViewsCount() + last);
        row(list, last).findViewById(R.id.btn_add_to_contact).performClick();
        // Done when the screen tracks no card being added and no contact-add thread is alive; the
        // list must still hold the refreshed 25 cards.
        idleUntil(() -> screen.addingCards.isEmpty() && !running("http /contact/add"));
        assertEquals(25, screen.adapter.getCount());
    }

    /** The recommended list, opened with my card set. */
    private static RecommActivity openRecommended() {
        // A complete own card is set on JwApplication before the screen is built.
        CardInfo mine = new CardInfo();
        mine.name = "我";
        mine.mobile = "13600000000";
        mine.company = "我公司";
        mine.position = "经理";
        JwApplication.setMyCard(mine);
        return Robolectric.buildActivity(RecommActivity.class).setup().get();
    }

    /**
     * True while any live thread carries exactly this name; getAllStackTraces lists only started
     * threads that have not ended.
     */
    private static boolean running(String thread) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (thread.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The server holds my exchange request to user. */
    private boolean asked(String user) {
        // Any message to user whose sender is me counts as my request.
        for (BackendServer.Message m : server.messagesTo(user)) {
            if (m.senderId.equals(me)) {
                return true;
            }
        }
        return false;
    }

    private static View row(ListView list, int index) {
        // Measuring and laying out at a fixed 480 by 1600 makes the list create its visible
        // children, which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // getChildAt counts only laid-out children, so the list position (headers + index) is
        // shifted by the first visible one: 1 header, last 49, first visible 50 gives child 0.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    @Test
    public void nearbyPeopleComeTwentyAPageFromMyPosition() throws Exception {
        // 22 people around me: 20 show on the first page and 2 remain for the next.
        NearbyActivity screen = openNearby(22);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The position set in openNearby must have reached the server as my latitude.
        assertEquals(31.2304, server.users.get(me).lat, 1e-6);

        // Load more queues a WorkHttpService request; runServices in the condition runs it on each
        // poll until more than 20 people are listed.
        screen.findViewById(R.id.load_more).performClick();
        idleUntil(() -> runServices() && adapterCount(list) > 20);
        Set<String> uids = new HashSet<String>();
        for (int i = 0; i < adapterCount(list); i++) {
            uids.add(((ResponseContactBean) list.getAdapter().getItem(i)).getUid());
        }
        assertEquals(adapterCount(list), uids.size());
        assertTrue(!uids.contains(me));
    }

    @Test
    public void pullingUpAtTheEndAsksForTheNextPageOnce() throws Exception {
        NearbyActivity screen = openNearby(22);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Selecting the second-to-last position brings the end of the list into view; the short
        // idle lets the selection settle before the touches.
        list.setSelection(list.getCount() - 2); // scrolled to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Drag from y 300 up to 220 in steps of 20, with moves at 20, 40, 60 and 80 ms (t + 300 -
        // y) and the up at 100 ms: 80 pixels upward in all.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 220; y -= 20) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 220, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // getIntExtra yields 0 when no page extra is set, so only requests for page 1 are counted;
        // exactly one must be asked.
        int asked = 0;
        for (Intent request : shadowOf(app).getAllStartedServices()) {
            if (request.getIntExtra("page", 0) == 1) {
                asked++;
            }
        }
        assertEquals(1, asked);
    }

    /** The nearby list from my position, with people near me, once its first page shows. */
    private NearbyActivity openNearby(int people) throws Exception {
        System.setProperty("pellezo.lat", "31.2304");
        System.setProperty("pellezo.lon", "121.4737");
        for (int i = 0; i < people; i++) {
            BackendServer.User u = server.users.get(newUser("附近" + i));
            // Each person sits 0.001 degree further north than the one before, so all are near and
            // their distances differ.
            u.lat = 31.2304 + i * 0.001;
            u.lon = 121.4737;
        }
        NearbyActivity screen = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // runServices runs the first page's request on each poll; the screen is returned only once
        // exactly 20 people show.
        idleUntil(() -> runServices() && list.getAdapter() != null && adapterCount(list) == 20);
        return screen;
    }

    private static int adapterCount(ListView list) {
        ListAdapter a = list.getAdapter();
        // Once headers or footers are added, getAdapter returns a wrapper that counts them as
        // items, so they are subtracted; a missing adapter counts as 0.
        return a == null ? 0 : a.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Runs the requests the screen handed to WorkHttpService. */
    private boolean runServices() {
        Intent service;
        // Drains every queued started service; only WorkHttpService intents run, each in a new
        // service instance, and the rest are dropped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (WorkHttpService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(WorkHttpService.class, service).create().startCommand(0, 1);
            }
        }
        // Always true, so it can lead an idleUntil condition and run queued requests on every
        // poll.
        return true;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds, each advancing the main looper's clock by 20 ms so delayed posts run,
        // and sleeping 10 ms of real time for background threads.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never held fails with timed out.
        assertTrue("timed out", done.call());
    }
}
