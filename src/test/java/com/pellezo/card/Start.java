/*
 * Walks the app's screens under Robolectric and prints them; it asserts nothing. start resolves
 * the launcher activity and then loops. Each round, open builds the activity for the current
 * intent and prints its visible texts through dump. The main looper is then advanced, and the next
 * activity the app asked to start becomes the next screen. When a TabActivity started nothing
 * itself, the activity behind its current tab is opened instead.
 */
package com.pellezo.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pellezo.card.host.BackendServer;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the start. Starts the backend replacement on a free loopback port, launches the
 * manifest's launcher activity, lets each screen run and prints every screen the app reaches
 * (activity and visible texts). Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Caps the walk so that a chain of screens leading back to itself still ends; at most six
     * rounds run, and a tab opened inside a round does not count as a round.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement at " + BackendServer.shared().getUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first resolved launcher is used; with none, get(0) throws and the run fails.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // setClassName makes the intent explicit, which open needs to load the activity class by
        // name.
        Intent intent = launch.setClassName(app, launchers.get(0).activityInfo.name);
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            Activity activity = open(intent);
            // Four seconds of simulated main-looper time let delays and posted work run before the
            // next screen is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Pops the oldest intent the app started, or null, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
            // A tab host that started nothing would end the walk, so its current tab's activity is
            // opened and whatever that starts continues it.
            if (activity instanceof TabActivity && intent == null) {
                Intent tab = shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec())
                        .getContentAsIntent();
                open(tab);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its activity in its component; the class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so the layout
        // exists before the dump.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== screen: " + type.getName());
        dump(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    /**
     * Prints, in depth-first order, each visible TextView that has text, including subclasses such
     * as buttons and edit fields; the indent is passed on unchanged, so the output is flat.
     */
    private static void dump(View v, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
