/*
 * Uploads a local card image to the server path "/card/upload" with the current user id and the
 * card id, and reports the outcome to the single stored listener. update wraps the request in a
 * Runnable that runs either on a new thread or inline on the caller's thread. In both cases the
 * listener call is posted to the main looper, so it runs on the main thread.
 */
package com.pellezo.card.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.network.NetMethods;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Uploads an image of a card to the server; the listener hears the image's server url. */
public class UploadImage {

    public interface OnUpLoadImageListener {
        void onUpLoadSuccess(String url);

        void onUpLoadFail();
    }

    private OnUpLoadImageListener mListener;

    public void setOnUpLoadImageListener(OnUpLoadImageListener listener) {
        mListener = listener;
    }

    /** Uploads the local image file imagePath for card; background: on a worker thread, answered on the main thread. */
    public void update(Context context, final Card card, final String imagePath, boolean background) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", PreferenceWrapper.getUserId());
                // A null card sends an empty cardId rather than leaving the parameter out.
                params.put("cardId", card == null ? "" : card.cardID);
                // A null imagePath skips the network call, and the listener then hears
                // onUpLoadFail.
                JSONObject reply = imagePath == null ? null
                        : NetMethods.upload("/card/upload", params, new File(imagePath));
                // Success needs both status "0" and a "data" object, so a reply with status "0"
                // but no data still counts as a failure.
                final JSONObject data = reply != null && "0".equals(reply.optString("status"))
                        ? reply.optJSONObject("data") : null;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the posted answer runs, so one set after
                        // update but before delivery still gets the result; with none set, the
                        // result is dropped.
                        if (mListener == null) {
                            return;
                        }
                        if (data != null) {
                            mListener.onUpLoadSuccess(data.optString("url"));
                        } else {
                            mListener.onUpLoadFail();
                        }
                    }
                };
                // Even the inline path posts here, so a caller on the main thread hears the result
                // only after update has returned.
                new Handler(Looper.getMainLooper()).post(answer);
            }
        };
        if (background) {
            new Thread(work, "UploadImage").start();
        } else {
            work.run();
        }
    }
}
