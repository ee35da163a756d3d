// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.imageLoader;

/** Tells the image views of a list the list's scroll state (AbsListView.OnScrollListener.SCROLL_STATE_*). */
public interface ImageLoaderOperationListener {
    int getStatue();
}
