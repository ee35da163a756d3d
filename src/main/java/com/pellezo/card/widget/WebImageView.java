package com.pellezo.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * An ImageView that shows an image from a web address or a local file path through the image
 * loader.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, DisplayImageOptions options) {
		loadImageWithListener(url, options, null);
	}

	public void load(String url, DisplayImageOptions options) {
		loadImageWithListener(url, options, null);
	}

	public void loadImage(String url, DisplayImageOptions options) {
		loadImageWithListener(url, options, null);
	}

	public void loadImageWithListener(String url, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(toUri(url), this, options, listener);
	}

	/** Shows the task's picture (its placeholder until it is loaded). */
	public void setImageParams(com.yn.framework.imageLoader.NetworkPhotoTask task) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (task.startDrawId != 0) {
			setImageResource(task.startDrawId);
			options.showImageOnLoading(task.startDrawId).showImageForEmptyUri(task.startDrawId).showImageOnFail(task.startDrawId);
		}
		loadImageWithListener(task.url, options.build(), null);
	}

	/** A file path becomes a file:// address; addresses stay as they are. */
	static String toUri(String url) {
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}
}
