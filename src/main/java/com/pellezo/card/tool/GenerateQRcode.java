package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.Card;
import com.pellezo.card.weixin.WeixinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR code of a card: its share link (which holds "scode=" with the owner's user id and the
 * card id, read back by the scanner), drawn as a PNG in the image folder, one file per card.
 */
public class GenerateQRcode {

    private static final int SIZE = 480;

    private final Card card;

    public GenerateQRcode(Card card) {
        this.card = card;
    }

    /** Draws the card's QR code to its file; the file's path, or null when it failed. */
    public String generateQRCodeImage() {
        return writeQrImage(card.getCardid(), card.getUserID());
    }

    /** The card's QR image file, or null while it has not been drawn. */
    public static String getQRImagePath(String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }
        File f = qrFile(cardId);
        return f.exists() ? f.getAbsolutePath() : null;
    }

    /** The text a card's QR code holds. */
    public static String qrText(String cardId, String userId) {
        return WeixinUtil.formUrlNoS(cardId, userId);
    }

    /** The QR code of the text as a black-on-white bitmap. */
    public static Bitmap encode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Draws the QR code of a card to its file; the path, or null when it failed. */
    static String writeQrImage(String cardId, String userId) {
        if (TextUtils.isEmpty(cardId)) {
            return null;
        }
        File file = qrFile(cardId);
        try {
            file.getParentFile().mkdirs();
            Bitmap bitmap = encode(qrText(cardId, userId), SIZE);
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    private static File qrFile(String cardId) {
        return new File(Constants.IMAGE_DIR, "qr_" + cardId + ".png");
    }
}
