/*
 * The settings hub. initView finds the version row and the account label; setViewData fills both
 * and registers click handling for seven row ids, and onClick opens the matching screen for each.
 * The account label shows the stored login value when it is an email or a phone number. Otherwise
 * it shows getSinawb from the login entity, cast to IThirdUserEntity. VersionView is the custom
 * TextView the layout uses for the version row.
 */
package com.pellezo.card.activity.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MyAccountActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.user.IThirdUserEntity;
import com.pellezo.card.entity.user.IUserLoginEntity;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class SettingActivity extends YNCommonActivity {
    
    RelativeLayout mSettingNewsNotify;
    
    RelativeLayout mSettingHelpReturn;
    
    RelativeLayout mSettingPrivate;
    
    RelativeLayout mSettingAbout;
    
    RelativeLayout mSettingCurrency;

    private TextView mAccountNameView;
    
    /**
     * Declared in the layout as the nested VersionView type, so the cast in initView depends on
     * that.
     */
    VersionView mSettingVersion;
    
    private IUserLoginEntity mUserManager;

    
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting,R.string.setting);
    }

    @Override
    protected void initView() {
      super.initView();
      mSettingVersion = (VersionView) findViewById(R.id.setting_version);
      mAccountNameView = (TextView) findViewById(R.id.data);
    }
    
 
    
    @Override
	protected void setViewData() {
    	super.setViewData();
      	// Both helpers use the views found in initView, so they must run after it.
      	setVersion();
    	setUserName();
    	
    	// Each of these seven ids has a matching case in onClick; an id added here without a case
    	// does nothing.
    	setOnClickListenerIds(
    	          R.id.idManager,
    	          R.id.setting_currency,
    		      R.id.setting_news_notify,
      	          R.id.setting_private,
    	          R.id.setting_about,
    	          R.id.setting_version,
    	          R.id.setting_wechat);
	}

    private void setVersion() {
        // BuildConfig.ENVIRONMENT is passed as the production flag and also logged.
        mSettingVersion.setmIsTure(BuildConfig.ENVIRONMENT);
        LogUtils.d(BuildConfig.ENVIRONMENT +"");
    }



    
    private void setUserName() {
    	mUserManager = UserLoginRepository.get();
    	String userName = UserSharePreferences.getLoginPhone();
    	// The stored login value may be an email or a phone number in either format; both are
    	// shown as they are.
    	if(StringUtil.isEmail(userName)) {
    		mAccountNameView.setText(userName);
    	}else if(StringUtil.isPhoneNum86(userName)||StringUtil.isPhoneNum(userName)) {
    		mAccountNameView.setText(userName);
    	}else {
    		// Any other value falls back to the repository's login entity, cast to
    		// IThirdUserEntity.
    		IThirdUserEntity userCard = (IThirdUserEntity)mUserManager;
    		mAccountNameView.setText(userCard.getSinawb());
    	}
    }
    
    @Override
    public void onClick(View view) {
    	super.onClick(view);
     switch (view.getId()) {
      case R.id.idManager:
    	  Intent intentAccount = new Intent(this, MyAccountActivity.class);
          startActivity(intentAccount);
          MobclickAgent.onEvent(this, UmengKey.ACCOUNT_MANAGEMENT);
          BaiduStatServiceUtil.onEvent(this, BaiduKey.ACCOUNT_MANAGEMENT);
          // The slide animation is set right after startActivity, so it applies to this transition
          // only.
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          break;
      case R.id.setting_currency:
       startActivity(new Intent().setClass(this, SettingCurrencyActivity.class));
       break;
      case R.id.setting_news_notify:
       startActivity(new Intent().setClass(this, SettingNewsNotifyActivity.class));
       break;
      case R.id.setting_private:
       startActivity(new Intent().setClass(this, SettingPrivateActivity.class));
       break;
      case R.id.setting_wechat:
          SettingBindWechatActivity.open(this);
       break;
      case R.id.setting_about:
       startActivity(new Intent().setClass(this, SettingAboutActivity.class));
       break;
      case R.id.setting_version:
          // The version row opens the system's detail settings page for this app.
          SystemUtil.startAppDetailSettingActivity(this);
    	  break;
    	  default:
    		  break;
     }
    }
 
	
    /**
     * The version row: the app's version name, marked when the build is not for the production
     * environment.
     */
    public static class VersionView extends TextView {

        public VersionView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** isProduction: {@link BuildConfig#ENVIRONMENT}, true for the production environment. */
        public void setmIsTure(boolean isProduction) {
            String text = getContext().getString(R.string.setting_version, JwApplication.getSystemInfo().getVersion());
            // The text is rebuilt from the resource on every call, so calling again does not stack
            // the test-environment suffix.
            setText(isProduction ? text : text + getContext().getString(R.string.setting_test_env));
        }
    }
}
