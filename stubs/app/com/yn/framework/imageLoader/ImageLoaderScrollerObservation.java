// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

import android.widget.AbsListView;

/**
 * Follows a list's scroll state. Pictures are held back while the list flings; when it comes to
 * rest the list is asked to bind its rows again, so their pictures load.
 */
public class ImageLoaderScrollerObservation {
    private final OnListViewProxy mProxy;
    private int mState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ImageLoaderScrollerObservation(OnListViewProxy proxy) {
        mProxy = proxy;
    }

    public void changeState(int state) {
        int old = mState;
        mState = state;
        if (old == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mProxy != null) {
            mProxy.notifyChangeSet();
        }
    }

    public int getState() {
        return mState;
    }

    public interface OnListViewProxy {
        void notifyChangeSet();
    }
}
