package com.pellezo.card.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Knows the activity in front, from the application's lifecycle callbacks (see {@link #init}). */
public final class ActivityLifecycleUtil {

    private static WeakReference<Activity> sCurrent = new WeakReference<Activity>(null);

    private ActivityLifecycleUtil() {
    }

    /** Registers the callbacks; the application calls this when it starts. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrent = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrent = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sCurrent.get() == activity) {
                    sCurrent = new WeakReference<Activity>(null);
                }
            }
        });
    }

    /** The activity last created or resumed and not yet destroyed, or null. */
    public static Activity getCurrentActivity() {
        return sCurrent.get();
    }
}
