/*
 * Checks where the splash screen LogoActivity leads: the guide on a first run, login afterwards,
 * the tab host for a stored logged-in user, and nothing once back is pressed. Each case builds the
 * splash, advances the main looper's clock three seconds and reads the activity the splash
 * started. The server's ads are emptied before each test.
 */
package com.pellezo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.host.BackendServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: after the splash, the guide on first run, the tab host when logged in, else login. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Before
    public void startServerWithNoAds() {
        // Empties the server's ads before each test, so the screen that follows the splash does
        // not depend on them.
        BackendServer.shared().ads.clear();
    }

    private static String next() {
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed work run before its start is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the splash always finishes", logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        assertEquals(LeadPagerActivity.class.getName(), next());

        // Marking the guide as seen turns the same start into login.
        PreferenceWrapper.put("is_first_time_1", "1");
        PreferenceWrapper.commit();
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        splash.get().onBackPressed();
        // The controller is destroyed before the clock moves, so any start would come after the
        // screen closed; none may come.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void loggedInUserReachesTheTabHost() {
        // The stored version equals the current one, and the user id and token are saved both in
        // the preferences and in UserLoginRepository.
        PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
        PreferenceWrapper.put("is_first_time_1", "1");
        PreferenceWrapper.put("login", "1");
        PreferenceWrapper.put("token", "t");
        PreferenceWrapper.commit();
        ((IPhoneUserEntity) UserLoginRepository.get()).setUserId("1").setToken("t").commit(); // as registration stores it

        assertEquals(NavigatTabActivity.class.getName(), next());
    }
}
