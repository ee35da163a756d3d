// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yn.framework.review.manager.OnYNBackListener;

/**
 * A text button that runs its {@link OnYNBackListener} when tapped and, with a request id
 * ({@link #setHttpId}, an R.array.jw_* entry), sends that request.
 */
public class YNTextView extends TextView {
    private OnYNBackListener mListener;
    private int mHttpId;

    public YNTextView(Context context) {
        this(context, null);
    }

    public YNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });
    }

    public void setOnBackListener(OnYNBackListener listener) {
        mListener = listener;
    }

    public void setHttpId(int httpId) {
        mHttpId = httpId;
    }

    public int getHttpId() {
        return mHttpId;
    }

    /** Runs the tap as if the user had tapped. */
    public void onStartClick() {
        YNViewClick.perform(this, mListener, mHttpId);
    }

    /** The request's success reply (named in its R.array entry). */
    public void onHttpSuccess(String reply) {
        if (mListener != null) {
            mListener.onHttpSuccess(this, 0, reply);
        }
    }

    /** The request's failure reply (named in its R.array entry). */
    public void onHttpFail(String reply) {
        if (mListener != null) {
            mListener.onHttpFail(this, 0, reply);
        }
    }
}
