/*
 * Offers a button that opens the WeChat app when it is installed and otherwise shows a toast.
 * onCreate creates and registers the IWXAPI instance before calling the framework's onCreate.
 * setViewData registers the button, and onClick checks for the app and opens it.
 */
package com.pellezo.card.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.tool.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yn.framework.activity.YNCommonActivity;

/**
 * Binding a WeChat account: the button hands over to WeChat, or says that WeChat is not installed.
 */
public class SettingBindWechatActivity extends YNCommonActivity {

    private IWXAPI api;

    public static void open(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingBindWechatActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        super.onCreate(savedInstanceState, R.layout.activity_setting_bind_wechat, R.string.bind_wechat_title);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        setOnClickListenerIds(R.id.bind_wechat);
    }

    @Override
    public void onClick(View v) {
        // super.onClick is kept so the framework's own handling still runs; this method only adds
        // the bind button.
        super.onClick(v);
        if (v.getId() == R.id.bind_wechat) {
            if (api.isWXAppInstalled()) {
                api.openWXApp();
            } else {
                ToastUtil.showMessage(this, getString(R.string.wechat_not_installed));
            }
        }
    }
}
