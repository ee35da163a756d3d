// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An image view that shows a {@link NetworkPhotoTask} through Universal Image Loader: the
 * placeholder at once, then the picture at the task's size, round or with rounded corners.
 * While the task's list flings only the placeholder is shown.
 */
public class ImageViewNetwork extends ImageView {

    public ImageViewNetwork(Context context) {
        super(context);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageParams(NetworkPhotoTask task) {
        ImageLoader loader = loader(getContext());
        ImageViewAware aware = new ImageViewAware(this);
        if (task.startDrawId != 0) {
            setImageResource(task.startDrawId);
        }
        if (task.imageLoaderOperationListener != null
                && task.imageLoaderOperationListener.getStatue() == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            loader.cancelDisplayTask(aware);
            return;
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(task.isGetImageFromCache)
                .cacheOnDisk(task.isGetImageFromCache);
        if (task.startDrawId != 0) {
            options.showImageOnLoading(task.startDrawId).showImageForEmptyUri(task.startDrawId).showImageOnFail(task.startDrawId);
        }
        if (task.isSetRounded) {
            options.displayer(new CircleBitmapDisplayer());
        } else if (task.roundedCornersSize > 0) {
            options.displayer(new RoundedBitmapDisplayer(task.roundedCornersSize));
        }
        ImageSize size = task.width > 0 && task.height > 0 ? new ImageSize(task.width, task.height) : null;
        loader.displayImage(task.loadUri(), aware, options.build(), size, null, null);
    }

    /** The shared loader, set up with its defaults when the app has not done it yet. */
    static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }
}
