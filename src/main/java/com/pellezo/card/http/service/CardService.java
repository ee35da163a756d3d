/*
 * Each method packs its arguments into a string map and hands it to HttpServiceHelper.sendAsync
 * with a fixed server path, or with the caller's path in request. The request then runs on a
 * worker thread, and the callback's receiver gets the outcome. The exchange and contact-add calls
 * share one parameter builder, so their common fields are encoded alike. Several pairs of methods
 * reach the same path with the same parameters. No method here waits for the reply or keeps any
 * state between calls.
 */
package com.pellezo.card.http.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The account, exchange and contact requests; each answers through its callback on the main thread. */
public class CardService {

    /**
     * The credentials go out as plain map values under "userName" and "password".
     */
    public static void login(Context ctx, String userName, String password, HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userName", userName);
        p.put("password", password);
        HttpServiceHelper.sendAsync("/user/login", p, callBack);
    }

    /** The Weibo binding of the user the token names. */
    public static void requestSns(Context ctx, String token, HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", token);
        HttpServiceHelper.sendAsync("/sns/get", p, callBack);
    }

    /**
     * Hits the same "/sns/get" path as requestSns, with the userId the caller gives.
     */
    public static void fetchSnsInfo(Context ctx, String userId, HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        HttpServiceHelper.sendAsync("/sns/get", p, callBack);
    }

    /**
     * Shared parameter builder for the exchange and contact-add requests. Booleans become "1" or
     * "0", and a null message becomes "". It returns a plain HashMap so a caller can add keys, as
     * requestContactAdd does with "meters".
     */
    private static Map<String, String> exchange(String userId, String target, String cardId, boolean displayPhone,
                                                boolean displayMobile, String source, String refer, String message) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        p.put("target", target);
        p.put("cardId", cardId);
        p.put("displayPhone", displayPhone ? "1" : "0");
        p.put("displayMobile", displayMobile ? "1" : "0");
        p.put("source", source);
        p.put("refer", refer);
        p.put("message", message == null ? "" : message);
        return p;
    }

    /** Asks target for an exchange of cards (cardId "-1": the target's own card). */
    public static void requestExchange(Context ctx, String userId, String target, String cardId, boolean displayPhone,
                                       boolean displayMobile, String source, String refer, String message,
                                       HttpRequestCallBack callBack) {
        // The same parameter set as an add-contact request, sent to the exchange path instead.
        HttpServiceHelper.sendAsync("/exchange/request",
                exchange(userId, target, cardId, displayPhone, displayMobile, source, refer, message), callBack);
    }

    public static void exchangeCard(Context ctx, String userId, String target, String cardId, boolean displayPhone,
                                    boolean displayMobile, String source, String refer, String message,
                                    HttpRequestCallBack callBack) {
        // Only forwards to requestExchange, so both names send the same "/exchange/request".
        requestExchange(ctx, userId, target, cardId, displayPhone, displayMobile, source, refer, message, callBack);
    }

    /** Invites the owner of a card who has no account yet (by the card's mobile). */
    public static void sendInvite(Context ctx, String userId, String cardId, HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        p.put("cardId", cardId);
        HttpServiceHelper.sendAsync("/exchange/invite", p, callBack);
    }

    /** Add-contact request from the recommend list. */
    public static void requestAddContact(Context ctx, String userId, String target, String cardId, boolean displayPhone,
                                         boolean displayMobile, String source, String refer, String message,
                                         HttpRequestCallBack callBack) {
        // The "refer" argument is passed through as given. The nearby variant below blanks it.
        HttpServiceHelper.sendAsync("/contact/add",
                exchange(userId, target, cardId, displayPhone, displayMobile, source, refer, message), callBack);
    }

    /** Add-contact request from the nearby list; meters is the distance shown to the user. */
    public static void requestContactAdd(Context ctx, String userId, String target, String cardId, boolean displayPhone,
                                         boolean displayMobile, String source, String meters, String message,
                                         HttpRequestCallBack callBack) {
        // The nearby add always sends an empty refer and puts the shown distance under "meters",
        // added after the shared builder has run.
        Map<String, String> p = exchange(userId, target, cardId, displayPhone, displayMobile, source, "", message);
        p.put("meters", meters);
        HttpServiceHelper.sendAsync("/contact/add", p, callBack);
    }

    /** A page of recommended cards; the reply's data carries list, totalPages and pageKey. */
    public static void getRecommendList(Context ctx, String userId, String pageKey, int pageNum, int pageSize,
                                        HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        // A null pageKey goes out as "". For example, a first request with pageKey null, pageNum 1
        // and pageSize 20 sends pageKey "", pageNum "1" and pageSize "20".
        p.put("pageKey", pageKey == null ? "" : pageKey);
        p.put("pageNum", String.valueOf(pageNum));
        p.put("pageSize", String.valueOf(pageSize));
        HttpServiceHelper.sendAsync("/recommend/list", p, callBack);
    }

    /** A contact request to the given url (its path on the server). */
    public static void request(Context ctx, String requestUrl, String staffId, String rawContactId, boolean displayPhone,
                               boolean displayMobile, String version, String refer, String operation,
                               HttpRequestCallBack callBack) {
        // Unlike the other methods, the path comes from the caller, and the parameters are keyed
        // by staffId and rawContactId rather than userId and target.
        Map<String, String> p = new HashMap<String, String>();
        p.put("staffId", staffId);
        p.put("rawContactId", rawContactId);
        p.put("displayPhone", displayPhone ? "1" : "0");
        p.put("displayMobile", displayMobile ? "1" : "0");
        p.put("version", version);
        p.put("refer", refer);
        p.put("operation", operation);
        // requestUrl is used as the path given to sendAsync.
        HttpServiceHelper.sendAsync(requestUrl, p, callBack);
    }

    /** Starts changing the account to newAccount: the server sends a code, or asks for an image code first. */
    public static void requestChangeAccount(Context ctx, String userId, String oldAccount, String newAccount,
                                            String captchaCode, String imageCode, HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        p.put("oldAccount", oldAccount);
        p.put("newAccount", newAccount);
        // Either code may be absent on the first step: null becomes "" so the key is still sent.
        p.put("captchaCode", captchaCode == null ? "" : captchaCode);
        p.put("imageCode", imageCode == null ? "" : imageCode);
        HttpServiceHelper.sendAsync("/account/change", p, callBack);
    }

    /**
     * Second step of an account change: sends the code the user received for the new account.
     */
    public static void confirmChangeAccount(Context ctx, String userId, String account, String code,
                                            HttpRequestCallBack callBack) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("userId", userId);
        p.put("account", account);
        p.put("code", code);
        HttpServiceHelper.sendAsync("/account/change/confirm", p, callBack);
    }
}
