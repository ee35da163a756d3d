/*
 * Offers two follow-us rows. The focus_wechat row copies the app's name to the clipboard and shows
 * a two-button remind box; its right button opens WeChat through the IWXAPI made in onCreate, but
 * only if WeChat is installed. The focus_weibo row opens the same address both in JwWeiboActivity
 * and in the system browser. Each tap also records analytics events.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellezo.card.R;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;

public class FocusUsActivity extends YNCommonActivity{

    private RelativeLayout mFocusWechatLayout;
    private RelativeLayout mFocusWeiboLayout;

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The API is created and registered before super.onCreate, so it exists before any view or
        // click callback can reach it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        super.onCreate(savedInstanceState, R.layout.activity_focus_us,R.string.focus_us);
    }

    @Override
    protected void initView() {
        super.initView();
        mFocusWechatLayout = (RelativeLayout) findViewById(R.id.focus_wechat);
        mFocusWeiboLayout = (RelativeLayout) findViewById(R.id.focus_weibo);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.focus_wechat,R.id.focus_weibo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.focus_wechat:
                MobclickAgent.onEvent(this, "ABOUT_FOCUS_WECHAT");
                BaiduStatServiceUtil.onEvent(this, "ABOUT_FOCUS_WECHAT", "关注我们的微信");
                // The copied text comes from R.string.jw_app, so the user can paste it into
                // WeChat's search.
                SystemUtil.copy(getString(R.string.jw_app));
                showRemindBox(new String[]{"取消","去微信"},"成功复制\"经纬名片通APP\", 马上去微信搜索并关注我们","");
                break;
            case R.id.focus_weibo:
                MobclickAgent.onEvent(this, "ABOUT_FOCUS_WEIBO");
                BaiduStatServiceUtil.onEvent(this, "ABOUT_FOCUS_WEIBO", "关注我们的微博");
                // JwWeiboActivity and the external browser are both started with the same address.
                JwWeiboActivity.startThisActivity(this, "https://weibo.example/p/focus-us");
                SystemUtil.startBrowser(this,"https://weibo.example/p/focus-us");
                break;
        }
    }

    private boolean checkWeixinInstalled(){
        // When WeChat is missing, a toast is shown and false is returned, so openWXApp is skipped.
        if(!api.isWXAppInstalled()){
            ToastUtil.showMessage(this, "请安装微信");
            return false;
        }
        return true;
    }
    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        // The type argument is not checked; the only remind box this page shows is the WeChat one.
        if(checkWeixinInstalled()){
            api.openWXApp();
        }
    }

    public static void open(Context ctx){
        ctx.startActivity(new Intent(ctx, FocusUsActivity.class));
    }
}
