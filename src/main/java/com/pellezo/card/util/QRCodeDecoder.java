/*
 * Reads QR codes from Android bitmaps with ZXing. The bitmap's ARGB pixels become a luminance
 * source. The reader first tries a hybrid binarizer and, only if that throws, a global-histogram
 * binarizer.
 */
package com.pellezo.card.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Reads the text of a QR code in a picture. */
public final class QRCodeDecoder {

    private QRCodeDecoder() {
    }

    /** The QR code's text, or null when the picture holds none that can be read. */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // w * h ints hold the whole bitmap with row stride w, so a 1000x1000 picture needs a 4 MB
        // array.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hints limit decoding to QR codes, ask for the slower, more thorough search, and read
        // byte content as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            try {
                // Runs only when the first pass threw. Any exception here, including finding no
                // code, gives null.
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (Exception e2) {
                return null;
            }
        }
    }

    public static String getStringFromQRCode(Bitmap bitmap) {
        return syncDecodeQRCode(bitmap);
    }
}
