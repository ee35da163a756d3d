/*
 * Login screen: it fills the username from a user-guide intent or stored preferences, checks the
 * typed name and password, and logs in through CardService.login; LoginCallback hands a successful
 * reply to LoginController. It also offers a popup to recover a password by phone or by email,
 * passing the typed name on when it fits that channel. The activity is registered with EventBus
 * from onCreate to onDestroy, so another screen can close it by posting "close_login_activity".
 * When opened with "from" set to "logout", it asks WorkHttpService on each onStart to log the
 * stored user out.
 */
package com.pellezo.card.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.OauthActivity4Scope;
import com.pellezo.card.R;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.controller.login.LoginController;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.widget.AutoCompleteEmailEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {
	EditText passwordInput;
	PopupWindow popupWindow;
	private Intent intent;
	private Button loginButton, getPasswordButton;
	private RelativeLayout weiboLoginLayout;
	private AutoCompleteEmailEditText usernameInput;
	private TextView getPasswordLink;
	private String password;
	private String placeholder = "";
	/**
	 * Name captured at the login tap; LoginCallback reads it when the reply arrives and saves that
	 * value.
	 */
	String userName;
	/**
	 * Name typed when the recovery popup opened; the popup buttons pass it on according to
	 * isMobileUsername and isEmailUsername.
	 */
	String typedUsername;
	ProgressDialog progressDialog;
	boolean isMobileUsername = false;
	boolean isEmailUsername = false;
	ImageView clearPasswordButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; onEventMainThread receives String posts only while
		// registered.
		EventBus.getDefault().register(this);

		intent = getIntent();
		// From the user guide the name comes from the "userName" extra; otherwise the stored login
		// name is used, except that this one stored value counts as no name.
		if ("action_from_user_guide".equals(getIntent()
				.getAction())) {
			userName = getIntent().getStringExtra("userName");
		} else {
			userName = AppPreferences.getString("username", null);
			if (userName != null && userName.equals("17600000000")) {
				userName = null;
			}
		}
		String loginMode = AppPreferences.getString("loginMode", "0");
		setContentView(R.layout.login);
		loginButton = (Button) findViewById(R.id.loginButton);
		getPasswordButton = (Button) findViewById(R.id.login_getPassword);
		getPasswordLink = (TextView) findViewById(R.id.login_getPasswordTV);
		weiboLoginLayout = (RelativeLayout) findViewById(R.id.weibologin);
		usernameInput = (AutoCompleteEmailEditText) findViewById(R.id.usernameET);
		passwordInput = (EditText) findViewById(R.id.passwordET);
		clearPasswordButton = (ImageView) findViewById(R.id.password_x);
		// "isClose" hides the login_getPassword button, whose click finishes this screen, so the
		// user cannot leave through it.
		if (intent.getBooleanExtra("isClose", false)) {
			getPasswordButton.setVisibility(View.GONE);
		}
		weiboLoginLayout.setVisibility(View.GONE);
		weiboLoginLayout.setOnClickListener(this);
		try {
			// In login modes "3" and "5" the name field is left empty.
			if (!loginMode.equals("3") && !loginMode.equals("5")) {
				usernameInput.setInputText(userName);
				if (userName != null) {
					usernameInput.setInputSelection(userName.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A user-guide name is set even in modes "3" and "5".
		if ("action_from_user_guide".equals(getIntent()
				.getAction())) {
			usernameInput.setInputText(userName);
		}
		loginButton.setOnClickListener(this);
		getPasswordButton.setOnClickListener(this);
		getPasswordLink.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart while the intent has this extra, sending the stored user id with a
		// null result receiver.
		if ("logout".equals(getIntent().getStringExtra("from"))) {
			String userId = AppPreferences.getString("userID", "");
			Intent intent = new Intent(this, WorkHttpService.class);
			intent.setAction("com.pellezo.card.http.action.logout");
			intent.putExtra("com.pellezo.card.extras.receiver", (Parcelable) null);
			intent.putExtra("userId", userId);
			startService(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A later user-guide intent reaching the running screen refreshes the name.
		if ("action_from_user_guide".equals(intent.getAction())) {
			userName = intent.getStringExtra("userName");
			usernameInput.setInputText(userName);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair fills the name, and a blank trimmed name leaves
		// the field as it is.
		if (requestCode == 15496
				&& resultCode == 15687) {
			String un = data.getStringExtra("userName").trim();
			if (un != null && un.length() > 0) {
				usernameInput.setInputText(un);
			}
		}
	}

	// Shows a short toast with the given text
	void showToast(CharSequence text) {
		ToastUtils.makeText(this, text.toString(), Toast.LENGTH_SHORT).show();
	}

	final void attemptLogin() {
		// Drops a tap that follows the previous one too quickly, so one login is not sent twice.
		if (CommonUtils.isFastClick()) {
			return;
		}
		// Sends the userName and password fields set by the login button click just before.
		CardService.login(
				getApplicationContext(),
				userName,
				password,
				new LoginCallback(LoginActivity.this, LoginActivity.this,
						true, true));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case (R.id.login_getPassword): {
			// getCurrentFocus() is null when no view has focus; the exception that follows is
			// caught, so finish still runs.
			try {
				((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE)))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			CommonUtils.hideSoftInput(this);
		}
			break;
		case (R.id.password_x): {
			passwordInput.setText("");
		}
			break;
		case (R.id.loginButton): {
			userName = usernameInput.getInputText().toString().trim();
			password = passwordInput.getText().toString().trim();
			// Checks run in order: both fields non-empty, network available, then name an email or
			// phone number. The first one that fails shows its toast and no login is sent.
			if (userName.equals("") || password.equals("")) {
				ToastUtils.makeText(LoginActivity.this,
						getString(R.string.usernameandpasswordnotnull),
						Toast.LENGTH_SHORT).show();
			} else if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
				ToastUtils.showWithIcon(LoginActivity.this,
						getString(R.string.network_isslow),
						R.drawable.toast_fail, Toast.LENGTH_SHORT);
			} else if (!(CommonUtils.isEmail(userName) || CommonUtils.isMobile(userName))) {
				ToastUtils.makeText(LoginActivity.this,
						getString(R.string.invaliduser), Toast.LENGTH_SHORT)
						.show();
			} else
				try {
					attemptLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
			break;
		case (R.id.login_getPasswordTV): {
			CommonUtils.hideSoftInput(LoginActivity.this);
			// A tap while the popup is already showing only logs the analytics event.
			if (popupWindow == null || !popupWindow.isShowing()) {
				typedUsername = usernameInput.getInputText().toString().trim();
				if (typedUsername != null && typedUsername.length() > 0) {
					// A phone-like name starts with 1 and has at least eight digits: "12345678"
					// matches, while "1234567" and "2345678" do not.
					if (typedUsername.matches("^[1][0-9]{7,}$")) {
						isMobileUsername = true;
					} else {
						isMobileUsername = false;
					}
				}
				if (typedUsername != null && typedUsername.length() > 0) {
					if (CommonUtils.isEmail(typedUsername)) {
						isEmailUsername = true;
					} else {
						isEmailUsername = false;
					}
				}
				View view2 = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.get_back_pwd_entrance, null);
				view2.findViewById(R.id.btn_bymobile).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(LoginActivity.this,
										GetPasswordActivity.class);
								// The phone recovery screen gets the typed name only when it
								// looked like a phone number; the email button follows the same
								// rule with isEmailUsername.
								if (typedUsername != null && isMobileUsername) {
									intent.putExtra("username", typedUsername);
								}
								startActivity(intent);
								popupWindow.dismiss();
							}
						});
				view2.findViewById(R.id.btn_byemail).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(LoginActivity.this,
										GetPasswordByEmailActivity.class);
								if (typedUsername != null && isEmailUsername) {
									intent.putExtra("username", typedUsername);
								}
								startActivity(intent);
								popupWindow.dismiss();
							}
						});
				view2.findViewById(R.id.btn_cancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
							}
						});
				// The popup covers the whole window over a dim background and, being focusable,
				// takes key and touch input while shown; PopupTouchListener closes it on a tap
				// that no choice button takes.
				popupWindow = new PopupWindow(view2, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(
						R.color.share_alpha_bg));
				view2.setOnTouchListener(new PopupTouchListener(this));
				// A finishing activity may have lost its window token, and showing a popup over it
				// can throw, so the popup is skipped then.
				if (!isFinishing()) {
					popupWindow.showAtLocation((View) findViewById(R.id.layout_main),
							Gravity.BOTTOM, 0, 0);
				}
			}

			// The event is logged on each tap of the link, whether or not a popup opened.
			Analytics.onEvent("9001", this);
		}
			break;
		case (R.id.weibologin): {
			// Without a network the OAuth screen is not opened.
			if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
				ToastUtils.showWithIcon(LoginActivity.this,
						getString(R.string.network_isslow),
						R.drawable.toast_fail, Toast.LENGTH_SHORT);
			} else {
				startActivity(new Intent(LoginActivity.this,
						OauthActivity4Scope.class));
				Analytics.onEvent("9003",
						LoginActivity.this);
			}
		}
			break;
		}
	}

	/**
	 * EventBus delivers String events to this method on the main thread; any other string is
	 * ignored.
	 */
	public void onEventMainThread(String obj) {
		if ("close_login_activity".equals(obj)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Without unregistering, EventBus would keep a reference to this finished activity and
		// still deliver events to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Opens the login screen with its left close button hidden, for when nothing is left behind it.
	 */
	public static void openCloseLeft(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isClose", true);
		context.startActivity(intent);
	}

	/**
	 * The login reply: on success the session is saved through LoginController, which opens home
	 * and closes this screen; a refused login shows why and stays here.
	 */
	static class LoginCallback extends HttpRequestCallBack {
		private final LoginActivity activity;

		LoginCallback(LoginActivity activity, Context ctx, boolean isCreateDialog, boolean isCancellable) {
			super(ctx, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog() {
			// Stored on the activity, so the dialog belongs to the screen; indeterminate because
			// the request reports no progress.
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(activity.getString(R.string.logining));
			activity.progressDialog.setIndeterminate(true);
			return activity.progressDialog;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// The reply is cast to PellezoResponse, whose data bean supplies the user id and
			// token.
			ResponseDataBean body = ((PellezoResponse) resultData).getData();
			JSONObject data = resultData.getJson().optJSONObject("data");
			// The raw "data" object is kept as text, "{}" when absent, and its countryCode is ""
			// when absent.
			String userAllData = data == null ? "{}" : data.toString();
			String countryCode = data == null ? "" : data.optString("countryCode");
			// Saves the name and password captured at the tap together with the values read from
			// the reply.
			new LoginController(activity).saveUserInfo(body.getUserId(), countryCode, activity.userName,
					body.getToken(), activity.password, userAllData);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// The server's own message is not shown: every refused login gets the same loginfail
			// text.
			activity.showToast(activity.getString(R.string.loginfail));
		}

		@Override
		public void onServerError(Exception error) {
			// Server and I/O errors both show the same slow-network toast.
			ToastUtils.showWithIcon(activity, activity.getString(R.string.network_isslow),
					R.drawable.toast_fail, Toast.LENGTH_SHORT);
		}

		@Override
		public void onIoError(Exception error) {
			ToastUtils.showWithIcon(activity, activity.getString(R.string.network_isslow),
					R.drawable.toast_fail, Toast.LENGTH_SHORT);
		}
	}

	/** Shows the clear button only while the password field has focus and holds text. */
	static class PasswordFocusListener implements View.OnFocusChangeListener {
		private final LoginActivity activity;

		PasswordFocusListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Both this listener and PasswordTextWatcher test focus and text together, so
			// whichever event comes last sets the right visibility.
			boolean show = hasFocus && activity.passwordInput.getText().length() > 0;
			activity.clearPasswordButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the clear button once the password field holds text, hides it when it is emptied. */
	static class PasswordTextWatcher implements TextWatcher {
		private final LoginActivity activity;

		PasswordTextWatcher(LoginActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only afterTextChanged acts; TextWatcher requires all three methods.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean show = s.length() > 0 && activity.passwordInput.hasFocus();
			activity.clearPasswordButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** A touch on the dimmed area around the recovery choices dismisses the popup. */
	static class PopupTouchListener implements View.OnTouchListener {
		private final LoginActivity activity;

		PopupTouchListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release closes the popup, and only while it is still showing.
			if (event.getAction() == MotionEvent.ACTION_UP && activity.popupWindow != null
					&& activity.popupWindow.isShowing()) {
				activity.popupWindow.dismiss();
			}
			// Returning true claims the down event, so the matching up event also comes here.
			return true;
		}
	}
}
