package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.UploadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The card pictures queued for upload and cloud recognition (table _pellezo_image), as tasks or
 * as the cards they will become. Column type: "1" my own card, "0" others' cards, "2" a picture
 * added to a stored card, "3" my photo.
 */
public class CardDao2 {
    public static final String TYPE_MY_CARD = "1";
    public static final String TYPE_PHOTO = "3";

    /** Queues a card picture: status "0" waiting, "4" waiting offline. */
    public static void insert(Context ctx, UploadRecord record) {
        ContentValues v = new ContentValues();
        v.put("imageid", record.id);
        v.put("userid", record.userId);
        v.put("localpath", record.localPath);
        v.put("originalpath", record.localPath);
        v.put("imagepath", record.imagePath);
        v.put("dateline", record.time);
        v.put("uploadflag", record.uploadFlag);
        v.put("isupload", record.status);
        v.put("issuccess", "0");
        v.put("recognizestate", "0");
        v.put("uploadresult", "0");
        v.put("type", record.cardType == null || record.cardType.length() == 0 ? "0" : record.cardType);
        ctx.getContentResolver().insert(JwProvider.IMAGE_CONTENT_URI, v);
    }

    static ArrayList<CardImageTask> tasks(Context ctx, String selection, String[] args) {
        Cursor c = ctx.getContentResolver().query(JwProvider.IMAGE_CONTENT_URI, null, selection,
                args, "dateline DESC");
        return DaoBase.fillAll(c, CardImageTask.class);
    }

    private static List<CardInfo> cards(Context ctx, String selection, String[] args) {
        List<CardInfo> list = new ArrayList<CardInfo>();
        for (CardImageTask t : tasks(ctx, selection, args)) {
            CardInfo card = new CardInfo();
            card.userID = t.userId;
            card.cardID = t.cardId;
            card.imageID = t.imageId;
            card.imagePath = t.imagePath;
            card.isupload = t.isupload;
            card.issuccess = t.issuccess;
            card.cardType = t.type;
            card.dateLine = t.dateline;
            list.add(card);
        }
        return list;
    }

    /** Every queued card picture of the user. */
    public static ArrayList<CardImageTask> getImageTasks(Context ctx, String userId) {
        return tasks(ctx, "userid=? AND type<>?", new String[]{userId, TYPE_PHOTO});
    }

    public static CardImageTask getImageTask(Context ctx, String userId, String imageId) {
        List<CardImageTask> list = tasks(ctx, "userid=? AND imageid=?", new String[]{userId, imageId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The queued pictures of my own card. */
    public static List<CardImageTask> getCardTasks(Context ctx, String userId) {
        return tasks(ctx, "userid=? AND type=?", new String[]{userId, TYPE_MY_CARD});
    }

    /** The pictures of the user still to be uploaded. */
    public static List<CardImageTask> getUploadTasks(Context ctx, String userId) {
        return tasks(ctx, "userid=? AND (isupload='0' OR isupload='4')", new String[]{userId});
    }

    /** My photos waiting to be sent. */
    public static List<CardImageTask> getPhotoTasks(Context ctx, String userId) {
        return tasks(ctx, "userid=? AND type=?", new String[]{userId, TYPE_PHOTO});
    }

    /** The cards the user's queued pictures will become. */
    public static List<CardInfo> getCards(Context ctx, String userId) {
        return cards(ctx, "userid=? AND type<>?", new String[]{userId, TYPE_PHOTO});
    }

    /** The cards still being uploaded or recognised. */
    public static List<CardInfo> getCardingCards(Context ctx, String userId) {
        return cards(ctx, "userid=? AND type<>? AND (isupload<>'1' OR issuccess='0')",
                new String[]{userId, TYPE_PHOTO});
    }

    /** How many pictures of my own card are queued. */
    public static int getCardCount(Context ctx, String userId) {
        return getCardTasks(ctx, userId).size();
    }

    /** Loads the newest queued picture of my own card into {@code card}. */
    public static boolean loadCard(Context ctx, CardInfo card) {
        List<CardInfo> list = cards(ctx, "userid=? AND type=?", new String[]{card.userID, TYPE_MY_CARD});
        if (list.isEmpty()) {
            return false;
        }
        CardInfo c = list.get(0);
        card.imageID = c.imageID;
        card.imagePath = c.imagePath;
        card.isupload = c.isupload;
        card.issuccess = c.issuccess;
        card.cardType = c.cardType;
        card.dateLine = c.dateLine;
        return true;
    }
}
