// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Random;

/**
 * Device helpers: sizes, logging, clipboard, screen brightness, network state and the system
 * screens (settings, browser, SMS, e-mail, market).
 */
public class SystemUtil {
    private static final String TAG = "YN";
    private static final Random RANDOM = new Random();

    private static Context context() {
        return ContextManager.getContext();
    }

    public static int dipTOpx(float dip) {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return (int) (dip * dm.density + 0.5f);
    }

    /** Width and height of the screen in pixels. */
    public static int[] getPhoneScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void printlnInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printlnInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Logs a message; with arguments the message is a String.format pattern. */
    public static void printlnInfo1(String msg, Object... args) {
        Log.i(TAG, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Whole days from the timestamp (epoch milliseconds as text) to now; a missing timestamp is far away. */
    public static int getGapCount(String startMillis, long endMillis) {
        try {
            return (int) ((endMillis - Long.parseLong(startMillis.trim())) / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void closeInputMethodManager(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Short class name (".LogoActivity") of the activity on top of this app's task, or "". */
    public static String currentRunningActivity() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getShortClassName();
        }
        return "";
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The window's brightness (0-255), or the system setting when the window follows it. */
    public static int getScreenBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b >= 0) {
            return (int) (b * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        window.setAttributes(lp);
    }

    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(params);
    }

    public static void startVibrator(long millis) {
        ((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    public static void startAppDetailSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static void startNotificationSettingActivity(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        start(context, intent);
    }

    public static void startBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the app's page in the market so the user can rate it. */
    public static void startEvaluationApplication(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /** Opens the SMS editor with the text, addressed to the numbers (";"-separated, may be empty). */
    public static void startSms(Context context, String msg, String phones) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phones == null ? "" : phones)));
        intent.putExtra("sms_body", msg);
        start(context, intent);
    }

    public static void startEmail(Context context, String subject, String body, String... emails) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (emails != null && emails.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
