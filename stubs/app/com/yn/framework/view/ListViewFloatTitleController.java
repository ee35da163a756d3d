// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A section title floating over the top of a list: a layout laid over the list's container that
 * shows the section of the first visible row (rows below the list's {@code getHead()} header rows)
 * and follows the scrolling.
 */
public class ListViewFloatTitleController {
    private final ListView mListView;
    private final ViewGroup mTitleView;
    private OperationListener mListener;
    private TextView mTitleTextView;
    private String mLastTitle;

    public ListViewFloatTitleController(ListView listView, ViewGroup parent, int titleLayoutId) {
        mListView = listView;
        if (parent != null) {
            mTitleView = (ViewGroup) LayoutInflater.from(listView.getContext()).inflate(titleLayoutId, parent, false);
            mTitleView.setVisibility(View.GONE);
            parent.addView(mTitleView);
        } else {
            mTitleView = null;
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                update(firstVisibleItem, totalItemCount);
            }
        });
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    private int head() {
        return mListener == null ? 0 : mListener.getHead();
    }

    private void update(int firstVisibleItem, int totalItemCount) {
        if (mListener == null || mTitleView == null) {
            return;
        }
        int position = firstVisibleItem - head();
        if (!mListener.isShowTitle() || position < 0 || totalItemCount <= head()) {
            closeTitleView();
            return;
        }
        mTitleView.setVisibility(View.VISIBLE);
        String title = mListener.getTitleString(position);
        if (mListener.isResetTitle() || title == null || !title.equals(mLastTitle)) {
            mLastTitle = title;
            mListener.setTitle(position, mTitleView);
        }
    }

    /** The text view in the title layout that shows the title. */
    public void setTitleView(TextView textView) {
        mTitleTextView = textView;
    }

    public void setTitleText(String text) {
        mLastTitle = text;
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void closeTitleView() {
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /** The model position of the first visible row (header rows not counted). */
    public int getFirstVisibleItem() {
        return Math.max(0, mListView.getFirstVisiblePosition() - head());
    }

    public interface OperationListener {
        int getHead();

        boolean isShowTitle();

        String getTitleString(int position);

        void setTitle(int position, ViewGroup titleView);

        boolean isResetTitle();
    }
}
