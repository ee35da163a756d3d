// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

import com.pellezo.card.finals.SysConstants;

/**
 * One picture to show: its address (a web URL, served by the server setting, or a local path),
 * the wanted size, the placeholder drawable, and how to show it (rounded corners, round, from
 * the caches or always fresh). The listener lets a list hold loading back while it flings.
 */
public class NetworkPhotoTask {
    public String url;
    public int width;
    public int height;
    public int startDrawId;
    public ImageLoaderOperationListener imageLoaderOperationListener;
    public boolean isGaussianBlur;
    public boolean isSetRounded;
    public int roundedCornersSize;
    public boolean isGetImageFromCache = true;

    public static NetworkPhotoTask build() {
        return new NetworkPhotoTask();
    }

    public static NetworkPhotoTask build(String url, int width, int height) {
        NetworkPhotoTask task = new NetworkPhotoTask();
        task.url = url;
        task.width = width;
        task.height = height;
        return task;
    }

    /** The address the loader fetches: web addresses on the server setting, local paths as file URIs. */
    String loadUri() {
        if (url == null) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return SysConstants.toServer(url);
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
