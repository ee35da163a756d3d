// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.ContextManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The base screen. {@code onCreate(bundle, layout, title[, rightText])} lays out a top bar (back
 * button, title, optional right button) above the layout, then calls, in order,
 * {@link #initIntentSave}, {@link #initTopBarView}, {@link #initData}, {@link #initView},
 * {@link #setViewData}, and starts the background run when {@link #isDoBackgroundRun()}:
 * {@link #doBackground} on a worker thread, its result to {@link #handlerMessage} on the main
 * thread ({@link #publishProgress} reaches {@link #progress} there). Every later resume calls
 * {@link #notRunStartResume()}. Back and the bar's back button call {@link #onLeftButtonClick}.
 */
public class YNCommonActivity extends FragmentActivity implements View.OnClickListener {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "yn-worker");
            t.setDaemon(true);
            return t;
        }
    });

    protected TopBarView mBarView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;
    private boolean mResumedOnce;
    private boolean mResumed;
    private boolean mDestroyed;

    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        create(savedInstanceState, layoutId, 0, 0);
    }

    protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId) {
        create(savedInstanceState, layoutId, titleId, 0);
    }

    protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId, int rightTextId) {
        create(savedInstanceState, layoutId, titleId, rightTextId);
    }

    private void create(Bundle savedInstanceState, int layoutId, int titleId, int rightTextId) {
        super.onCreate(savedInstanceState);
        ContextManager.init(this);
        View content = LayoutInflater.from(this).inflate(layoutId, null);
        if (titleId == 0) {
            setContentView(content);
        } else {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            mBarView = new TopBarView(this);
            mBarView.setTitle(getString(titleId));
            if (rightTextId != 0) {
                mBarView.setRightTextResource(rightTextId);
            }
            root.addView(mBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        }
        onBaseCreate();
        initIntentSave(savedInstanceState);
        initTopBarView();
        initData();
        initView();
        setViewData();
        if (isDoBackgroundRun()) {
            startThreadRun();
        }
    }

    /** Framework hook run once the layout is set, before the subclass's set-up. */
    void onBaseCreate() {
    }

    /** Restores the intent's extras saved with the instance state. */
    protected void initIntentSave(Bundle saveBundle) {
        if (saveBundle != null && saveBundle.getBundle("yn_intent_extras") != null) {
            getIntent().replaceExtras(saveBundle.getBundle("yn_intent_extras"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
            outState.putBundle("yn_intent_extras", getIntent().getExtras());
        }
    }

    protected void initTopBarView() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setViewData() {
    }

    public Context getContext() {
        return this;
    }

    public String getIntentString(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /** The int extra, -1 when absent. */
    public int getIntentInt(String key) {
        return getIntent().getIntExtra(key, -1);
    }

    /** The id this screen was opened for (extra "id"). */
    public String getKeyIdString() {
        return getIntentString("id");
    }

    public void setOnClickListenerIds(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListenerViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBarView != null) {
            if (v == mBarView.mLeftView) {
                onLeftButtonClick(v);
            } else if (v == mBarView.mRightView) {
                onRightButtonClick(v);
            }
        }
    }

    /** The bar's back button and the back key: leaves the screen. */
    public void onLeftButtonClick(View view) {
        finish();
    }

    public void onRightButtonClick(View view) {
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick(null);
    }

    // ---- reminder box

    public void showRemindBox(String[] buttons, String message, String title) {
        showRemindBox(buttons, message, title, 0);
    }

    /**
     * A dialog with the buttons; the first of two calls {@link #onRemindBoxLeftButtonClick}, the
     * other (or a single one) {@link #onRemindBoxRightButtonClick}, with the type given here.
     */
    public void showRemindBox(final String[] buttons, String message, String title, final int type) {
        RemindAlertDialog dialog = new RemindAlertDialog(this, buttons, title, message, new RemindAlertDialog.OnClickListener() {
            @Override
            public void onRemindItemClick(int index, int t) {
                if (index == 1 && buttons.length > 1) {
                    onRemindBoxLeftButtonClick(type);
                } else {
                    onRemindBoxRightButtonClick(type);
                }
            }
        });
        dialog.setType(type);
        dialog.show();
    }

    protected void onRemindBoxLeftButtonClick(int type) {
    }

    protected void onRemindBoxRightButtonClick(int type) {
    }

    // ---- progress dialog

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return YNCommonActivity.this.onKey(dialog, keyCode, event.getAction(), event);
                }
            });
        }
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** A key on the progress dialog; action is the KeyEvent's action (1 = key up). */
    public boolean onKey(DialogInterface dialog, int keyCode, int action, KeyEvent event) {
        return false;
    }

    /** Shown when a load found nothing; the screen's own layout carries the empty view. */
    public void showLoadDataNullView() {
    }

    // ---- background run

    /** Whether the background run starts with the screen; off unless the screen turns it on. */
    protected boolean isDoBackgroundRun() {
        return false;
    }

    public void startThreadRun(final Object... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doBackground(params);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed) {
                            handlerMessage(result);
                        }
                    }
                });
            }
        });
    }

    protected Object doBackground(Object... params) {
        return null;
    }

    protected void handlerMessage(Object obj) {
    }

    /** From the background run: hands the values to {@link #progress} on the main thread. */
    public void publishProgress(final Object... params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    progress(params);
                }
            }
        });
    }

    protected void progress(Object... params) {
    }

    /** Whether this screen is the one in front (resumed). */
    public boolean isTopActivity() {
        return mResumed;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mResumedOnce) {
            notRunStartResume();
        }
        mResumedOnce = true;
    }

    /** Every resume after the first. */
    protected void notRunStartResume() {
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        closeProgressDialog();
        super.onDestroy();
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The top bar: a back button on the left, the title in the middle and an optional text button
     * on the right. Clicks go to the activity's {@link #onClick}.
     */
    public class TopBarView extends RelativeLayout {
        final TextView mLeftView;
        final TextView mTitleView;
        final TextView mRightView;

        TopBarView(Context context) {
            super(context);
            setBackgroundColor(0xfff7f7f7);
            mLeftView = text(context, "返回");
            mLeftView.setOnClickListener(YNCommonActivity.this);
            LayoutParams left = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            left.addRule(ALIGN_PARENT_LEFT);
            addView(mLeftView, left);
            mTitleView = text(context, "");
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            LayoutParams title = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            title.addRule(CENTER_IN_PARENT);
            addView(mTitleView, title);
            mRightView = text(context, "");
            mRightView.setOnClickListener(YNCommonActivity.this);
            mRightView.setVisibility(INVISIBLE);
            LayoutParams right = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            right.addRule(ALIGN_PARENT_RIGHT);
            addView(mRightView, right);
        }

        private TextView text(Context context, String text) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            view.setPadding(dp(12), 0, dp(12), 0);
            return view;
        }

        public void setTitle(String title) {
            mTitleView.setText(title);
        }

        public void closeLeftView() {
            mLeftView.setVisibility(GONE);
        }

        public View getRightView() {
            return mRightView;
        }

        public TextView getRightTextView() {
            return mRightView;
        }

        public void setRightTextResource(int resId) {
            setRightTextView(getResources().getString(resId));
        }

        public void setRightTextView(String text) {
            mRightView.setText(text);
            if (!TextUtils.isEmpty(text)) {
                mRightView.setVisibility(VISIBLE);
            }
        }
    }
}
