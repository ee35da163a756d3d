// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yn.framework.system.ContextManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Util {

    /**
     * The task's cached picture as JPEG bytes, scaled down so its width is about the screen width
     * divided by {@code multiple}; null when it is not cached.
     */
    public static byte[] getByteFromScreenMultiple(NetworkPhotoTask task, int multiple) {
        File file = BitmapCacheManager.BITMAP_CACHE_MANAGER.getFile(task);
        if (file == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int target = Math.max(1, ContextManager.getContext().getResources().getDisplayMetrics().widthPixels / Math.max(1, multiple));
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
