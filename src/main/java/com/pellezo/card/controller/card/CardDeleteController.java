package com.pellezo.card.controller.card;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.sync.SyncThread;
import com.yn.framework.data.UserSharePreferences;

import java.util.List;

/**
 * Deletes cards of the user: each is marked deleted (sync 4) at once, so no list shows it any
 * more, and the sync then tells the server and removes the row.
 */
public class CardDeleteController {

    private final Activity mActivity;
    private OnDeleteCardSuccessListener mListener;

    public CardDeleteController(Activity activity) {
        mActivity = activity;
    }

    public void setOnDeleteCardSuccessListener(OnDeleteCardSuccessListener listener) {
        mListener = listener;
    }

    /** Deletes the cards off the main thread; the listener hears of it on the main thread. */
    public void deleteCards(final List<String> cardIds) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                markDeleted(cardIds);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDeleteSuccess();
                        }
                    }
                });
                new SyncThread(mActivity.getApplicationContext()).run();
            }
        }).start();
    }

    /** Marks the cards deleted; returns how many rows changed. */
    public int markDeleted(List<String> cardIds) {
        ContentValues v = new ContentValues();
        v.put("sync", String.valueOf(Card.SYNC_DELETE));
        int n = 0;
        for (String id : cardIds) {
            n += Cards.update(mActivity, v, "userid=? AND cardid=?", new String[]{UserSharePreferences.getId(), id});
        }
        return n;
    }

    public interface OnDeleteCardSuccessListener {
        void onDeleteSuccess();
    }
}
