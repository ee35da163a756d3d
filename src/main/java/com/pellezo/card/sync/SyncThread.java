/*
 * Runs one sync of the signed-in user's cards on its own thread, holding a class-wide lock so that
 * two syncs never overlap. run checks the stored user id and login flag and then calls sync. sync
 * reads the rows whose sync column is not '0' and posts them as JSON, each with an op. On a
 * successful reply it clears those rows' sync and flag columns, swapping in server ids where the
 * reply's cardIdMap gives one. Afterwards it inserts the cards from the reply's cards array that
 * are not stored here yet.
 */
package com.pellezo.card.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardConstants;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.network.NetworkCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the signed-in user's cards with the server: sends the cards changed here (sync state not
 * SYNC_NONE), takes the server ids of new ones, and stores the server's cards missing here; my own
 * card, stored so, is announced with the update_mycard broadcast (the tab host reloads it).
 */
public class SyncThread extends Thread {

    /**
     * Static, so every instance shares it: a second thread waits in run until the first sync ends,
     * and only then reads the rows the first one has updated.
     */
    private static final Object LOCK = new Object();
    private final Context context;
    /** The server is to tell the holders of my card that it changed. */
    private final boolean notifyHolders;

    public SyncThread(Context context) {
        this(context, false);
    }

    public SyncThread(Context context, boolean notifyHolders) {
        super("SyncThread");
        // The thread may outlive the screen that started it, so only the application context is
        // kept.
        this.context = context.getApplicationContext();
        this.notifyHolders = notifyHolders;
    }

    @Override
    public void run() {
        String userId = PreferenceWrapper.getUserId();
        // A user id of "0", or a login preference other than "1", means nobody is signed in, and
        // nothing is sent.
        if ("0".equals(userId) || !"1".equals(PreferenceWrapper.get("login", "0"))) {
            return;
        }
        // Any exception ends this sync with a stack trace and no retry; leaving the synchronized
        // block releases the lock in either case.
        synchronized (LOCK) {
            try {
                sync(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sync(String userId) throws Exception {
        Cursor c = context.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null,
                "userid=? AND sync<>'0'", new String[]{userId}, null);
        // The rows of this user marked as changed; the same list is sent and later walked again to
        // apply the reply, so both loops see the same cards in the same order.
        List<Card> changed = DaoBase.fillAll(c, Card.class);
        JSONArray out = new JSONArray();
        Gson gson = new Gson();
        for (Card card : changed) {
            JSONObject o = new JSONObject(gson.toJson(card));
            // SYNC_DELETE gives "delete" and SYNC_UPDATE gives "update"; any other value that is
            // not '0' gives "new".
            o.put("op", card.sync == Card.SYNC_DELETE ? "delete" : card.sync == Card.SYNC_UPDATE ? "update" : "new");
            out.put(o);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("cards", out.toString());
        params.put("notify", notifyHolders ? "1" : "0");
        NetworkCenter request = new NetworkCenter("/card/sync", params, "POST", "JSON");
        // A transport error, a status other than 200 or a response status other than "0" leaves
        // every row unchanged, so the same cards are sent again on the next sync.
        if (request.getError() != null || request.getStatusCode() != 200
                || !"0".equals(request.getResponseStatus())) {
            return;
        }
        JSONObject reply = request.getDataJSONObject();
        JSONObject idMap = reply.optJSONObject("cardIdMap");
        for (Card card : changed) {
            if (card.sync == Card.SYNC_DELETE) {
                Cards.deleteCard(context, card.cardID);
                continue;
            }
            // SYNC_SWAP is tested as a bit, so it can be set along with another state; such a card
            // also gets an exchange request for its targetId.
            if ((card.sync & Card.SYNC_SWAP) != 0) {
                CardService.requestExchange(context, userId, card.targetId, "-1", true, true,
                        CardConstants.EXCHANGE_SOURCE, "", "", null);
            }
            ContentValues v = new ContentValues();
            v.put("sync", "0");
            v.put("flag", "0");
            // The map goes from local card id to server id. With no map or no entry the result is
            // "", and the local id is kept; "abc" mapped to "123" stores cardid "123" and
            // localcardid "abc".
            String serverId = idMap == null ? "" : idMap.optString(card.cardID);
            if (serverId.length() > 0) {
                v.put("cardid", serverId);
                v.put("localcardid", card.cardID);
            }
            // The row is selected by the id it had before this update, so the rename of cardid in
            // the same values still finds it.
            Cards.update(context, v, "userid=? AND cardid=?", new String[]{userId, card.cardID});
        }
        JSONArray cards = reply.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            Card card = Card.obtainCardFromJSONObject(cards.getJSONObject(i), userId);
            // A card already stored under the same id is skipped, so only new cards are inserted.
            if (Cards.returnCardByCardId(context, userId, card.cardID) == null) {
                Cards.insertCard(context, card);
                // Per the class comment, cardType "1" marks the user's own card. setPackage keeps
                // the broadcast inside this app.
                if ("1".equals(card.cardType)) {
                    context.sendBroadcast(new Intent("com.pellezo.card.action.update_mycard").setPackage(context.getPackageName()));
                }
            }
        }
    }
}
