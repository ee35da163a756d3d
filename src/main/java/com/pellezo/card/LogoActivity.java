/*
 * Splash screen that waits 3000 ms, then routes the user based on saved preferences. At startup it
 * reads the login flag and token, posts mStartRunnable, and parses any cached advertisement JSON.
 * It also requests a fresh list, which onGetAdvertisement caches and parses. When the runnable
 * fires it records the app version and picks the lead pager, the advertisement screen, the main
 * tabs or login. mList is shared by the parse path and the runnable, so the list last parsed
 * before the delay ends is the one passed on. The splash finishes after routing, and onDestroy
 * cancels a run that is still pending.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pellezo.card.activity.home.AdvertisementActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.model.advertisement.AdBean;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {


	private ImageView mImageView;
	/**
	 * Holds the beans from the last parse; it is null if nothing was parsed before the runnable
	 * fires. It is passed on as a Serializable extra.
	 */
	private List<AdBean> mList;
	/**
	 * Login flag read from preferences with default "0"; the runnable treats only "1" as logged
	 * in.
	 */
	private String mState;
	private String mToken;
	/**
	 * Created during construction on the main thread, so the delayed routing runs on the main
	 * looper.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A non-root instance finishes at once and skips all setup below, including the delayed
		// routing.
		if (!isTaskRoot()) {
			finish();
		} else {
			BaiduStatServiceUtil.init(this);
			getResources();

			setContentView(R.layout.logo);
			mImageView = (ImageView) findViewById(R.id.img);

			MobclickAgent.onEvent(this, "start");

			SystemUtil.setTranslucentStatus(this, true);
			mState = PreferenceWrapper.get("login", "0");
			mToken = PreferenceWrapper.get("token", null);
			// Routing fires after 3000 ms whether or not the advertisement request has answered.
			mHandler.postDelayed(mStartRunnable, 3000);

			if (UserSharePreferences.isSocketLoad()) {
				getJWApplication().getSocket();
			}
			// Cached advertisement JSON is keyed by the current user id.
			String ad = PreferenceWrapper.get(UserSharePreferences.getId(), "advertisement", "");

			if (!TextUtils.isEmpty(ad)) {
				parseAdvertisement(PreferenceWrapper.get(UserSharePreferences.getId(), "advertisement", ""));
			}

			YNController controller = new YNController(this);
			controller.sendMessage(R.array.jw_get_advertisement, new String[0]);
		}
	}

	/**
	 * Stores the raw reply under the user id before parsing, so the next launch can parse it from
	 * cache in onCreate.
	 */
	public void onGetAdvertisement(String data) {
		PreferenceWrapper.put(UserSharePreferences.getId(), "advertisement", data);
		PreferenceWrapper.commit();
		parseAdvertisement(data);
	}

	/**
	 * mList is replaced before parsing, so a malformed reply keeps only the beans read before the
	 * JSONException. A missing "result" array leaves the list empty. Each element is re-serialised
	 * and mapped onto AdBean by Gson.
	 */
	private void parseAdvertisement(String data) {

		try {
			mList = new ArrayList<>();

			JSONArray array = new JSONObject(data).getJSONArray("result");

			Gson gson = new Gson();

			for (int i = 0; i < array.length(); i++) {

				JSONObject json = array.getJSONObject(i);
				AdBean bean = gson.fromJson(json.toString(), AdBean.class);
				mList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Starts true and is cleared by a non-"1" flag, an empty token or login type 4.
				boolean isLogin = true;

				// 获取上次登录的版本号
				String lastLoginVersion = PreferenceWrapper.get("last_login_version", "");

				// 检查是否登录
				if (!mState.equals("1") || TextUtils.isEmpty(mToken)) {
					isLogin = false;
				}

				// On first install the version is recorded without returning, so control falls
				// through to the first-time check.
				if (TextUtils.isEmpty(lastLoginVersion)) {
					// 第一次安装，置为未露出数据
					PreferenceWrapper.put("lead", "0");
					// 保存登录的版本号
					PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
					PreferenceWrapper.commit();
				} else if (!lastLoginVersion.equals(JwApplication.getSystemInfo().getVersion())) {
					// 升级
					// 保存登录的版本号
					PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
					// This compares the dot-separated parts numerically; for example
					// "5.1.9" sorts before "5.2.0" and "5.10.0" after it.
					if (compareVersion(lastLoginVersion, "5.2.0") < 0) {
						PreferenceWrapper.put("need_show_main_modify", true);
					}

					PreferenceWrapper.commit();

					// Every version change goes to the lead pager and returns; the finally block
					// still finishes the splash.
					Intent intent = new Intent(LogoActivity.this, LeadPagerActivity.class);
					intent.putExtra("adlist", (Serializable) mList);
					startActivity(intent);
					return;
				}

				// Shows the lead pager while is_first_time_1 is "0", which is also its default
				// when unset.
				if (PreferenceWrapper.get("is_first_time_1", "0").equals("0")) {
					// 跳转引导页
					Intent intent = new Intent(LogoActivity.this, LeadPagerActivity.class);
					intent.putExtra("adlist", (Serializable) mList);
					startActivity(intent);
					return;
				}
				switch (UserLoginRepository.get().getLoginType()) {
					case 4: {
						isLogin = false;
						break;
					}
				}


				// Only when open returns false does the splash itself choose between the main tabs
				// and login.
				if (!AdvertisementActivity.open(LogoActivity.this, mList)) {
					// 进入广告页失败，进入首页或登录页

					// 进入首页或登录页
					if (isLogin) {
						String isUpdateVersion = PreferenceWrapper.get("mIsUpdateVersion", "");
						// Only an exact "0" resets mIsFirstInto; an empty or other value leaves it
						// unchanged.
						if ("0".equals(isUpdateVersion)) {
							PreferenceWrapper.put("mIsFirstInto", "0");
							PreferenceWrapper.commit();
						}

						Intent intent = new Intent(LogoActivity.this, NavigatTabActivity.class);

						MobclickAgent.onEvent(LogoActivity.this, UmengKey.LOGIN_SUCCESS);
						BaiduStatServiceUtil.onEvent(LogoActivity.this, BaiduKey.LOGIN_SUCCESS);

						startActivity(intent);
					} else {
						LoginActivity.openCloseLeft(LogoActivity.this);
					}
				}

			} catch (Exception e) {
				// Routing errors are only logged, and finally closes the splash on every path,
				// including the early returns.
				e.printStackTrace();
			} finally {
				finish();
			}
		}
	};

	/**
	 * Each segment is cut at its first non-digit, and missing or empty segments count as 0. For
	 * example, "5.2" vs "5.2.0" gives 0, and "5.2.0-beta" vs "5.2.0" also gives 0 because "0-beta"
	 * becomes "0". A segment too large for a long throws, which run's catch logs.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
			long m = p.isEmpty() ? 0 : Long.parseLong(p);
			long n = q.isEmpty() ? 0 : Long.parseLong(q);
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops routing after the splash has closed early.
		mHandler.removeCallbacks(mStartRunnable);
		super.onDestroy();
	}

	@Override
	protected void onWindowInitComplete() {
		super.onWindowInitComplete();

		// The logo drawable is applied once the base class reports the window is initialised.
		mImageView.setImageResource(R.drawable.jw_logo_525);

	}

	public static void open(Context context) {
		Intent intent = new Intent(context, LogoActivity.class);
		context.startActivity(intent);
	}
}
