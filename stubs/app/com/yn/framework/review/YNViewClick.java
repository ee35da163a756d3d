// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.review;

import android.content.Context;
import android.view.View;

import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.review.manager.YNController;

/**
 * The tap of a YN view: the listener's check, then the view's request (reply to the view's
 * onHttpSuccess/onHttpFail, named by the request's R.array entry) or the listener's item click.
 */
class YNViewClick {

    static void perform(View view, OnYNBackListener listener, int httpId) {
        if (listener != null && listener.checkParams()) {
            return;
        }
        if (httpId != 0) {
            String[] values = listener == null ? new String[0] : listener.getHttpValue();
            Context context = view.getContext();
            new YNController(view, context instanceof YNCommonActivity ? (YNCommonActivity) context : null)
                    .sendMessage(httpId, values);
            return;
        }
        if (listener != null) {
            listener.onItemClick(view, 0, null);
        }
    }
}
