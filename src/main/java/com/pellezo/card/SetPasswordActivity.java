/*
 * Lets a user choose a password, either after registering or while binding a phone number, then
 * submits it and sets up the session. initData reads the launch extras into mIsBindPhone,
 * userName, verifyCode and cityNum. platformOnClick validates both password fields and builds
 * mUsername from those fields. It then sends a bind request through YNController or a set-password
 * request through HttpServiceHelper with HttpCallback. On success HttpCallback writes credentials
 * to PreferenceWrapper and UserLoginRepository, then opens LoginActivity when no token came back,
 * or the main navigation screen otherwise.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.IThirdUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.event.AccountEvent;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.pellezo.card.view.WithClearerEditText;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class SetPasswordActivity extends BaseActivity {

	/**
	 * When this extra is true, the username comes from the stored user's mobile number and the
	 * screen runs in bind mode.
	 */
	public static final String ARGUMENT_IS_OPEN_FROM_RECEIVER = "ARGUMENT_IS_OPEN_FROM_RECEIVER";

	private Activity mInstance;
	private ProgressDialog mProgressDialog;

	/**
	 * userName is the account as received, mUsername is what gets submitted, and verifyCode comes
	 * from the "vc" extra.
	 */
	private String mUsername, userName, verifyCode;
	private WithClearerEditText passwordET;
	private WithClearerEditText passwordConfirmET;
	private Button SetPasswordButton;
	/**
	 * Prefixed to all-digit usernames before submitting, for example "86+" with "5551234" gives
	 * "86+5551234".
	 */
	private String cityNum = "";
	/**
	 * True when either the "isBindPhone" extra or the receiver extra is set; it hides the back
	 * button, picks the request type and makes leaving the screen log out.
	 */
	private boolean mIsBindPhone;

	private YNController mHttpClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		initData();
		passwordET = (WithClearerEditText) findViewById(R.id.set_password);
		passwordConfirmET = (WithClearerEditText) findViewById(R.id.set_password_again);
		SetPasswordButton = (Button) findViewById(R.id.setPWButton);
		Button backButton = (Button) findViewById(R.id.setPWbackButton);
		// Bind mode hides this button, so leaving the screen goes through the back key, which
		// still calls onBack.
		backButton.setVisibility(mIsBindPhone ? View.GONE : View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		SetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				platformOnClick();
			}
		});
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		mInstance = this;
		if (bundle == null) {
			ToastUtil.showMessage(this, "参数错误");
			finish();
			return;
		}
		assert bundle != null;
		// Either flag puts the screen in bind mode, so opening through open(context, true) behaves
		// like an explicit bind request.
		mIsBindPhone = bundle.getBoolean("isBindPhone", false)
				|| bundle.getBoolean(ARGUMENT_IS_OPEN_FROM_RECEIVER);
		if (bundle.getBoolean(ARGUMENT_IS_OPEN_FROM_RECEIVER)) {
			userName = UserLoginRepository.get().getMobile();
			//get with +
			if (userName.contains("+")) {
				// Keeps only the text after the first '+', so a stored "86+5551234" becomes
				// "5551234".
				userName = userName.substring(userName.indexOf("+") + 1);
			}
		} else {
			userName = bundle.getString("username");
		}
		// A missing "vc" gives an empty code, and a missing "citynum" gives the "86+" prefix.
		verifyCode = bundle.getString("vc", "");
		cityNum = bundle.getString("citynum", "86+");
		mHttpClient = new YNController(this);
	}

	private void platformOnClick() {
		// Nothing happens while Tool.isFastDoubleClick() returns true, which keeps rapid taps from
		// sending duplicate requests.
		if (!Tool.isFastDoubleClick()) {
			// Both fields are trimmed before every check. The branches below run in order and stop
			// at the first failure, which shows a toast and logs a failure event to both analytics
			// services.
			String password = passwordET.getText().trim();
			String passwordConfirm = passwordConfirmET.getText().trim();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showMessage(mInstance, getString(R.string.enterpassword));
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else if (!password.matches("^[\\d\\p{Punct}a-zA-Z]*$") || password.length() < 6
					|| password.length() > 16) {
				// A password must be 6 to 16 characters long, using only ASCII digits, letters and
				// punctuation; "abc12" fails on length and "abc 123" fails on the space.
				ToastUtil.showMessage(mInstance, getString(R.string.passwordlengtherror_toast));
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else if (TextUtils.isEmpty(passwordConfirm)) {
				ToastUtil.showMessage(mInstance, getString(R.string.passwordillegality_toast));
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else if (!passwordConfirm.matches("^[\\d\\p{Punct}a-zA-Z]*$") || passwordConfirm.length() < 6 || //
					passwordConfirm.length() > 16) {
				ToastUtil.showMessage(mInstance, getString(R.string.passwordlengtherror_toast));
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else if (!password.equals(passwordConfirm)) {
				ToastUtil.showMessage(mInstance,
						getString(R.string.passwordandconfirmnotsame_toast));
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_FAILURE);
			} else {
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PASSWORD_SET_COMPLETE_SUCCESS);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PASSWORD_SET_COMPLETE_SUCCESS);
				mUsername = isNumeric(userName) ? cityNum + userName : userName;

				//判断是否为游客登录
				String touristUser = "-1";
				//登录模式为 游客
				if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
					touristUser = PreferenceWrapper.get("touristsModeUserID", "0");
					//用户为空
					if (touristUser.equals("0") || touristUser.equals("000000000")) {
						// Both placeholder ids are treated as no tourist user and replaced by
						// "-1".
						touristUser = "-1";
					}
				}

				// Bind mode sends the username and both password entries through YNController
				// without the verify code; otherwise the HttpServiceHelper request also carries
				// the code and tourist id.
				if (mIsBindPhone) {
					mHttpClient.sendMessage(R.array.jw_card_bind_phone_set_password,
							new String[]{mUsername, password, passwordConfirm});
				} else {
					//未绑定
					HttpServiceHelper.setpassWord(getApplicationContext(), mUsername, password,
							passwordConfirm, verifyCode, touristUser, new HttpCallback(this, true, true));
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key goes through onBack so that bind mode logs out here too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void onBack() {
		if (mIsBindPhone) {
			// Leaving in bind mode calls LogoutDialog.loginOff before finishing, so the user does
			// not stay signed in without a password.
			LogoutDialog.loginOff(this);
		}
		finish();
	}

	/**
	 * Finishes the bind path: broadcasts success, marks the third-party user as having a password,
	 * and stores userName as held (without stripping a '+' prefix) with login mode "1".
	 */
	public void onBindSuccess(String response) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("EVENT_ON_BIND_PHONE_NUMBER_AND_SET_PASSWORD_SUCCESS"));
		ToastUtil.showImageToast(this, true, "设置成功");
		((IThirdUserEntity) UserLoginRepository.get()).setSetPassword(1).commit();
		PreferenceWrapper.put("username", userName);
		PreferenceWrapper.put("loginMode", "1");
		finish();
	}

	/**
	 * Handles the set-password request: it stores the session on success, shows toasts on errors,
	 * and manages the progress dialog.
	 */
	private class HttpCallback extends HttpRequestCallBack {

		HttpCallback(Context ctx, boolean isCreateDialog,
					 boolean isCancellable) {
			super(ctx, isCreateDialog, isCancellable);
		}

		@SuppressLint("UseValueOf")
		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			String username;
			ResponseDataBean body = ((PellezoResponse) resultData).getData();
			//get with +
			if (userName.contains("+")) {
				// Saves the username without its country prefix, for example "86+5551234" becomes
				// "5551234".
				username = userName.substring(userName.indexOf("+") + 1, userName.length());
			} else {
				username = userName;
			}
			PreferenceWrapper.put("username", username);

			// The default here is "5", so a missing login mode also closes the navigation screen;
			// an exception from close is printed and ignored.
			if (PreferenceWrapper.get("loginMode", "5").equals("5")) {
				try {
					NavigatTabActivity.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			PreferenceWrapper.put("loginMode", "1");

			String userId = body.getUserId();
			PreferenceWrapper.put("userID", userId);
			// Resets this user's stored timestamp to "0" under the new user id.
			PreferenceWrapper.put(userId, "timestamp", "0");
			// token
			String token = body.getToken();
			//save userId and Token
			PreferenceWrapper.put("token", token);
			//whetherLogin
			PreferenceWrapper.put("login", "1");
			// Marks that registration and the password step for a third-party account are done.
			PreferenceWrapper.put("registe", "1");
			PreferenceWrapper.put("register_forthird_setPassword", "1");
			((IPhoneUserEntity) UserLoginRepository.get())
					.setTimestamp(new Long(body.getTimestamp()))
					.setUserId(userId).setToken(token)
					.setPassword(passwordET.getText()).commit();

			// An empty token sends the user to LoginActivity to sign in manually; preferences are
			// committed first so the new user id and username are kept.
			if (TextUtils.isEmpty(token)) {
				MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PHONE_BINDING_FAILURE);
				BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PHONE_BINDING_FAILURE);

				PreferenceWrapper.commit();
				// open login activity
				Intent intent = new Intent(mInstance, LoginActivity.class);
				mInstance.startActivity(intent);
				mInstance.finish();
				EventBus.getDefault().post(new AccountEvent.LoginEvent());
			} else {
				// Token and timestamp are written again just before the commit that makes the
				// session persistent.
				PreferenceWrapper.put("token", token);
				PreferenceWrapper.put(userId, "timestamp", "0");
				PreferenceWrapper.commit();
				LogoutController.setNotificationNotShow();
				if (mIsBindPhone) {
					MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PHONE_BINDING_SUCCESS);
					BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PHONE_BINDING_SUCCESS);
					ToastUtil.makeText(mInstance, getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.REGISTER_SUCCESS);
					BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.REGISTER_SUCCESS);
					ToastUtil.makeText(mInstance, getString(R.string.registersuccess), Toast.LENGTH_SHORT).show();
				}
				// open navigation activity
				PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"), "batchcamera", "1");

				// The "newuser" flag goes to NavigatTabActivity, which is started from the
				// application context.
				Bundle bundle = new Bundle();
				bundle.putBoolean("newuser", true);
				NavigatTabActivity.startActivityAndClosePre(getApplicationContext(), bundle);

				// hide keyboard
				Tool.hideSoftKeyBoard(mInstance);
				// Any '@' marks an email account, which gets country code -1 and an email-login
				// broadcast; any other value is treated as a mobile account.
				if (userName.contains("@")) {
					JwApplication.getInstance()
							.setAccountType(AccountType.EMAIL);
					MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.PHONE_NOT_BINDING);
					BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.PHONE_NOT_BINDING);
					((IPhoneUserEntity) UserLoginRepository.get()).setCountryCode(-1);

					LocalBroadcastManager.getInstance(mInstance).sendBroadcast(new Intent("EVENT_ON_E_MAIL_LOGIN_COMPLETED"));
					mInstance.finish();
				} else {
					JwApplication.getInstance()
							.setAccountType(AccountType.MOBILE);
					mInstance.finish();
				}

			}
		}

		@Override
		public void onServerError(Exception error) {
			// Server errors and IO errors show the same slow-network toast.
			ToastUtil.showImageToast(getApplicationContext(),
					getString(R.string.network_isslow), R.drawable.toast_fail,
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// Status "15" shows only the code-error toast; every other status logs a registration
			// failure and shows the generic failure toast.
			String status = resultData.getStatus();
			switch (status) {
				case "15":
					ToastUtil.makeText(mInstance, getString(R.string.codeerror), Toast.LENGTH_SHORT).show();
					break;
				default:
					MobclickAgent.onEvent(JwApplication.getAppContext(), UmengKey.REGISTER_FAILURE);
					BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), BaiduKey.REGISTER_FAILURE);
					ToastUtil.makeText(mInstance, getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
		}

		@Override
		public Dialog onCreateDialog() {
			// The dialog is created once and reused; onFinally sets it back to null, so the next
			// request builds a fresh one.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mInstance);
				mProgressDialog.setMessage(getString(R.string.registing));
				mProgressDialog.setIndeterminate(true);
			}
			return mProgressDialog;
		}

		@Override
		public void onFinally() {
			// The button is made clickable again before the dialog is dismissed and the base
			// cleanup runs.
			SetPasswordButton.setClickable(true);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			super.onFinally();
		}
	}

	/**
	 * The pattern uses "*", so an empty string returns true, while "+86" or "a1" returns false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Starts this screen with only the receiver extra, so initData reads the username from
	 * UserLoginRepository and bind mode follows from the flag.
	 */
	public static void open(Context context, boolean isThirdPartLogin) {
		Intent intent = new Intent();
		intent.setClass(context, SetPasswordActivity.class);
		intent.putExtra(ARGUMENT_IS_OPEN_FROM_RECEIVER, isThirdPartLogin);
		context.startActivity(intent);
	}
}
