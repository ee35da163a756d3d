/*
 * Collects a new phone number or email for the logged-in account and asks the server to send a
 * confirmation code to it. onCreate picks the title, the hints and whether the country prefix row
 * shows from the account type. submit checks the input, builds the old and new account strings and
 * calls CardService.requestChangeAccount. On success SubmitMobileCallback hands the new name and
 * prefix to ModifyMobileFinishActivity. When the server asks for an image code, showImageCode
 * loads the picture, the dialog collects the code, and ModifyImageCodeListener calls submit again
 * with it.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.dialog.ImageCodeDiaglog;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ImageFetcher;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.WithClearerEditText;

import org.json.JSONObject;

/**
 * 修改绑定信息
 * 
 */
public class ModifyMobileActivity extends BaseActivity {

	private TextView titleTextView;
	WithClearerEditText mobileInput;
	private String emptyText = "";
	/**
	 * Stored country code, "86" when none is saved; used only to build the old phone account
	 * string in submit.
	 */
	private String countryCode;
	/**
	 * Current login name from preferences, "0" if none. It is the old account in submit and, for
	 * email accounts, decides whether the new input must be an email.
	 */
	String username;
	String blankText = "";
	private TextView pageHintView;
	TextView registerNumberView;
	private LinearLayout cityLayout;
	private String fromPage;
	int userType;
	ImageCodeDiaglog imageCodeDialog;
	Handler handler = new Handler();
	/**
	 * Last code typed in the image code dialog; null until then, and sent with every later change
	 * request.
	 */
	String imageCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifymobile);

		userType = JwApplication.getInstance().getAccountType();
		titleTextView = (TextView) findViewById(R.id.topGroupTV);
		pageHintView = (TextView) findViewById(R.id.page_Hint_Tv);
		cityLayout = (LinearLayout) findViewById(R.id.ll_cityNum);
		registerNumberView = (TextView) findViewById(R.id.registernum);
		countryCode = AppPreferences.getString("countryCode", "86");
		username = AppPreferences.getString("username", "0");
		mobileInput = (WithClearerEditText) findViewById(R.id.modifymobile_ET);
		mobileInput.setInputText(getIntent().getStringExtra("mobile"));
		fromPage = getIntent().getStringExtra("from");
		int type = JwApplication.getInstance().getAccountType();
		// Mobile-type accounts show the country prefix row and email types hide it; any other type
		// leaves the layout defaults.
		if (AccountType.MOBILE == type) {
			titleTextView.setText(R.string.modifymobile);
			cityLayout.setVisibility(View.VISIBLE);
			pageHintView.setText(R.string.change_mobile_hint);
			mobileInput.setInputHint(R.string.hint_modif_mobile);
		} else if (AccountType.EMAIL == type) {
			titleTextView.setText(R.string.update_email);
			cityLayout.setVisibility(View.GONE);
			pageHintView.setText(R.string.change_email_hint);
			mobileInput.setInputHint(R.string.hint_modif_mail);
		} else if (AccountType.SINA_MOBILE == type) {
			titleTextView.setText(R.string.modifymobile_sina);
			cityLayout.setVisibility(View.VISIBLE);
			pageHintView.setText(R.string.change_mobile_hint);
			mobileInput.setInputHint(R.string.hint_modif_mobile);
		} else if (AccountType.SINA_EMAIL == type) {
			titleTextView.setText(R.string.update_email_sina);
			cityLayout.setVisibility(View.GONE);
			pageHintView.setText(R.string.change_email_hint);
			mobileInput.setInputHint(R.string.hint_modif_mail);
		}

	}

	public void onClick(View v) {
		if (v.getId() == R.id.modify_back) {
			CommonUtils.hideSoftInput(this);
			finish();
		} else if (v.getId() == R.id.modify_next) {

			// Drops a tap that comes too quickly after the previous one, so a double tap does not
			// send two change requests.
			if (CommonUtils.isFastClick()) {
				return;
			}
			submit(null);
		}  else if (v.getId() == R.id.registercity || v.getId() == R.id.registernum) {
			// Request code 0 is what onActivityResult matches to take the chosen prefix.
			startActivityForResult(
					new Intent(ModifyMobileActivity.this,
							SelectCityActivity.class), 0);
		}
	}

	final void submit(final String captchaCode) {
		boolean isEmpty = mobileInput.getInputText().toString().trim().equals("");
		if (isEmpty) {
			// 没有输入手机号
			String msg = null;
			if (userType == AccountType.EMAIL
					|| userType == AccountType.SINA_EMAIL) {
				msg = getString(R.string.emailnotnull);
			} else if (userType == AccountType.MOBILE
					|| userType == AccountType.SINA_MOBILE) {
				msg = getString(R.string.mobilenotnull);
			}
			ToastUtils.show(ModifyMobileActivity.this, msg);
		} else {
			// 检查号码正确性
			String newmobile = mobileInput.getInputText().toString().trim();
			boolean isCorrect = false;
			// A phone number is checked together with the prefix text currently in
			// registerNumberView.
			if (AccountType.MOBILE == userType || AccountType.SINA_MOBILE == userType){
				isCorrect = CommonUtils.isValidMobile(newmobile,
						this.registerNumberView.getText().toString());
				if (isCorrect) {
				} else {
					ToastUtils.show(ModifyMobileActivity.this,
							getString(R.string.mobileerror));
				}
			} else if (AccountType.EMAIL == userType
					|| AccountType.SINA_EMAIL == userType) {
				
				// A new email is format-checked only when the current login name is an email;
				// otherwise any non-empty input is accepted.
				if (CommonUtils.isEmail(username)) {
					if (!CommonUtils.isEmail(newmobile)) {
						ToastUtils.show(this, getString(R.string.emailerror));
					} else {
						isCorrect = true;
					}
				} else {
					isCorrect = true;
				}
			} 
			// When the check failed or the account type matched no branch, no request is sent.
			if (isCorrect) {
				String oldInput = "";
				String newInput = "";
				String userId = AppPreferences.getString(
						"userID", "0");
				if (AccountType.EMAIL == userType
						|| AccountType.SINA_EMAIL == userType) {
					oldInput = username;
					newInput = mobileInput.getInputText().toString().trim();
				} else if (AccountType.SINA_MOBILE == userType
						|| AccountType.MOBILE == userType) {
					// Old and new phone accounts share the form code+"+"+number. With countryCode
					// "86", username "123", prefix view text "+44" and input "456", old is
					// "86+123" and new is "44+456".
					oldInput = countryCode + "+" + username;
					newInput = formatPhone(registerNumberView.getText()
							.toString())
							+ mobileInput.getInputText().toString().trim();
				}
				// The request carries both this attempt's captcha code and the stored imageCode
				// field.
				CardService.requestChangeAccount(
						ModifyMobileActivity.this,
						userId,
						oldInput,
						newInput,
						captchaCode,
						imageCode,
						new SubmitMobileCallback(ModifyMobileActivity.this,
								ModifyMobileActivity.this, true, true));

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from SelectCityActivity changes the prefix; its "num" extra
		// becomes the text that formatPhone and isValidMobile later read.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			registerNumberView.setText(data.getStringExtra("num"));
		}
	}

	/**
	 * Drops the first character and appends "+", so "+44" becomes "44+". An empty string throws
	 * StringIndexOutOfBoundsException, so the prefix view must hold at least one character.
	 */
	public static String formatPhone(String phone) {
		String tmp = phone.substring(1, phone.length());
		return tmp + "+";
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog and clears the field, so a picture that finishes loading later
		// finds no dialog in showCodeImage and is not shown.
		if (imageCodeDialog != null) {
			imageCodeDialog.dismiss();
			imageCodeDialog = null;
		}
		super.onDestroy();
	}

	// Creates the image code dialog on first use and loads the code image
	void showImageCode(String imageUrl) {
		// The dialog and its listener are made once; each call fetches a fresh picture, and the
		// dialog appears only when ModifyImageLoadCallback receives it.
		if (imageCodeDialog == null) {
			imageCodeDialog = new ImageCodeDiaglog(this);
			imageCodeDialog.setOnCodeListener(new ModifyImageCodeListener(this));
		}
		ImageFetcher.getInstance().fetch(imageUrl, new ModifyImageLoadCallback(this));
	}

	/** The captcha picture URL a reply carries when the server asks for the image code first. */
	static String imageUrlOf(BaseResponse reply) {
		// optJSONObject gives null and optString gives "" for a missing key, so a reply with no
		// picture yields "".
		JSONObject data = reply.getJson().optJSONObject("data");
		String url = data == null ? "" : data.optString("imageUrl");
		// An imageUrl inside "data" wins. For example, {"data":{},"imageUrl":"u"} returns "u".
		return TextUtils.isEmpty(url) ? reply.getJson().optString("imageUrl") : url;
	}

	/**
	 * The server sent a code to the new account: the second step asks for it. When it asks for the
	 * image code first, the captcha is shown; any other refusal is told.
	 */
	static final class SubmitMobileCallback extends ToastErrorCallBack {
		private final ModifyMobileActivity activity;

		SubmitMobileCallback(ModifyMobileActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// The next screen gets the bare typed name and, for phone accounts, the formatted
			// prefix separately as "cityName". For email accounts "cityName" is empty, so prefix
			// plus name there is just the email.
			boolean mobile = activity.userType == AccountType.MOBILE || activity.userType == AccountType.SINA_MOBILE;
			Intent intent = new Intent(activity, ModifyMobileFinishActivity.class);
			intent.putExtra("newusername", activity.mobileInput.getInputText().toString().trim());
			intent.putExtra("oldusername", activity.username);
			intent.putExtra("cityName", mobile ? formatPhone(activity.registerNumberView.getText().toString()) : "");
			// The default "1" means the next screen keeps its usual button text; only "0" changes
			// it.
			intent.putExtra("hasPassword", AppPreferences.getString("register_forthird_setPassword", "1"));
			activity.startActivity(intent);
			// This screen closes; going back from the next one opens a fresh copy pre-filled
			// through the "mobile" extra.
			activity.finish();
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// A non-empty picture URL means the server wants the image code before it sends; in
			// that case no message is shown.
			String url = imageUrlOf(resultData);
			if (!TextUtils.isEmpty(url)) {
				activity.showImageCode(url);
			} else {
				ToastUtils.show(mContext, resultData.getMessage());
			}
		}
	}

	/** The typed image code goes with the request again. */
	static final class ModifyImageCodeListener implements ImageCodeDiaglog.OnCodeListener {
		private final ModifyMobileActivity activity;

		ModifyImageCodeListener(ModifyMobileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCodeEntered(String code) {
			activity.imageCode = code;
			activity.submit(code);
		}
	}

	/** The captcha picture has loaded: the dialog shows it. */
	static final class ModifyImageLoadCallback implements ImageFetcher.Callback {
		private final ModifyMobileActivity activity;

		ModifyImageLoadCallback(ModifyMobileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			showCodeImage(activity, activity.imageCodeDialog, bitmap);
		}
	}

	/** Shows a loaded captcha picture in the screen's image code dialog, if both are still there. */
	static void showCodeImage(Activity activity, ImageCodeDiaglog dialog, Bitmap bitmap) {
		// The dialog is null once onDestroy has run, and a finishing activity cannot show it.
		if (dialog == null || activity.isFinishing()) {
			return;
		}
		dialog.setCodeImage(bitmap);
		dialog.show();
	}
}
