package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.view.WithClearerEditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** THROWAWAY: walks the jobs from the start as a new user would. Not to be committed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkTmp {

    BackendServer server;
    Application app;

    @SuppressWarnings("unchecked")
    @Test
    public void walk() throws Exception {
        server = BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        String mobile = "139" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);

        // splash
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity guide = next(app, logo, LeadPagerActivity.class);
        // guide -> register
        tap(guide.findViewById(R.id.ledapage_registered));
        Activity register = next(app, guide, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_phone)).setText(mobile);
        register.findViewById(R.id.register_get_code).performClick();
        idleUntil(() -> server.lastVerifyCode("86+" + mobile) != null);
        ((EditText) register.findViewById(R.id.register_code)).setText(server.lastVerifyCode("86+" + mobile));
        register.findViewById(R.id.register_next).performClick();
        Activity setPassword = next(app, register, SetPasswordActivity.class);
        ((WithClearerEditText) setPassword.findViewById(R.id.set_password)).setInputText("secret1");
        ((WithClearerEditText) setPassword.findViewById(R.id.set_password_again)).setInputText("secret1");
        tap(setPassword.findViewById(R.id.setPWButton));
        idleUntil(() -> peek(app, setPassword) != null);
        NavigatTabActivity tabs = (NavigatTabActivity) next(app, setPassword, NavigatTabActivity.class);
        step("tab host reached after register; user " + PreferenceWrapper.get("userID", ""));
        drain(tabs);
        TabHost tabHost = tabs.getTabHost();
        assertEquals("home", tabHost.getCurrentTabTag());
        Activity home = startCurrentTab(tabHost);
        step("home tab: " + home.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drain(home);
        dump(home);

        // add a card by typing it in
        tap(home.findViewById(R.id.addCard));
        Activity choose = next(app, home, com.pellezo.card.activity.home.AddCardTypeChooseActivity.class);
        dump(choose);
        ViewGroup rows = (ViewGroup) choose.findViewById(R.id.layout);
        tap(rows.getChildAt(1));
        Activity edit = next(app, choose, com.pellezo.card.activity.card.EditCardActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(edit);
        List<EditText> inputs = new ArrayList<EditText>();
        inputs(edit.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("钱");
        inputs.get(1).setText("多多");
        inputs.get(3).setText("己公司");
        inputs.get(5).setText("13598765432");
        clickText(edit, app.getString(R.string.edit_card_save));
        idleUntil(edit::isFinishing);
        runServices();
        back(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = (ListView) home.findViewById(R.id.cardList);
        idleUntil(() -> position(list, "钱多多") >= 0);
        dump(home);
        step("server holds: " + server.cardsOf(PreferenceWrapper.get("userID", "")));
        // open it
        int pos = position(list, "钱多多");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = peek(app, home);
        assertNotNull("the card opens nothing", open);
        step("card opens " + open.getComponent().getClassName());
        Activity detail = next(app, home, (Class<? extends Activity>) Class.forName(open.getComponent().getClassName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(detail);
        CONTROLLERS.get(detail).pause().stop().destroy();
        back(home);

        // exchange with another user registered on the server
        String otherMobile = "138" + String.valueOf(10000000 + (System.nanoTime() / 1000) % 89999999);
        String other = server.addUser("86+" + otherMobile, "secret2", "吴", "庚公司");
        String me = PreferenceWrapper.get("userID", "");
        tap(tabs.findViewById(R.id.radio_message));
        assertEquals("message", tabHost.getCurrentTabTag());
        Activity messages = startCurrentTab(tabHost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(messages);
        tap(messages.findViewById(R.id.msg_new_people));
        Activity people = next(app, messages, MessageDetailActivity.class);
        ListView rec = (ListView) people.findViewById(R.id.recommendlist);
        idleUntil(() -> row(rec, "吴") != null);
        dump(people);
        int rp = -1;
        for (int i = 0; i < rec.getChildCount(); i++) {
            if (rec.getChildAt(i) == row(rec, "吴")) {
                rp = rec.getFirstVisiblePosition() + i;
            }
        }
        Thread.sleep(900);
        rec.performItemClick(row(rec, "吴"), rp, rec.getAdapter().getItemId(rp));
        Activity change = next(app, people, ChangeCardDetailActivity.class);
        dump(change);
        tap(change.findViewById(R.id.btn_exchange));
        runServices();
        idleUntil(() -> !server.messagesTo(other).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        step("toast: " + ShadowToast.getTextOfLatestToast());
        drain(change);
        step("server messages to other: " + server.messagesTo(other).size());

        // settings from the tab host's menu
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(app);
        tabs.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            step("menu item " + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
        }
        tabs.onOptionsItemSelected(menu.findItem(0));
        Activity pre = next(app, tabs, PreActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(pre);
        drain(pre);
        CONTROLLERS.get(pre).pause().stop().destroy();

        // logout back to login
        tabs.onOptionsItemSelected(menu.findItem(1));
        Dialog sure = ShadowDialog.getLatestDialog();
        assertNotNull(sure);
        View ok = findText(sure.getWindow().getDecorView(), app.getString(R.string.sure));
        assertNotNull(ok);
        ok.performClick();
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity login = next(app, tabs, com.pellezo.card.activity.login.LoginActivity.class);
        dump(login);
        step("after logout: login=" + PreferenceWrapper.get("login", "") + " userID=" + PreferenceWrapper.get("userID", "")
                + " tabs finishing=" + tabs.isFinishing());

        // the other user logs in on this phone
        ((com.pellezo.card.widget.AutoCompleteEmailEditText) login.findViewById(R.id.usernameET)).setInputText(otherMobile);
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret2");
        tap(login.findViewById(R.id.loginButton));
        idleUntil(login::isFinishing);
        NavigatTabActivity tabs2 = (NavigatTabActivity) next(app, login, NavigatTabActivity.class);
        assertEquals(other, PreferenceWrapper.get("userID", ""));
        drain(tabs2);
        runServices();
        TabHost host2 = tabs2.getTabHost();
        Activity home2 = startCurrentTab(host2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(home2);
        runServices();
        dump(tabs2);
        tap(tabs2.findViewById(R.id.radio_message));
        Activity messages2 = startCurrentTab(host2);
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(messages2);
        tap(messages2.findViewById(R.id.msg_exchange_request));
        Activity requests = next(app, messages2, MessageDetailActivity.class);
        ListView rl = (ListView) requests.findViewById(R.id.recommendlist);
        String myName = "";
        idleUntil(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > rl.getHeaderViewsCount());
        dump(requests);
        View r = null;
        rl.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rl.layout(0, 0, 480, 1600);
        for (int i = 0; i < rl.getChildCount(); i++) {
            if (rl.getChildAt(i).findViewById(R.id.btn_agree) != null) {
                r = rl.getChildAt(i);
            }
        }
        assertNotNull("no request row", r);
        r.findViewById(R.id.btn_agree).performClick();
        runServices();
        idleUntil(() -> server.areContacts(me, other));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dump(requests);
        step("agreed; contacts on server: " + server.areContacts(me, other));
    }

    private static View row(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView n = (TextView) child.findViewById(R.id.name);
            if (n != null && n.getText().toString().contains(name)) {
                return child;
            }
        }
        return null;
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.pellezo.card.entity.Card && name.equals(((com.pellezo.card.entity.Card) item).name)) {
                return i;
            }
        }
        return -1;
    }

    void runServices() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String c = service.getComponent().getClassName();
            step("  service " + c + " " + service.getAction());
            if (c.equals(com.pellezo.card.service.MessageService.class.getName())) {
                Robolectric.buildIntentService(com.pellezo.card.service.MessageService.class, service).create().handleIntent();
            } else if (c.equals(com.pellezo.card.http.service.WorkHttpService.class.getName())) {
                Robolectric.buildService(com.pellezo.card.http.service.WorkHttpService.class, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void inputs(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                inputs(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void clickText(Activity a, String text) throws InterruptedException {
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("no view " + text + " on " + a.getClass().getSimpleName(), v);
        tap(v);
    }

    // ---- helpers ----
    static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS = new java.util.HashMap<>();

    /** The user comes back to a screen: it pauses and resumes (as it did when the other screen covered it). */
    static void back(Activity a) {
        CONTROLLERS.get(a).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void step(String s) {
        System.out.println("### WALK: " + s);
    }

    void drain(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            step("  (" + a.getClass().getSimpleName() + " also started " + i.getComponent() + ")");
        }
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            step("  (app also started " + i.getComponent() + ")");
        }
    }

    static Intent peek(Application app, Activity from) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        return i != null ? i : shadowOf(app).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static Activity next(Application app, Activity from, Class<? extends Activity> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(from.getClass().getSimpleName() + " started nothing (wanted " + type.getSimpleName() + ")", intent);
        step(from.getClass().getSimpleName() + " -> " + intent.getComponent().getClassName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    static Activity startCurrentTab(TabHost tabHost) throws Exception {
        Intent i = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, i).setup();
        CONTROLLERS.put(ctl.get(), ctl);
        return ctl.get();
    }

    static void tap(View view) throws InterruptedException {
        Thread.sleep(900);
        view.performClick();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    static void dump(Activity a) {
        List<String> out = new ArrayList<String>();
        texts(a.getWindow().getDecorView(), out);
        step("screen " + a.getClass().getSimpleName() + ": " + out);
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
