// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView over a list of models. The subclass makes a row ({@link #createView}) and binds a
 * model to it ({@link #setViewData}); {@link #setAdapter(List)} shows a new list.
 */
public abstract class YJNListView<T> extends ListView {
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final List<T> mData = new ArrayList<>();
    private final ModelAdapter mAdapter = new ModelAdapter();

    public YJNListView(Context context) {
        super(context);
        super.setAdapter(mAdapter);
    }

    public YJNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(mAdapter);
    }

    /** A new row view for the model at the position. */
    public abstract View createView(int position, T data);

    /** Binds the model to a row view (new or recycled). */
    public abstract void setViewData(View convertView, int position, T data);

    /** A fixed number of rows; 0 shows one row per model. */
    public int getItemCount() {
        return 0;
    }

    public void setAdapter(List<T> objects) {
        mData.clear();
        if (objects != null) {
            mData.addAll(objects);
        }
        mAdapter.notifyDataSetChanged();
    }

    public int getSize() {
        return mData.size();
    }

    /** The model at the position, null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /** The layout inflated as a row of the given size. */
    protected View getView(int layoutId, int width, int height) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return view;
    }

    private class ModelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getItemCount() > 0 ? getItemCount() : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return YJNListView.this.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T data = YJNListView.this.getItem(position);
            View view = convertView != null ? convertView : createView(position, data);
            setViewData(view, position, data);
            return view;
        }
    }
}
