package com.pellezo.card.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.pellezo.card.MessageRequest;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.event.PhotoUploadFailedEvent;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.receiver.NewMessageBroadcast;
import com.pellezo.card.sync.SyncThread;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The background worker of the signed-in user: uploads the card images waiting in the image table
 * (the server keeps them for entering by hand and answers with the recognition status, which is
 * broadcast as ACTION_RECOGNIZE), syncs the cards, and fetches new messages into the message table.
 */
public class MessageService extends IntentService {

    /** Recognition status of a card image: extras cardId, imageId, status (AppListener), isBack. */
    public static final String ACTION_RECOGNIZE = "com.pellezo.card.action.recognize";
    public static final String ACTION_REFRESH = "com.pellezo.card.action.refresh";
    public static final String ACTION_CHECK_HTML5 = "com.pellezo.card.action.check_html5";
    public static final String ACTION_REMOVE_COOKIES = "remove_cookies";
    /** The whole round, its sync telling the holders of my card that it changed (the user chose 通知). */
    public static final String ACTION_NOTIFY_UPDATE = "com.pellezo.card.action.notify_update";

    public MessageService() {
        super("MessageService");
    }

    public static void open(Context ctx) {
        ctx.startService(new Intent(ctx, MessageService.class));
    }

    /** Runs the whole round again, as when the network comes back. */
    public static void openRefresh(Context ctx) {
        ctx.startService(new Intent(ctx, MessageService.class).setAction(ACTION_REFRESH));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_REMOVE_COOKIES.equals(action)) {
            CookieManager.getInstance().removeAllCookie();
            return;
        }
        String userId = PreferenceWrapper.getUserId();
        if ("0".equals(userId) || !"1".equals(PreferenceWrapper.get("login", "0"))) {
            return;
        }
        if (ACTION_CHECK_HTML5.equals(action)) {
            checkHtml5(userId);
            return;
        }
        uploadImages(userId);
        uploadPhoto(userId);
        new SyncThread(this, ACTION_NOTIFY_UPDATE.equals(action)).run();
        fetchMessages(userId);
    }

    /** Stores the address of the finance activity page the server names for the user. */
    private void checkHtml5(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        NetworkCenter request = new NetworkCenter("/licai/url", params, "POST", "JSON");
        if (request.getError() == null && request.getStatusCode() == 200 && "0".equals(request.getResponseStatus())) {
            JSONObject data = request.getDataJSONObject().optJSONObject("data");
            PreferenceWrapper.put(userId, "licai_activity_url", data == null ? "" : data.optString("url"));
            PreferenceWrapper.commit();
        }
    }

    private void uploadImages(String userId) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor c = getContentResolver().query(JwProvider.IMAGE_CONTENT_URI,
                new String[]{"_id", "imageid", "cardid", "imagepath", "isback"},
                "userid=? AND isupload='0'", new String[]{userId}, null);
        if (c != null) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                v.put("_id", c.getLong(0));
                v.put("imageid", c.getString(1));
                v.put("cardid", c.getString(2));
                v.put("imagepath", c.getString(3));
                v.put("isback", c.getString(4));
                rows.add(v);
            }
            c.close();
        }
        for (ContentValues row : rows) {
            String imageId = row.getAsString("imageid");
            String cardId = row.getAsString("cardid");
            String isBack = row.getAsString("isback");
            recognize(cardId, imageId, 1, isBack);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("imageId", imageId == null ? "" : imageId);
            params.put("cardId", cardId == null ? "" : cardId);
            String path = row.getAsString("imagepath");
            JSONObject reply = path == null ? null : NetMethods.upload("/card/upload", params, new File(path));
            ContentValues v = new ContentValues();
            int status;
            if (reply != null && "0".equals(reply.optString("status"))) {
                JSONObject data = reply.optJSONObject("data");
                status = data == null ? 3 : data.optInt("recognizeStatus", 3);
                v.put("isupload", "1");
                v.put("url", data == null ? "" : data.optString("url"));
            } else {
                status = 2;
                v.put("isupload", "2");
            }
            // The server's status (3 waiting, 4 recognised, 5 failed) in the readers' numbering.
            v.put("recognizestate", status == 5 ? "2" : status == 4 ? "1" : "0");
            if (status == 5) {
                v.put("issuccess", "2");
            }
            getContentResolver().update(JwProvider.IMAGE_CONTENT_URI, v, "_id=?",
                    new String[]{String.valueOf(row.getAsLong("_id"))});
            recognize(cardId, imageId, status, isBack);
        }
    }

    /**
     * Uploads the changed photo of my card and keeps the address the server gives it, for the sync
     * to send; a failed upload is told to my card screen.
     */
    private void uploadPhoto(String userId) {
        CardInfo card = CardDao.getCard(this, userId);
        if (!card.isPhoto_Changed() || TextUtils.isEmpty(card.photoLocalPath)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("cardId", card.cardID);
        JSONObject reply = NetMethods.upload("/card/upload", params, new File(card.photoLocalPath));
        JSONObject data = reply != null && "0".equals(reply.optString("status")) ? reply.optJSONObject("data") : null;
        if (data == null) {
            AppPreferences.putString("uploadphoto", "34");
            AppPreferences.commit();
            EventBus.getDefault().post(new PhotoUploadFailedEvent());
            return;
        }
        card.photoRemotePath = data.optString("url");
        card.sync = (card.sync & ~CardInfo.SYNC_PHOTO) | CardInfo.SYNC_EDIT;
        CardDao.update(this, card);
    }

    private void recognize(String cardId, String imageId, int status, String isBack) {
        Intent i = new Intent(ACTION_RECOGNIZE).setPackage(getPackageName());
        i.putExtra("cardId", cardId);
        i.putExtra("imageId", imageId);
        i.putExtra("status", status);
        i.putExtra("isBack", isBack);
        sendBroadcast(i);
    }

    private void fetchMessages(String userId) {
        int added = 0;
        for (JwMessage msg : MessageRequest.getMsgArray(userId, "0", false)) {
            Cursor c = getContentResolver().query(JwProvider.MESSAGE_CONTENT_URI, new String[]{"_id"},
                    "userid=? AND messageid=?", new String[]{userId, msg.msg_id}, null);
            boolean known = c != null && c.getCount() > 0;
            if (c != null) {
                c.close();
            }
            if (!known) {
                getContentResolver().insert(JwProvider.MESSAGE_CONTENT_URI, msg.toValues(userId));
                added++;
            }
        }
        if (added > 0) {
            sendBroadcast(new Intent(NewMessageBroadcast.ACTION).setPackage(getPackageName())
                    .putExtra("userId", userId).putExtra("count", added));
        }
    }
}
