// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review.manager;

import android.view.View;

/**
 * What a YN view (YNTextView, YNLinearLayout) does when tapped: {@link #checkParams()} returning
 * true stops the tap; then, for a view with a request id, the request goes out with
 * {@link #getHttpValue()} and its reply comes back to {@link #onHttpSuccess} or
 * {@link #onHttpFail}; otherwise {@link #onItemClick} runs.
 */
public abstract class OnYNBackListener {

    /** true: something is missing or refused, the tap goes no further. */
    public boolean checkParams() {
        return false;
    }

    /** The request's values, in the order its R.array entry names them. */
    public String[] getHttpValue() {
        return new String[0];
    }

    public void onHttpSuccess(View view, int position, Object res) {
    }

    public void onHttpFail(View view, int position, Object res) {
    }

    /** A tap on a view without a request; the result says whether the tap was handled. */
    public boolean onItemClick(View view, int position, Object data) {
        return true;
    }
}
