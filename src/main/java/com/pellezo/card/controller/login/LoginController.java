/*
 * Completes a successful login by saving the new account locally and switching the app into its
 * logged-in state. saveUserInfo first rebuilds the stored user entity and writes the login
 * preferences. In a finally block it then stores the token, resets notifications and the message
 * count, opens the main tab screen, posts a LoginEvent, records analytics events and closes the
 * current activity.
 */
package com.pellezo.card.controller.login;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.pellezo.card.R;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.entity.user.IPhoneUserEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.event.AccountEvent;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends YNController {
	public LoginController(YNCommonActivity activity) {
		super(activity);
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(String user, String countryCode, String userName, String token, String pwd, String userAllData) {
		initNewLoginEntity(userAllData,userName,pwd);
		// A missing loginMode reads as "5", so a first login on the device also takes this branch
		// and maps the stored userID, which defaults to an empty string.
		String oldLoginMode = PreferenceWrapper.get("loginMode", "5");
		//登录方式为5时，保存旧userID与新userID的映射关系
		if (oldLoginMode.equals("5")) {
			Tool.saveLoginIdMap(PreferenceWrapper.get("userID", ""), user);
			NavigatTabActivity.close();
		}
		String newLoginMode = "1";
		PreferenceWrapper.put("loginMode", newLoginMode);
		PreferenceWrapper.put("countryCode", countryCode);
		PreferenceWrapper.put("userID", user);
		// The values put after this commit are only saved by the commit inside the finally block.
		PreferenceWrapper.commit();
		PreferenceWrapper.put("username", userName);
		PreferenceWrapper.put("login", "1");
		PreferenceWrapper.put("register_forthird_setPassword", "1");
		PreferenceWrapper.put("countryCode", countryCode);
		// Hiding the keyboard may throw, for example when no view has focus and getCurrentFocus
		// returns null. The finally block keeps the rest of the login sequence running either way.
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			PreferenceWrapper.put("token", token);
			PreferenceWrapper.commit();
			LogoutController.setNotificationNotShow();
			JwApplication app=(JwApplication)mActivity.getApplicationContext();
			app.setJwMsgCount(0);
			NavigatTabActivity.startActivityAndClosePre(mActivity.getApplicationContext(), null);
			EventBus.getDefault().post(new AccountEvent.LoginEvent());
			MobclickAgent.onEvent(mActivity, UmengKey.LOGIN_SUCCESS);
	        BaiduStatServiceUtil.onEvent(mActivity, BaiduKey.LOGIN_SUCCESS);
			ToastUtil.showImageToast(mActivity, true, mActivity.getString(R.string.login_success));

			mActivity.finish();
		}
	}
	private void initNewLoginEntity(String userAllData,String username,String password){
		try {
			// The repository is cleared before the new entity is stored, so a JSONException leaves
			// it empty rather than still holding the previous user.
			UserLoginRepository.clean();
			IPhoneUserEntity entity=(IPhoneUserEntity)UserLoginRepository.putWithReplace(
					new JSONObject(userAllData).put("password", password));
			entity.setUsername(username);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
