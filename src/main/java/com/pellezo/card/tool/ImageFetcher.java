/*
 * Passes one URL to the shared Universal Image Loader and reports the outcome through a Callback;
 * callers share a single lazily made instance.
 */
package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pellezo.card.finals.SysConstants;

/** Loads one image (e.g. a captcha) from the server through the image loader. */
public final class ImageFetcher {

    /** Told the loaded image, or null when it could not be loaded. */
    public interface Callback {
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Created on the first getInstance call; synchronized, so concurrent first calls still get one
     * instance.
     */
    private static ImageFetcher sInstance;

    private ImageFetcher() {
    }

    public static synchronized ImageFetcher getInstance() {
        if (sInstance == null) {
            sInstance = new ImageFetcher();
        }
        return sInstance;
    }

    /**
     * The url is mapped through SysConstants.toServer first. The callback gets the bitmap on
     * completion or null on failure; a cancelled load calls it neither way, since cancellation is
     * not overridden.
     */
    public void fetch(String url, final Callback callback) {
        ImageLoader.getInstance().loadImage(SysConstants.toServer(url), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onImageLoaded(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onImageLoaded(null);
            }
        });
    }
}
