/*
 * Shared helpers for the older screens. They build auto-cancelling notifications on a channel
 * created when the API level needs one, and show one-button prompts as well as two-button dialogs
 * that lead to the card editor or the register screen. They also read account facts from
 * AppPreferences and the cached card from JwApplication. Each dialog helper returns without
 * showing anything when its activity is finishing. getIncompleteInfo checks the same four fields
 * as CommonUtils.isComplete.
 */
package com.pellezo.card.tool;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pellezo.card.MyCardDetailActivity;
import com.pellezo.card.R;
import com.pellezo.card.RegisterActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.view.AlertDialogBuilder;

import java.io.File;

/** Prompts, notifications and account facts shared by the old-generation screens. */
public final class DeviceUtils {

    /**
     * The one channel id used for every notification built here.
     */
    private static final String NOTIFICATION_CHANNEL = "pellezo_messages";

    private DeviceUtils() {
    }

    // ---- notifications ----

    /** A notification that opens the given intent and goes away when tapped. */
    public static Notification buildNotification(Context context, String ticker, String title, String text,
                                                 PendingIntent intent) {
        Notification.Builder b;
        // Notification channels exist from API 26. Creating a channel with an id that already
        // exists does not add a second one, so this runs on every build.
        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationManager nm = (android.app.NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new android.app.NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        // A notification needs a small icon, so the system default icon is used when the app info
        // reports 0.
        int icon = context.getApplicationInfo().icon;
        return b.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    // ---- prompts ----

    /** A dialog with a title, a message and one button that closes it. */
    public static void showPromptDialog(Context context, String message, String title, int buttonRes) {
        // Showing a dialog over a finishing activity can fail, so it is skipped; a context that is
        // not an Activity is not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonRes, null).show();
    }

    /**
     * showAlert, showTip, showPrompt and showNoticeDialog pass their arguments in the same order
     * to showPromptDialog.
     */
    public static void showAlert(Context context, String message, String title, int buttonRes) {
        showPromptDialog(context, message, title, buttonRes);
    }

    public static void showTip(Context context, String message, String title, int buttonRes) {
        showPromptDialog(context, message, title, buttonRes);
    }

    public static void showPrompt(Context context, String message, String title, int buttonRes) {
        showPromptDialog(context, message, title, buttonRes);
    }

    public static void showNoticeDialog(Context context, String message, String title, int buttonRes) {
        showPromptDialog(context, message, title, buttonRes);
    }

    /** My card is incomplete: offers to complete it before going on. */
    public static void promptCompleteCard(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cancel only closes the dialog; the positive button opens MyCardDetailActivity from this
        // activity.
        new AlertDialogBuilder(activity).setTitle(R.string.card_unfilled).setMessage(R.string.card_info_unfilled)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.fixcard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, MyCardDetailActivity.class));
                    }
                }).show();
    }

    /** A guest must register before adding contacts: offers the register screen. */
    public static void showLoginPrompt(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialogBuilder(activity).setTitle(R.string.prompt).setMessage(R.string.please_login_first)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.go_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegisterActivity.start(activity, 3);
                    }
                }).show();
    }

    // ---- the user ----

    /** A guest (login mode "5") has to register first. */
    public static boolean needsRegister() {
        // With no stored login mode the default "5" applies, so the user counts as a guest; this
        // is the negation of CommonUtils.isLoggedIn.
        return "5".equals(AppPreferences.getString("loginMode", "5"));
    }

    /** My name: the name on my card, else my account name. */
    public static String getUserName(Context context) {
        // The account name is used only when the card's display name is empty.
        String name = StringUtils.getDisplayName(JwApplication.getMyCard());
        return name.length() > 0 ? name : AppPreferences.getString("username", "");
    }

    public static String getDisplayName(Context context) {
        return getUserName(context);
    }

    /** The parts my card lacks, "、"-joined (name, mobile or e-mail, company, title). */
    public static String getIncompleteInfo(Context context) {
        // A missing card lists all four parts. A card with a name and an e-mail but no company or
        // title yields the Company and Title strings joined by "、".
        CardInfo card = JwApplication.getMyCard();
        StringBuilder sb = new StringBuilder();
        if (card == null || CommonUtils.isBlank(card.name)) {
            append(sb, context.getString(R.string.Name));
        }
        // The mobile part is listed only when both the mobile and the e-mail are blank, because
        // either one satisfies the completeness rule.
        if (card == null || (CommonUtils.isBlank(card.mobile) && CommonUtils.isBlank(card.email))) {
            append(sb, context.getString(R.string.Mobile));
        }
        if (card == null || CommonUtils.isBlank(card.company)) {
            append(sb, context.getString(R.string.Company));
        }
        if (card == null || CommonUtils.isBlank(card.position)) {
            append(sb, context.getString(R.string.Title));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        // The separator goes only between parts, so the result never starts with "、", and it is ""
        // when nothing is missing.
        if (sb.length() > 0) {
            sb.append('、');
        }
        sb.append(part);
    }

    /** The tip to upload contacts makes no sense while the app may not read them. */
    public static boolean shouldSkipContactTip() {
        Context context = JwApplication.getAppContext();
        // The tip is also skipped when no application context is available yet.
        return context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** A stored region code "86+" as the user reads it, "+86". */
    public static String formatRegion(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return "";
        }
        String s = cityName.trim();
        // "86+" becomes "+86". A value without a trailing "+", such as "+1", comes back trimmed
        // but otherwise unchanged.
        if (s.endsWith("+")) {
            return "+" + s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** Makes the folders the card photos of this user are taken into. */
    public static void prepareCapture(Context context, String userId) {
        // mkdirs leaves folders that already exist as they are, so this can run before every
        // capture.
        new File(Constants.IMAGE_DIR).mkdirs();
        new File(Constants.PHOTO_DIR).mkdirs();
        new File(Constants.tempDir).mkdirs();
    }
}
