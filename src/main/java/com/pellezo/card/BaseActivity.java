package com.pellezo.card;

import com.pellezo.card.app.JwApplication;
import com.yn.framework.activity.YNCommonActivity;

/**
 * Base of the app's plain screens: gives the application object and calls
 * {@link #onWindowInitComplete()} once, after the window of the first resume has been laid out.
 */
public class BaseActivity extends YNCommonActivity {

	private boolean windowInitRequested;

	public JwApplication getJWApplication() {
		return (JwApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!windowInitRequested && !isFinishing()) {
			windowInitRequested = true;
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						onWindowInitComplete();
					}
				}
			});
		}
	}

	/** Reads what the screen needs before its views are set up; subclasses call it from onCreate. */
	public void initData() {
	}

	/** Called once when the window is first shown; for work that needs the laid-out views. */
	protected void onWindowInitComplete() {
	}
}
