/*
 * Fetches a card's picture from the server on a background thread and stores it at the path
 * getCachedPath gives, returning that path, or null on any failure. The bytes first go into a
 * ".part" file beside the target. That file is renamed into place only after the whole body has
 * been copied, so the target appears only once complete.
 */
package com.pellezo.card.tool;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.finals.SysConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a card's image into the image folder, once per card. */
public class ImageCacheTask extends AsyncTask<Void, Void, String> {

    private final CardInfo card;

    public ImageCacheTask(CardInfo card) {
        this.card = card;
    }

    /** Where the card's image is kept; it may not exist yet. */
    public static String getCachedPath(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }
        // The folder string is joined directly to the file name, so Constants.IMAGE_DIR must end
        // with a separator; card id "42" gives IMAGE_DIR + "card_42.jpg".
        return Constants.IMAGE_DIR + "card_" + cardId + ".jpg";
    }

    @Override
    protected String doInBackground(Void... params) {
        String path = getCachedPath(card.cardID);
        // With no card id or no picture URL there is nothing to fetch.
        if (path == null || TextUtils.isEmpty(card.picUrl)) {
            return null;
        }
        File target = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(SysConstants.toServer(card.picUrl)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 ends here with null and writes no file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            // Only a successful rename returns the path.
            return part.renameTo(target) ? path : null;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy removes the partial file, so a later run starts from nothing.
            part.delete();
            return null;
        } finally {
            // Runs on every exit, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
