// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/** The pictures already downloaded (Universal Image Loader's disk cache). */
public class BitmapCacheManager {
    public static final BitmapCacheManager BITMAP_CACHE_MANAGER = new BitmapCacheManager();

    /** Whether the task's picture is in the disk cache. */
    public boolean isFileExit(NetworkPhotoTask task) {
        return getFile(task) != null;
    }

    /** The cached file of the task's picture, or null. */
    File getFile(NetworkPhotoTask task) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited() || task.loadUri() == null) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(task.loadUri(), loader.getDiskCache());
        return file != null && file.exists() ? file : null;
    }
}
