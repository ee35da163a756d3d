/*
 * Drives the settings hub, general settings, about, follow-us, coupon page and logout under
 * Robolectric, starting from their screens. setUp stores user id 7, a user name and a login mode
 * in AppPreferences, and commits them before any screen is built. Most tests click a view and read
 * the intent the shadow recorded with getNextStartedActivity. They build the target activity from
 * that intent when its content matters. The logout test registers a server user, confirms the
 * dialog through the click helper, then runs WorkHttpService by hand and polls the server until
 * the user's token is cleared.
 */
package com.pellezo.card.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellezo.card.FinancingSecondaryActivity;
import com.pellezo.card.MyAccountActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.PreActivity;
import com.pellezo.card.PrivacyActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.util.Setting;
import com.pellezo.card.view.HongbaoDialog;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The settings, about, follow-us and finance jobs, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;

    @Before
    public void setUp() {
        BackendServer.shared();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.putString("userID", "7");
        AppPreferences.putString("username", "13912345678");
        AppPreferences.putString("loginMode", "1");
        AppPreferences.commit();
    }

    /**
     * The hub is reached the way a user would, from PreActivity, and is built from the recorded
     * intent. It must show the stored user name and the version string formatted with the
     * package's versionName.
     */
    @Test
    public void settingsHubShowsAccountAndVersionAndOpensItsScreens() throws Exception {
        PreActivity pre = Robolectric.setupActivity(PreActivity.class);
        pre.findViewById(R.id.pre_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(pre).getNextStartedActivity()).setup().get();

        assertEquals("13912345678", text(settings, R.id.data));
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.setting_version, version), text(settings, R.id.setting_version));

        // rows and screens are paired by index: clicking rows[i] must start screens[i].
        // getNextStartedActivity removes the intent it returns, so each check sees the intent from
        // its own click.
        int[] rows = {R.id.idManager, R.id.setting_currency, R.id.setting_news_notify, R.id.setting_private,
                R.id.setting_wechat, R.id.setting_about};
        Class<?>[] screens = {MyAccountActivity.class, SettingCurrencyActivity.class, SettingNewsNotifyActivity.class,
                SettingPrivateActivity.class, SettingBindWechatActivity.class, SettingAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The cloud box starts unchecked. Ticking it stores "1" under user 7's camerasetting key and
     * unticking it stores "2". Ticking the contacts box makes Setting.isSaveContacts() true.
     */
    @Test
    public void generalSettingsAreStoredWhereThePhotoScreensReadThem() {
        SettingCurrencyActivity general = Robolectric.setupActivity(SettingCurrencyActivity.class);
        CheckBox cloud = (CheckBox) general.findViewById(R.id.setting_camera);
        CheckBox contacts = (CheckBox) general.findViewById(R.id.setting_save_contacts);
        assertFalse(cloud.isChecked());

        cloud.performClick();
        contacts.performClick();
        assertEquals("1", PreferenceWrapper.get("7", "camerasetting", "2"));
        assertTrue(Setting.isSaveContacts());
        cloud.performClick();
        assertEquals("2", PreferenceWrapper.get("7", "camerasetting", "2"));
    }

    /**
     * Four rows and their results are checked in turn: rating opens the market URI for this
     * package, and focus_us opens FocusUsActivity. The mail row opens a dialog whose first item
     * starts ACTION_SENDTO with a subject. Sharing starts a chooser whose wrapped EXTRA_INTENT
     * carries the share text.
     */
    @Test
    public void aboutScreenRatesFollowsMailsSharesAndShowsThePolicy() {
        SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);

        about.findViewById(R.id.about_count).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.focus_us).performClick();
        assertEquals(FocusUsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.about_mycard).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("联系我们", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.about_download).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.pre_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.app_private).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first button copies the jw_app string to the clipboard and opens a dialog. Its positive
     * button tries to open the chat app; the test expects the install prompt toast instead.
     */
    @Test
    public void followUsCopiesTheNameForWeChatAndOpensTheWeiboPage() {
        FocusUsActivity focus = Robolectric.setupActivity(FocusUsActivity.class);

        focus.findViewById(R.id.focus_wechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.jw_app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so work posted by the button click runs before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        // This click records two starts in order: a VIEW intent for the page, then one for
        // JwWeiboActivity, which must load the same address in its WebView.
        focus.findViewById(R.id.focus_weibo).performClick();
        Intent browser = shadowOf(focus).getNextStartedActivity();
        Intent weibo = shadowOf(focus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://weibo.example/p/focus-us", browser.getDataString());
        JwWeiboActivity page = Robolectric.buildActivity(JwWeiboActivity.class, weibo).setup().get();
        assertEquals("https://weibo.example/p/focus-us", webOf(page, R.id.weibo_web).getLastLoadedUrl());
    }

    /**
     * The dialog's button must close it and start FinancingSecondaryActivity. The page's first URL
     * carries the user id, user name and login mode stored in setUp.
     */
    @Test
    public void couponPageLoadsWithTheUserAndGoesBackThroughItsHistory() {
        Activity host = Robolectric.setupActivity(Activity.class);
        HongbaoDialog coupon = new HongbaoDialog(host, "20");
        coupon.show();
        coupon.findViewById(R.id.btn).performClick();
        assertFalse(coupon.isShowing());

        FinancingSecondaryActivity page = Robolectric.buildActivity(FinancingSecondaryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowWebView web = webOf(page, R.id.wv);
        String first = "https://finance.example/account/wap/viewcoupons?source=1&userId=7&userName=13912345678&loginMode=1";
        assertEquals(first, web.getLastLoadedUrl());

        // Two history entries give the WebView somewhere to go back to. Back is then consumed
        // (onKeyDown returns true), goBack runs once and the page stays open; only btn_back
        // finishes it.
        web.pushEntryToHistory(first);
        web.pushEntryToHistory("https://finance.example/account/wap/coupon?id=1");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(first, ((WebView) page.findViewById(R.id.wv)).getOriginalUrl());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The server user and the local preferences get the same id and token t1, so logging out has a
     * session to end on both sides.
     */
    @Test
    public void logoutFromTheTabMenuEndsTheSessionAndOpensLogin() throws Exception {
        BackendServer server = BackendServer.shared();
        String id = server.addUser("86+13900001111", "secret", "张", "甲公司");
        server.users.get(id).token = "t1";
        AppPreferences.putString("userID", id);
        AppPreferences.putString("token", "t1");
        AppPreferences.putString("login", "1");
        AppPreferences.commit();
        NavigatTabActivity tabs = Robolectric.buildActivity(NavigatTabActivity.class).setup().get();

        // Selects the menu item with id 1 and confirms with the button labelled with
        // R.string.sure. After idling, the tabs finish, userID reads "0" and UserSharePreferences
        // no longer reports a loaded user.
        tabs.onOptionsItemSelected(new RoboMenuItem(1));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.sure));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tabs.isFinishing());
        assertEquals("0", AppPreferences.getString("userID", ""));
        assertFalse(UserSharePreferences.isLoad());
        Intent next;
        // Skips any other activities recorded before LoginActivity, keeping the login intent in
        // next.
        while (!LoginActivity.class.getName().equals((next = shadowOf(tabs).getNextStartedActivity()).getComponent().getClassName())) {
        }
        assertTrue(next.getBooleanExtra("isClose", false));
        Intent service;
        // Robolectric only records service starts. Each recorded WorkHttpService start is replayed
        // by building the service and calling onStartCommand with flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (WorkHttpService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(WorkHttpService.class, service).create().startCommand(0, 1);
            }
        }
        // Polls up to 100 times at 50 ms, five seconds in all, because the token may only be
        // cleared after startCommand has returned.
        for (int i = 0; i < 100 && server.users.get(id).token != null; i++) {
            Thread.sleep(50);
        }
        assertNull(server.users.get(id).token);
    }

    /**
     * Breadth-first search of the dialog's view tree from its decor view. It clicks the first
     * Button whose text equals the given string, and fails if none does.
     */
    private static void click(Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the Robolectric shadow, which exposes the last loaded URL, the history and the
     * goBack count.
     */
    private static ShadowWebView webOf(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }
}
