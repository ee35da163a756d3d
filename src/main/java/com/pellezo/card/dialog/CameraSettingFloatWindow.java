/*
 * Shows a popup anchored to a view that holds a tutorial entry and a checkbox. The checkbox state
 * is stored per user under "camerasetting" as "1" for on and "2" for off. initView restores that
 * value and its label before the listener is attached. Each later toggle relabels the box, reports
 * an on or off event to both analytics services and commits the new value. show rebuilds the popup
 * background against the anchor each time it is displayed.
 */
package com.pellezo.card.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.ui.util.ShootTipsActivity;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.view.LayoutDrawIconBackground;

public class CameraSettingFloatWindow extends FloatWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context mContext;
    private CheckBox mCheckBox;



    /**
     * Draws the popup background; it is created once and given new parameters on every show.
     */
    private LayoutDrawIconBackground mLayoutDrawIconBackground;


    public CameraSettingFloatWindow(Context context) {
        super(R.layout.float_camera_setting, context);
        mContext = context;

        mLayoutDrawIconBackground = new LayoutDrawIconBackground();
    }

    @Override
    protected void initView(View contextView) {
        super.initView(contextView);
        contextView.findViewById(R.id.ll_jiaocheng).setOnClickListener(this);
        mCheckBox = (CheckBox) contextView.findViewById(R.id.checkbox);
        // The saved state is applied before the listener is attached, so restoring it does not run
        // onCheckedChanged; the label is set here instead.
        // Only "1" checks the box; the default "2" and any other value leave it unchecked. The key
        // uses the current userID, or "0" when none is stored.
        mCheckBox.setChecked(PreferenceWrapper.get(PreferenceWrapper.get("userID", "0"),"camerasetting","2").equals("1")?true:false);
        mCheckBox.setText(mCheckBox.isChecked()?R.string.jw_on:R.string.jw_off);
        mCheckBox.setOnCheckedChangeListener(this);

    }

    /**
     * The popup is shown first so that the inflated "layout" view exists when the background is
     * applied to it.
     */
    @Override
    public void show(View viewToAnchor) {
        super.show(viewToAnchor);


        LayoutDrawIconBackground.Params params = new LayoutDrawIconBackground.Params();


        params.bgColor = Color.parseColor("#bf000000");

        params.marginRight = 10;

        View view = getContextView().findViewById(R.id.layout);

       // The background is set on the popup's inner "layout" view and shaped relative to the
       // anchor passed to show.
       mLayoutDrawIconBackground.setParams(params).setWhitTriangleRadioRoundRectListenerBg(viewToAnchor,view);
    }

    /**
     * The tutorial row opens the tips screen and closes the popup, so the popup does not stay
     * above the new screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jiaocheng:
                ShootTipsActivity.open(mContext);
                close();
                break;
        }
    }

    /**
     * Writes the same "1"/"2" values that initView reads, under the key of the user who is current
     * at the moment of the toggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCheckBox.setText(isChecked?R.string.jw_on:R.string.jw_off);
        if (isChecked){
            MobclickAgent.onEvent(mContext,"cloud_on");
            BaiduStatServiceUtil.onEvent(mContext,"cloud_on");
            PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"),"camerasetting","1");
        }else{
            MobclickAgent.onEvent(mContext,"cloud_off");
            BaiduStatServiceUtil.onEvent(mContext,"cloud_off");
            PreferenceWrapper.put(PreferenceWrapper.get("userID", "0"),"camerasetting","2");
        }
        // One commit after either branch saves the value that was just put.
        PreferenceWrapper.commit();

    }


}
