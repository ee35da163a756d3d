package com.pellezo.card.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellezo.card.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Card photo files: the scaled copy sent for recognition, and the "_jwor" original beside a photo. */
public final class Common {

    private static final String ORIGINAL_MARK = "_jwor";

    private Common() {
    }

    /**
     * A JPEG copy of the picture, scaled down to fit maxWidth x maxHeight, in the image folder;
     * null when the file is no picture or cannot be written.
     */
    public static File prepareDICM_Image(Context context, File source, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(Constants.IMAGE_DIR);
        dir.mkdirs();
        File out = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            return null;
        }
    }

    /** The photo an "_jwor" original was kept for: the path without the mark. */
    public static String modifyOrPath(String path) {
        return path.replace(ORIGINAL_MARK, "");
    }

    /** The "_jwor" original kept beside a photo: the mark before the extension. */
    public static String modifyPath(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return path + ORIGINAL_MARK;
        }
        return path.substring(0, dot) + ORIGINAL_MARK + path.substring(dot);
    }
}
