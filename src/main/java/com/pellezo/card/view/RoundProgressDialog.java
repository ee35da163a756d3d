/*
 * Builds a title-less dialog in code that cannot be cancelled, holding a title line, a 96 dp
 * RoundProgressBar and an "n/max" count line. setMax and setProgress forward their value to the
 * bar and then rewrite the count from what the bar stored, so the text always matches the ring.
 */
package com.pellezo.card.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

/**
 * A dialog that shows how many of max items are done, as a ring and as "n/max".
 */
public class RoundProgressDialog extends Dialog {

	private final RoundProgressBar bar;
	private final TextView countText;

	public RoundProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// Converts 96 dp to pixels, which is 192 px at density 2. The padding is a quarter of
		// that.
		int size = (int) (96 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(size / 4, size / 4, size / 4, size / 4);
		TextView title = new TextView(context);
		title.setText(R.string.round_progress_saving);
		root.addView(title);
		bar = new RoundProgressBar(context);
		root.addView(bar, new LinearLayout.LayoutParams(size, size));
		countText = new TextView(context);
		root.addView(countText);
		setContentView(root);
		// Shows the bar's defaults straight away, as "0/100".
		showCount();
	}

	public void setMax(int max) {
		bar.setMax(max);
		showCount();
	}

	public void setProgress(int progress) {
		bar.setProgress(progress);
		showCount();
	}

	private void showCount() {
		// The count reads the values back from the bar rather than using the arguments. With max
		// 100, setProgress(120) therefore shows "100/100", and a rejected setMax(0) leaves the old
		// max in the text.
		countText.setText(bar.getProgress() + "/" + bar.getMax());
	}
}
