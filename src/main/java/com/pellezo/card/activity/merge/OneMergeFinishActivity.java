/*
 * Summary screen shown after a merge run, which reports the counts held in
 * CombineSameCardNewActivity's static fields. Both ways out post a new View on EventBus, so the
 * list screen rescans when it resumes. The back key and the left button also return RESULT_OK, and
 * for request code 100 that makes the list screen finish. The manual-merge button finishes without
 * setting a result, so the list screen stays open.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;

import de.greenrobot.event.EventBus;

public class OneMergeFinishActivity extends YNCommonActivity {
    private TextView mTextView;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_one_merge_finish, R.string.combine_same_card);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLeftButtonClick(View view) {
        Intent intent = new Intent();
        EventBus.getDefault().post(new View(this));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        mTextView = (TextView) findViewById(R.id.text);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The static counts are read when the view is filled, so they must be set before open is
        // called, as startOneMerge does.
        mTextView.setText(String.format(getString(R.string.jw_merge_finish_text), CombineSameCardNewActivity.ONE_MERGE_SIZE , CombineSameCardNewActivity.HAND_MERGE_SIZE));
        setOnClickListenerIds(R.id.shoudong_combine);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shoudong_combine:

                EventBus.getDefault().post(new View(this));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the left button so that it also posts the event and returns
            // OK, and it is reported as handled.
            onLeftButtonClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens this screen for result with request code 100, which
     * CombineSameCardNewActivity.onActivityResult checks for.
     */
    public static void open(Activity context , int size) {
        Intent intent = new Intent(context, OneMergeFinishActivity.class);
        intent.putExtra("size" , size);
        context.startActivityForResult(intent, 100);
    }
}
