/*
 * Second step of changing the account name: it asks for the code the server sent to the new phone
 * or email and confirms it. The screen reads the new and old names, the prefix text "cityName" and
 * the "hasPassword" flag from ModifyMobileActivity's extras. It starts a 60-second countdown at
 * once, because a code was just sent. The resend button restarts the countdown and repeats the
 * request through sendCode, with the same image code path as the first screen. The finish button
 * sends the code through CardService.confirmChangeAccount, and VerifyCodeCallback saves the new
 * name; leaving by back key or back button reopens the first screen with the new name filled in.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.ImageFetcher;
import com.pellezo.card.tool.ToastUtils;

public class ModifyMobileFinishActivity extends BaseActivity {
	private TextView titleTextView;
	String newUsername;
	String oldUsername;
	/**
	 * Shared by the resend button, SendCodeCallback's failure path and onDestroy; it is created in
	 * onCreate, so onDestroy relies on onCreate having run.
	 */
	ResendCountDownTimer resendTimer;
	/**
	 * 重新获取验证码
	 */
	Button resendButton;

	private Button finishButton;// 完成按钮
	EditText codeInput;// 验证码
	private String countryCode;
	String hasPassword = "";
	/**
	 * Prefix text for phone accounts, such as "44+", or "" for email ones; it is put in front of
	 * the new name in both requests.
	 */
	String cityName = null;

	ImageCodeDiaglog imageCodeDialog;

	Handler handler = new Handler();

	/**
	 * Last typed image code, null until the dialog is used; sent with every later resend.
	 */
	String imageCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifybindfinish);
		countryCode = AppPreferences.getString("countryCode",
				"86");
		titleTextView = (TextView) findViewById(R.id.modifyTitleTV);
		codeInput = (EditText) findViewById(R.id.modify_ET);
		resendButton = (Button) findViewById(R.id.re_modify_get);
		resendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {

				// The countdown starts before the request, so the button is disabled from the
				// first tick; a failure without a captcha stops it again.
				resendTimer.start();
				sendCode(null);
			}
		});
		finishButton = (Button) findViewById(R.id.modifyfinishButton);
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				try {
					String code = codeInput.getText().toString().trim();

					// Empty codes get the entercode toast and codes longer than four characters
					// the codeerror toast. For example, "12345" is refused here while "123" goes
					// to the server.
					if (TextUtils.isEmpty(code)) {
						ToastUtils.show(ModifyMobileFinishActivity.this,
								ModifyMobileFinishActivity.this
										.getString(R.string.entercode));
					} else if (code.length() > 4) {
						ToastUtils
								.show(ModifyMobileFinishActivity.this,
										getString(R.string.codeerror));
					} else {

						// The account is sent as prefix plus name, such as "44+456" for a phone,
						// or just the email when cityName is "".
						CardService.confirmChangeAccount(
								ModifyMobileFinishActivity.this,
								AppPreferences
										.getString("userID",
												"0"),
								ModifyMobileFinishActivity.this.cityName
										+ ModifyMobileFinishActivity.this.newUsername,
								codeInput.getText().toString().trim(),
								new VerifyCodeCallback(
										ModifyMobileFinishActivity.this,
										ModifyMobileFinishActivity.this, true,
										true));

					}

				} catch (Exception e) {
					// Any exception while building the request shows the slow-network toast
					// instead of ending the click with a crash.
					e.printStackTrace();
					ToastUtils.showWithIcon(getApplicationContext(),
							getString(R.string.network_isslow),
							R.drawable.toast_fail, Toast.LENGTH_SHORT);
				}
			}
		});
		// 60000 ms counted in 1000 ms ticks, so the button text counts whole seconds down from
		// about 60.
		resendTimer = new ResendCountDownTimer(this, 60000L, 1000L);
		resendTimer.start();

		Bundle localBundle = new Bundle();
		localBundle = getIntent().getExtras();
		newUsername = localBundle.getString("newusername");
		oldUsername = localBundle.getString("oldusername");
		cityName = getIntent().getStringExtra("cityName");

		hasPassword = getIntent().getStringExtra("hasPassword");
		// Only "0" switches the finish button to the "next" text; a missing extra keeps the
		// default.
		if ("0".equals(hasPassword)) {
			finishButton.setText(getResources().getString(R.string.next));
		}

		int type = JwApplication.getInstance().getAccountType();
		if (AccountType.MOBILE == type || AccountType.SINA_MOBILE == type) {
			String region = DeviceUtils.formatRegion(cityName);
			titleTextView.setText(getString(R.string.yourmobile, region + " "
					+ newUsername));
		} else if (AccountType.EMAIL == type || AccountType.SINA_EMAIL == type) {
			titleTextView.setText(getString(R.string.registeremail, newUsername));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reopens the first screen with the new name so it can be corrected; the key still
		// goes on to super, which also handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ModifyMobileActivity.class);
			intent.putExtra("mobile", newUsername);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Stops further ticks from touching the resend button after the screen is gone.
		resendTimer.cancel();
		super.onDestroy();
	}

	public void onClick(View paramView) {
		if (paramView.getId() == R.id.modifybinding_back) {
			Intent intent = new Intent(this, ModifyMobileActivity.class);
			intent.putExtra("mobile", newUsername);
			startActivity(intent);
			finish();
		} 
	}

	final void sendCode(String captchaCode) {
		String oldInput = "";
		String newInput = "";
		String userId = AppPreferences.getString("userID", "0");
		int type = JwApplication.getInstance().getAccountType();
		if (AccountType.EMAIL == type || AccountType.SINA_EMAIL == type) {
			oldInput = oldUsername;
			newInput = newUsername;
		} else if (AccountType.SINA_MOBILE == type || AccountType.MOBILE == type) {
			// Same forms as in ModifyMobileActivity.submit: old is countryCode+"+"+name and new is
			// cityName+name, since cityName already ends in "+".
			oldInput = countryCode + "+" + oldUsername;
			newInput = cityName + newUsername;
		}
		CardService.requestChangeAccount(ModifyMobileFinishActivity.this, userId, oldInput,
				newInput, captchaCode, imageCode,
				new SendCodeCallback(ModifyMobileFinishActivity.this,
						ModifyMobileFinishActivity.this, true, true));
	}

	// Creates the image code dialog on first use and loads the code image
	void showImageCode(String imageUrl) {
		if (imageCodeDialog == null) {
			imageCodeDialog = new ImageCodeDiaglog(this);
			imageCodeDialog.setOnCodeListener(new FinishImageCodeListener(this));
		}
		ImageFetcher.getInstance().fetch(imageUrl, new FinishImageLoadCallback(this));
	}

	void hideSoftInput() {
		// peekDecorView returns null when the window has no decor yet; then there is no keyboard
		// to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Offers a new code only after the wait; the button counts the seconds down. */
	static final class ResendCountDownTimer extends CountDownTimer {
		private final ModifyMobileFinishActivity activity;

		ResendCountDownTimer(ModifyMobileFinishActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.resendButton.setEnabled(false);
			// Whole seconds left, so 59400 ms shows 59.
			activity.resendButton.setText(activity.getString(R.string.resend_code_wait, millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// SendCodeCallback also calls this directly, to re-enable the button at once.
			activity.resendButton.setEnabled(true);
			activity.resendButton.setText(R.string.re_get_code);
		}
	}

	/** A new code was sent, or the image code is asked for first, or the refusal is told. */
	static final class SendCodeCallback extends HttpRequestCallBack {
		private final ModifyMobileFinishActivity activity;

		SendCodeCallback(ModifyMobileFinishActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			ToastUtils.show(mContext, activity.getString(R.string.code_sent));
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			String url = ModifyMobileActivity.imageUrlOf(resultData);
			if (!TextUtils.isEmpty(url)) {
				activity.showImageCode(url);
			} else {
				// cancel stops the ticks but does not call onFinish, so it is called here to
				// re-enable the button and restore its text right away.
				activity.resendTimer.cancel();
				activity.resendTimer.onFinish();
				ToastUtils.show(mContext, resultData.getMessage());
			}
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtils.showNetworkError(mContext);
		}
	}

	/** The code was right: the new account is the login name from now on. */
	static final class VerifyCodeCallback extends ToastErrorCallBack {
		private final ModifyMobileFinishActivity activity;

		VerifyCodeCallback(ModifyMobileFinishActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// Stops the countdown so no tick runs after finish.
			activity.resendTimer.cancel();
			// Stores the bare name without prefix under the same key ModifyMobileActivity and
			// LoginActivity read as the current login name.
			AppPreferences.putString("username", activity.newUsername);
			AppPreferences.commit();
			activity.hideSoftInput();
			ToastUtils.showSuccess(mContext, activity.getString(R.string.modify_account_success));
			activity.finish();
		}
	}

	/** The typed image code goes with a new send request. */
	static final class FinishImageCodeListener implements ImageCodeDiaglog.OnCodeListener {
		private final ModifyMobileFinishActivity activity;

		FinishImageCodeListener(ModifyMobileFinishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCodeEntered(String code) {
			activity.imageCode = code;
			// The resend carries the typed code both as the captcha argument and through
			// imageCode.
			activity.sendCode(code);
		}
	}

	/** The captcha picture has loaded: the dialog shows it. */
	static final class FinishImageLoadCallback implements ImageFetcher.Callback {
		private final ModifyMobileFinishActivity activity;

		FinishImageLoadCallback(ModifyMobileFinishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			ModifyMobileActivity.showCodeImage(activity, activity.imageCodeDialog, bitmap);
		}
	}
}
