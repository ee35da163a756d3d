/*
 * Static helpers forward to StatService from the Baidu mobile statistics library. init sets the
 * app key, then the channel name read from the Umeng AnalyticsConfig, and only then starts the
 * service. The remaining methods pass through events, page spans, activity resume and pause, and
 * the stored user id.
 */
package com.pellezo.card.util.baidu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.pellezo.card.app.PreferenceWrapper;
import com.umeng.analytics.AnalyticsConfig;

/**
 * 百度统计服务
 */
public class BaiduStatServiceUtil {

    private static final String BAIDU_STAT_APPKEY = "YOUR_BAIDU_STAT_APPKEY";

    public static void init(Context context) {
        setAppKey();
        setAppChannelId(context);
        start(context);
    }

    public static void start(Context context) {
        StatService.start(context);
    }

    public static void setAppChannelId(Context context) {
        // Reuses the channel configured for Umeng analytics rather than keeping a separate one.
        StatService.setAppChannel(context, AnalyticsConfig.getChannel(context), false);
    }

    public static void setAppKey() {
        StatService.setAppKey(BAIDU_STAT_APPKEY);
    }

    public static void setUserId(Context context) {
        // Reads the id from PreferenceWrapper at call time, so this has to be called again after
        // the stored id changes.
        StatService.setUserId(context, PreferenceWrapper.getUserId());
    }

    public static void onEvent(Context context, String id, String label) {
        StatService.onEvent(context, id, label);
    }

    public static void onEvent(Context context, String event) {
        // The one-argument form sends the event id as its own label, so onEvent(ctx, "X") equals
        // onEvent(ctx, "X", "X").
        StatService.onEvent(context, event, event);
    }

    public static void onResume(Activity activity) {
        StatService.onResume(activity);
    }

    public static void onPause(Activity activity) {
        StatService.onPause(activity);
    }

    /**
     * 记录page开始
     */
    public static void onPageStart(Context context, String pageName) {
        //统计page开始
        StatService.onPageStart(context, pageName);
    }

    /**
     * 记录page结束
     */
    public static void onPageEnd(Context context, String pageName) {
        //统计page结束
        StatService.onPageEnd(context, pageName);
    }

}
