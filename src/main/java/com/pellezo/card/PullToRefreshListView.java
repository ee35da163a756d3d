package com.pellezo.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that reloads when pulled down from its top: a header follows the pull ("下拉刷新",
 * then "松开刷新" past the threshold); letting go there asks the listener to refresh, and the
 * header says "正在刷新…" until {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends ListView {

	private final TextView header;
	private final int threshold;
	private PullToRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;
	private int pull;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
		showPull(0);
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the header in the refreshing state. */
	public void startRefresh() {
		refreshing = true;
		header.setText(R.string.pull_refreshing);
		header.setPadding(0, threshold / 3, 0, threshold / 3);
		header.setVisibility(VISIBLE);
	}

	/** Hides the header once the reload is done. */
	public void onRefreshComplete() {
		refreshing = false;
		showPull(0);
	}

	private void showPull(int distance) {
		pull = distance;
		header.setText(distance >= threshold ? R.string.pull_release : R.string.pull_down);
		header.setPadding(0, distance > 0 ? distance / 2 : 0, 0, 0);
		header.setVisibility(distance > 0 ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && getFirstVisiblePosition() == 0) {
				downY = ev.getY();
			}
			if (downY >= 0 && ev.getY() > downY) {
				header.setVisibility(VISIBLE);
				showPull((int) (ev.getY() - downY));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = pull >= threshold && ev.getAction() == MotionEvent.ACTION_UP;
			downY = -1;
			showPull(0);
			if (release && listener != null) {
				listener.onRefresh(this);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
