package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardImageTask;

import java.util.List;

/** Pictures added to a stored card, queued for upload and recognition (table _pellezo_image). */
public class ImageTaskDao {

    public static void insert(Context ctx, CardImageTask task) {
        ContentValues v = DaoBase.values(task);
        ctx.getContentResolver().insert(JwProvider.IMAGE_CONTENT_URI, v);
    }

    public static CardImageTask queryByImageId(Context ctx, String userId, String imageId) {
        List<CardImageTask> list = CardDao2.tasks(ctx, "userid=? AND imageid=?",
                new String[]{userId, imageId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest picture of the card. */
    public static CardImageTask queryByCardId(Context ctx, String userId, String cardId) {
        List<CardImageTask> list = CardDao2.tasks(ctx, "userid=? AND cardid=?",
                new String[]{userId, cardId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Pictures of the card still to be uploaded. */
    public static int getUploadingCount(Context ctx, String cardId) {
        return CardDao2.tasks(ctx, "cardid=? AND (isupload='0' OR isupload='4')",
                new String[]{cardId}).size();
    }

    /** Pictures of the card uploaded and still being recognised. */
    public static int getRecognizingCount(Context ctx, String cardId) {
        return CardDao2.tasks(ctx, "cardid=? AND isupload='1' AND recognizestate='0'",
                new String[]{cardId}).size();
    }

    /** Puts a failed picture back in the upload queue. */
    public static void resetUpload(Context ctx, String imageId) {
        ContentValues v = new ContentValues();
        v.put("isupload", "0");
        v.put("recognizestate", "0");
        ctx.getContentResolver().update(JwProvider.IMAGE_CONTENT_URI, v, "imageid=?",
                new String[]{imageId});
    }

    public static void delete(Context ctx, String userId, String imageId) {
        ctx.getContentResolver().delete(JwProvider.IMAGE_CONTENT_URI, "userid=? AND imageid=?",
                new String[]{userId, imageId});
    }
}
