// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yn.framework.review.manager.OnYNBackListener;

/**
 * A tappable row that runs its {@link OnYNBackListener} when tapped.
 */
public class YNLinearLayout extends LinearLayout {
    private OnYNBackListener mListener;

    public YNLinearLayout(Context context) {
        this(context, null);
    }

    public YNLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YNViewClick.perform(YNLinearLayout.this, mListener, 0);
            }
        });
    }

    public void setOnBackListener(OnYNBackListener listener) {
        mListener = listener;
    }
}
