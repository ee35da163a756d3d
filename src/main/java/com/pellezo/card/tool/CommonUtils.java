package com.pellezo.card.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.mobile.parser.InternationalMobileParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** Checks and small helpers the old-generation screens share: network, input, ids, times, my card. */
public class CommonUtils {

    /** A group name: Chinese characters, letters, digits and underscores. */
    public static final String GROUP_NAME_REGEX = "^[\\u4e00-\\u9fa5A-Za-z0-9_]+$";

    private static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    private static final String PHONE_REGEX = "^\\+?[0-9][0-9 \\-]{4,19}$";
    private static final long FAST_CLICK_MS = 800L;

    private static long lastClickTime;

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** "wifi", "mobile", another type's name, or "none" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName();
    }

    // ---- clicks, keyboard, dialogs ----

    /** True when this click comes within a short time of the previous one (a double tap). */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().peekDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the dialog unless it belongs to an activity that is going away. */
    public static void showDialog(Context context, Dialog dialog) {
        if (dialog == null || (context instanceof Activity && !isActivityValid((Activity) context))) {
            return;
        }
        dialog.show();
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    // ---- text rules ----

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isEmail(String s) {
        return s != null && s.trim().matches(EMAIL_REGEX);
    }

    /** A mobile number, with or without its country code. */
    public static boolean isMobile(String s) {
        return s != null && InternationalMobileParser.parser(s.trim()) != null;
    }

    /** A mobile number under the given country code (e.g. "+86"; empty: a Chinese number). */
    public static boolean isValidMobile(String mobile, String countryCode) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        String code = countryCode == null ? "" : countryCode.trim();
        if (code.length() > 0 && !code.startsWith("+")) {
            code = "+" + code;
        }
        return InternationalMobileParser.parser(code.length() > 0 ? code + " " + mobile.trim() : mobile.trim()) != null;
    }

    /** Any phone number: digits, spaces and dashes, optionally after "+". */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.trim().matches(PHONE_REGEX);
    }

    /** The parts of an "@@@"-joined field; never empty, so [0] is always there. */
    public static String[] split(String separator, String text) {
        if (text == null) {
            return new String[]{""};
        }
        String[] parts = text.split(separator);
        return parts.length == 0 ? new String[]{""} : parts;
    }

    /** The company a card is sorted by: the last of its "@@@"-joined companies. */
    public static String getChCompany(String company) {
        if (TextUtils.isEmpty(company)) {
            return "";
        }
        String[] parts = company.split("@@@");
        return parts.length == 0 ? "" : parts[parts.length - 1].trim();
    }

    /** A collect count for display; ten thousand and more read as "1.2万". */
    public static String formatCollectCount(String count, Context context) {
        try {
            long n = Long.parseLong(count.trim());
            if (n >= 10000) {
                return String.format(Locale.US, "%.1f万", n / 10000.0);
            }
            return String.valueOf(n);
        } catch (Exception e) {
            return count;
        }
    }

    // ---- ids and times ----

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String newCardId() {
        return newId();
    }

    public static String newImageId() {
        return newId();
    }

    public static String newFileId() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Now, as the milliseconds string the card and image rows hold. */
    public static String currentDate() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String currentTime() {
        return currentDate();
    }

    /** A milliseconds string as its day, "yyyy-MM-dd". */
    public static String formatTime(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
    }

    // ---- images ----

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Decodes the file, sampled down by powers of two to at most maxNumOfPixels pixels. */
    public static Bitmap decodeBitmap(String path, int maxNumOfPixels) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    // ---- the user and his card ----

    /** The user is logged in with an account (login mode "5" is the guest mode). */
    public static boolean isLoggedIn() {
        return !"5".equals(AppPreferences.getString("loginMode", "5"));
    }

    public static boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    /** A card is complete with a name, a mobile or e-mail, a company and a title. */
    public static boolean isComplete(CardInfo card) {
        return card != null && !isBlank(card.name) && !(isBlank(card.mobile) && isBlank(card.email))
                && !isBlank(card.company) && !isBlank(card.position);
    }

    /** My own card is complete. */
    public static boolean isCardComplete() {
        return isComplete(JwApplication.getMyCard());
    }

    public static boolean isInfoCompleted() {
        return isCardComplete();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
