package com.pellezo.card.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/** Helpers of the new-generation code: ids, times, files, network, the user's mode and card. */
public final class Tool {

    private Tool() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** Now, as the milliseconds string the rows hold. */
    public static String nowTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean hasInternet(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    public static boolean isNumeric(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    public static boolean isFastDoubleClick() {
        return CommonUtils.isFastClick();
    }

    public static void hideSoftKeyBoard(Activity activity) {
        CommonUtils.hideSoftInput(activity);
    }

    /** Closes the dialog unless its activity is already gone. */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && (activity == null || !activity.isFinishing())) {
            dialog.dismiss();
        }
    }

    /** The values in their first order, blanks and repeats left out (trimmed). */
    public static String[] deduplicateArray(String[] values) {
        if (values == null) {
            return new String[0];
        }
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        for (String v : values) {
            if (v != null && v.trim().length() > 0) {
                set.add(v.trim());
            }
        }
        List<String> list = new ArrayList<String>(set);
        return list.toArray(new String[list.size()]);
    }

    /** The back photo of a card lies beside the front one: "a.jpg" gives "a_back.jpg". */
    public static String changeFile(String frontPath) {
        return frontPath.replace(".jpg", "_back.jpg");
    }

    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) {
            return false;
        }
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }

    /** The user tries the app as a guest (login mode "5"). */
    public static boolean isTrialUser() {
        return "5".equals(PreferenceWrapper.get("loginMode", "5"));
    }

    /** Keeps the guest user id the new account came from, so the guest's cards can be joined. */
    public static void saveLoginIdMap(String oldUserId, String newUserId) {
        if (!TextUtils.isEmpty(oldUserId) && !oldUserId.equals(newUserId)) {
            PreferenceWrapper.put("touristsModeUserID", oldUserId);
            PreferenceWrapper.commit();
        }
    }

    /** My card is complete: name, mobile or e-mail, company and title. */
    public static boolean isMycardComplete() {
        Card card = Cards.returnMyCard(com.pellezo.card.app.JwApplication.getAppContext(), PreferenceWrapper.getUserId());
        return card != null && !CommonUtils.isBlank(card.getAllName())
                && !(CommonUtils.isBlank(card.mobile) && CommonUtils.isBlank(card.email))
                && !CommonUtils.isBlank(card.company) && !CommonUtils.isBlank(card.position);
    }
}
