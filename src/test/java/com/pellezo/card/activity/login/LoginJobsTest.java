/*
 * End-to-end Robolectric tests of the account screens against the shared BackendServer:
 * registration, login, logout, a session ended by a login elsewhere, password recovery,
 * mail-domain suggestions and the guide's last swipe. The helpers chain screens the way the app
 * does. An action on one activity records a started intent; open takes that intent, checks its
 * class and builds the next activity from it. Verification codes issued by the server are read
 * back with lastVerifyCode, and asynchronous outcomes are awaited with idleUntil. Guarded buttons
 * are clicked through tap, which waits real time first.
 */
package com.pellezo.card.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pellezo.card.LooperIdle.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.CardDetailJobsTest;
import com.pellezo.card.ChatActivity;
import com.pellezo.card.LeadPagerActivity;
import com.pellezo.card.MessageActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.R;
import com.pellezo.card.RegisterActivity;
import com.pellezo.card.SetPasswordActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.view.WithClearerEditText;
import com.pellezo.card.widget.AutoCompleteEmailEditText;
import com.tencent.imsdk.TIMManager;

import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration, login, password recovery and the guide, from their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private BackendServer server;
    private Application app;
    private String mobile;

    @Before
    public void setUp() {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        // One 11-digit mobile per test: 10000000 + (nanoTime / 1000) % 89999999 lies between
        // 10000000 and 99999998, so "139" is always followed by exactly eight digits.
        mobile = "139" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
    }

    @Test
    public void newUserRegistersFromTheGuideWithTheIssuedCode() throws Exception {
        register(mobile);

        // The server stores accounts under the country prefix "86+" in front of the mobile.
        BackendServer.User user = server.userByName("86+" + mobile);
        assertNotNull(user);
        // A finished registration leaves the new user's id, token and login flag in the
        // preferences.
        assertEquals(user.id, PreferenceWrapper.get("userID", ""));
        assertEquals(user.token, PreferenceWrapper.get("token", ""));
        assertEquals("1", PreferenceWrapper.get("login", "0"));
    }

    @Test
    public void registeredUserLogsInAndReachesHome() throws Exception {
        String userId = server.addUser("86+" + mobile, "secret1", "张", "甲公司");
        LoginActivity login = loginWith(mobile, "secret1");
        // The login screen finishes once the server has accepted the credentials; the next
        // activity started on the application must then be the tab screen.
        idleUntil(login::isFinishing);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigatTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(userId, PreferenceWrapper.get("userID", ""));
        assertEquals(server.users.get(userId).token, PreferenceWrapper.get("token", ""));
        assertEquals("1", PreferenceWrapper.get("login", "0"));
    }

    @Test
    public void aLoginElsewhereEndsThisSessionAtTheNextRefresh() throws Exception {
        server.addUser("86+" + mobile, "secret1", "张", "甲公司");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A second account that differs only in its prefix, 137 instead of 139.
        String newMobile = "137" + mobile.substring(3);
        // two rounds in one run, after a login and after a registration: each posts the notification
        for (String account : new String[]{mobile, newMobile}) {
            // Clears the previous round's notifications, so the wait below sees only this round's.
            nm.cancelAll();
            if (account.equals(mobile)) {
                idleUntil(loginWith(mobile, "secret1")::isFinishing);
            } else {
                register(newMobile);
            }
            // Drops the screen the login or registration started, so the later check reads the
            // login screen started after the dialog.
            shadowOf(app).getNextStartedActivity();
            // the same account logs in on another phone
            new URL(server.getUrl() + "/user/login?userName=86%2B" + account + "&password=secret1").openStream().close();

            // The message screen is built so that the next refresh runs; the test waits for a
            // notification and then 300 ms of looper time for the dialog.
            Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
            idleUntil(() -> shadowOf(nm).size() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals(app.getString(R.string.jw_single_login), shadowOf(notice).getMessage().toString());
            // Confirming ends the session: the message screen finishes, the login screen starts,
            // and login and userID are reset to "0".
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(messages.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("0", PreferenceWrapper.get("login", ""));
            assertEquals("0", PreferenceWrapper.get("userID", ""));
        }
    }

    @Test
    public void afterALogoutTheNextUserOnThePhoneWritesToTheFirstAndTheTextArrives() throws Exception {
        // Two accounts; b's mobile shares a's last eight digits, with the prefix 137.
        String a = server.addUser("86+" + mobile, "secret1", "张", "甲公司");
        String bMobile = "137" + mobile.substring(3);
        String b = server.addUser("86+" + bMobile, "secret2", "林", "乙公司");
        idleUntil(loginWith(mobile, "secret1")::isFinishing);
        // Opening a chat with b as a waits until the IM channel is logged in as a.
        chatWith(b, a);
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();
        // Menu item 1, confirmed through the dialog's sure text, is the logout that precedes the
        // second user's login.
        shadowOf(tabs).clickMenuItem(1);
        CardDetailJobsTest.click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));

        idleUntil(loginWith(bMobile, "secret2")::isFinishing);
        // As b, the chat with a opens only once the IM channel has switched to b.
        Activity chat = chatWith(a, b);
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("在吗");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // One idle lets the send complete before the received copy is looked up in the chat store.
        shadowOf(Looper.getMainLooper()).idle();
        // The row filed for user a with target b, direction '0' and the sent text is the message
        // as it arrived for the first user; exactly one must exist.
        Cursor received = app.getContentResolver().query(JwProvider.CHAT_MESSAGE_CONTENT_URI, null,
                "userid=? AND targetid=? AND direction='0' AND content='在吗'", new String[]{a, b}, null);
        assertEquals(1, received.getCount());
        received.close();
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        server.addUser("86+" + mobile, "secret1", "张", "甲公司");
        LoginActivity login = loginWith(mobile, "wrong99");
        // A rejected login only shows the loginfail toast, which is polled for because the request
        // runs in the background.
        idleUntil(() -> app.getString(R.string.loginfail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsTheMessageAndStays() throws Exception {
        LoginActivity login = loginWith(mobile, "");
        // The empty-field check runs before any request, so the toast is there right after the
        // tap.
        assertEquals(app.getString(R.string.usernameandpasswordnotnull), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void typingANameAndTheAtSignOffersTheMailDomains() throws Exception {
        // Window focus and app visibility are given because an AutoCompleteTextView shows its
        // drop-down only in a focused window.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
        login.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        AutoCompleteEmailEditText name = (AutoCompleteEmailEditText) login.findViewById(R.id.usernameET);
        name.requestFocus();
        // The name is set first, and the "@" is then appended to the live text, so the change
        // reaches the completion logic as typing would.
        name.setInputText("zhang");
        name.getInputText().append('@');
        idleUntil(name::isPopupShowing);
        // The first suggestion must be the typed name joined to the first mail domain the adapter
        // offers.
        assertEquals("zhang@qq.com", name.getAdapter().getItem(0));
    }

    @Test
    public void passwordIsRecoveredByMobileAndTheNewOneLogsIn() throws Exception {
        String userId = server.addUser("86+" + mobile, "secret1", "张", "甲公司");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AutoCompleteEmailEditText) login.findViewById(R.id.usernameET)).setInputText(mobile);
        // The forgot-password link opens a popup, and its mobile button leads to recovery.
        login.findViewById(R.id.login_getPasswordTV).performClick();
        login.popupWindow.getContentView().findViewById(R.id.btn_bymobile).performClick();

        Activity recover = open(login, GetPasswordActivity.class);
        // The recovery screen is prefilled with the mobile typed on the login screen.
        assertEquals(mobile, ((EditText) recover.findViewById(R.id.get_password_phone)).getText().toString());
        recover.findViewById(R.id.get_password_get_code).performClick();
        // The server issues the code asynchronously, and the code is read back from it.
        idleUntil(() -> server.lastVerifyCode("86+" + mobile) != null);
        ((EditText) recover.findViewById(R.id.get_password_code)).setText(server.lastVerifyCode("86+" + mobile));
        ((WithClearerEditText) recover.findViewById(R.id.get_password_new)).setInputText("newpass2");
        recover.findViewById(R.id.get_password_submit).performClick();
        idleUntil(recover::isFinishing);
        // The server must now hold the new password for this user.
        assertEquals("newpass2", server.users.get(userId).password);
    }

    @Test
    public void lastGuidePageSwipesToLogin() throws Exception {
        LeadPagerActivity guide = Robolectric.buildActivity(LeadPagerActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
        // Jumps without animation to page index 3, which this test treats as the last guide page.
        pager.setCurrentItem(3, false);
        long t = SystemClock.uptimeMillis();
        // A leftward drag at y 300 from x 400 through 250 to 100 over 40 ms, fed straight to the
        // activity's touch handler.
        guide.onTouch(pager, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        guide.onTouch(pager, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        guide.onTouch(pager, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        // 400 ms of looper time let the move to the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    /** Registers the mobile from the guide with the issued code and password "secret1". */
    private void register(String mobile) throws Exception {
        // Registration starts from the guide's register button, and the next screen must be
        // RegisterActivity.
        Activity guide = Robolectric.buildActivity(LeadPagerActivity.class).setup().get();
        tap(guide.findViewById(R.id.ledapage_registered));
        Activity register = open(guide, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_phone)).setText(mobile);
        register.findViewById(R.id.register_get_code).performClick();
        // Polls until the server has issued a code for "86+" plus the mobile, then types that
        // code.
        idleUntil(() -> server.lastVerifyCode("86+" + mobile) != null);
        ((EditText) register.findViewById(R.id.register_code)).setText(server.lastVerifyCode("86+" + mobile));
        register.findViewById(R.id.register_next).performClick();

        // Once the code is accepted the set-password screen follows, where the same password is
        // typed twice.
        Activity setPassword = open(register, SetPasswordActivity.class);
        ((WithClearerEditText) setPassword.findViewById(R.id.set_password)).setInputText("secret1");
        ((WithClearerEditText) setPassword.findViewById(R.id.set_password_again)).setInputText("secret1");
        tap(setPassword.findViewById(R.id.setPWButton));
        // The set-password screen finishing marks the registration as done.
        idleUntil(setPassword::isFinishing);
    }

    /**
     * Returns the screen right after the tap; callers wait for it to finish or for a toast
     * themselves.
     */
    private LoginActivity loginWith(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AutoCompleteEmailEditText) login.findViewById(R.id.usernameET)).setInputText(username);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        tap(login.findViewById(R.id.loginButton));
        return login;
    }

    /** A tap the screens' double-tap guard lets through: a user's, not one right after another. */
    private static void tap(View view) throws InterruptedException {
        // 900 ms of real time pass first, so the tap is not taken as the second half of a double
        // tap.
        Thread.sleep(900);
        view.performClick();
    }

    /** The chat screen with the target user, once the IM channel is logged in as me. */
    private Activity chatWith(String target, String me) throws Exception {
        // The chat partner is passed as the "targetid" extra.
        Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("targetid", target)).setup().get();
        // The screen is returned only after TIMManager reports me as the logged-in user, so
        // messages go out under that account.
        idleUntil(() -> me.equals(TIMManager.getInstance().getLoginUser()));
        return chat;
    }

    private Activity open(Activity from, Class<? extends Activity> type) {
        // Takes the next intent started from the given activity, fails if it names another class,
        // and builds that activity with the intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
