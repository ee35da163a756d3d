package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Image;
import com.yn.framework.data.UserSharePreferences;

/** Card pictures taken or picked for cloud recognition (table _pellezo_image). */
public class Images {

    /** Stores the picture; its row id, or -1 when it was not stored. */
    public static long insertImages(Context ctx, Image image) {
        Uri uri = ctx.getContentResolver().insert(JwProvider.IMAGE_CONTENT_URI,
                DaoBase.values(image));
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** Shows {@code view} while pictures of the user are still uploading or being recognised. */
    public static void setDealCardImage(Context ctx, View view) {
        Cursor c = ctx.getContentResolver().query(JwProvider.IMAGE_CONTENT_URI,
                new String[]{"_id"}, "userid=? AND (isupload<>'1' OR issuccess='0')",
                new String[]{UserSharePreferences.getId()}, null);
        int n = 0;
        if (c != null) {
            n = c.getCount();
            c.close();
        }
        view.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
    }
}
