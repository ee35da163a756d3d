/*
 * Robolectric test of the splash sequence. A uniquely named ad is added to the shared
 * BackendServer and LogoActivity is started. The test waits until the ad is cached in the
 * preferences and then lets the logo's delay run. The intent the logo starts must name
 * AdvertisementActivity and carry the ad. That activity is then built from the intent; after its
 * countdown it must finish and start LoginActivity, since no login was stored.
 */
package com.pellezo.card.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pellezo.card.LogoActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.host.BackendServer;
import com.pellezo.card.model.advertisement.AdBean;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash ad: the ad the server holds is shown after the logo, and its countdown leads on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void serverAdIsShownAndItsCountdownLeadsANeverLoggedInUserToLogin() throws Exception {
        BackendServer server = BackendServer.shared();
        // The nanoTime suffix makes the image URL unique, so the assertion can tell this ad from
        // any that earlier tests left on the server.
        String pic = server.getUrl() + "/image/splash-" + System.nanoTime();
        server.addAd(pic, "");
        // With the current version stored as the last login version and the first-time flag set,
        // the logo is expected to lead to the ad.
        PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
        PreferenceWrapper.put("is_first_time_1", "1");
        PreferenceWrapper.commit();

        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Polls up to 1000 times, 10 ms each, until the "advertisement" preference under key "0"
        // is non-empty.
        for (int i = 0; i < 1000 && PreferenceWrapper.get("0", "advertisement", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle(); // the ad request runs while the logo shows
            Thread.sleep(10);
        }
        // Three seconds of looper time let the logo's wait end and its next screen start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent adIntent = shadowOf(logo).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), adIntent.getComponent().getClassName());
        // The ad travels as a Serializable AdBean extra named "info".
        assertEquals(pic, ((AdBean) adIntent.getSerializableExtra("info")).getAdvPic());

        Activity ad = Robolectric.buildActivity(AdvertisementActivity.class, adIntent).setup().get();
        assertNotNull(ad.findViewById(R.id.roundprogress));
        // 3.5 seconds of looper time outlast the countdown, after which the ad screen must have
        // finished and moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(ad.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }
}
