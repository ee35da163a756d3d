// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;

import com.yn.framework.imageLoader.ImageViewNetwork;

/** An image view that shows a network picture ({@link #setImageParams}). */
public class YNImageView extends ImageViewNetwork {

    public YNImageView(Context context) {
        super(context);
    }

    public YNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
