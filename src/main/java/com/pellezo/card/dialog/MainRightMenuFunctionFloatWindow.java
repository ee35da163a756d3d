/*
 * Shows a popup menu on the main screen with three entries: scan a QR code, export cards and merge
 * duplicate cards. show applies a white background against the anchor and refreshes the red dot
 * that marks duplicates. initView wires the clicks and finds the red dot view. Every click closes
 * the popup after its action, including the cases where a toast is shown instead of a new screen.
 */
package com.pellezo.card.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.home.CardExportActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.util.ScoreUtil;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.view.LayoutDrawIconBackground;

public class MainRightMenuFunctionFloatWindow extends FloatWindow implements View.OnClickListener {
    private View.OnClickListener mOnClickListener;
    private MainActivity mActivity;
    private LayoutDrawIconBackground.Params mParams;

    private LayoutDrawIconBackground mLayoutDrawIconBackground;

    /**
     * The popup is created at wrap-content size, and the activity is kept so that the menu actions
     * can start screens from it.
     */
    public MainRightMenuFunctionFloatWindow(View.OnClickListener mOnClickListener, MainActivity activity) {
        super(R.layout.float_window_main_menu_function, activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mOnClickListener = mOnClickListener;
        mActivity = activity;

        mLayoutDrawIconBackground = new LayoutDrawIconBackground();
    }

    /**
     * The red dot is refreshed on every show because the duplicate count can change while the
     * popup is hidden.
     */
    @Override
    public void show(View viewToAnchor) {
        super.show(viewToAnchor);
        LayoutDrawIconBackground.Params params = new LayoutDrawIconBackground.Params();
        params.bgColor = Color.WHITE;
        params.marginRight = 10;

        View view = getContextView().findViewById(R.id.layout);

        mLayoutDrawIconBackground.setParams(params).setWhitTriangleRadioRoundRectListenerBg(viewToAnchor, view);

        showRedView();
    }

    @Override
    protected void initView(View contextView) {
        super.initView(contextView);
        contextView.findViewById(R.id.sameCard).setOnClickListener(this);
        contextView.findViewById(R.id.sao).setOnClickListener(this);
        contextView.findViewById(R.id.exportCard).setOnClickListener(this);
        // mRedView is set only here, so any showRedView call before initView returns early.
        mRedView = contextView.findViewById(R.id.sameCardRedPoint);
        showRedView();

    }

    private View mRedView;

    /**
     * The dot is visible only when FindSameCardThread reports at least one duplicate; a count of
     * zero hides it completely.
     */
    private void showRedView() {
        if (mRedView == null || mActivity == null) {
            return;
        }
        int sameCount = FindSameCardThread.getSameCount();

        mRedView.setVisibility(sameCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //扫一扫
            case R.id.sao:
                CameraActivity.openOnlyQR(mActivity);
                break;
            // 导出按钮
            case R.id.exportCard:
                // Export needs at least one card; with zero cards a toast is shown instead of the
                // export screen.
                if (ScoreUtil.getNowCardNum() == 0) {
                    ToastUtil.showNormalMessage("请先添加名片");
                } else {
                    CardExportActivity.open(mActivity);
                }
                break;
            // 去重按钮
            case R.id.sameCard:
                MobclickAgent.onEvent(mContext, "HOME_FIND_SAME");
                BaiduStatServiceUtil.onEvent(mContext, "HOME_FIND_SAME");
                // While the duplicate search thread exists and is still searching, a toast is
                // shown instead of the merge screen, so the merge never opens with partial
                // results.
                if (FindSameCardThread.FIND_SAME_CARD_THREAD != null && FindSameCardThread.FIND_SAME_CARD_THREAD.isFind()) {
                    ToastUtil.showNormalMessage("正在计算重复名片，请稍后");
                } else {
                    CombineSameCardNewActivity.open(mActivity, false);
                }
                break;
        }

        // The popup closes after any click, including the two toast cases above.
        close();
    }
}
