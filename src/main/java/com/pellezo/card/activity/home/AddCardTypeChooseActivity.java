/*
 * Shows a list of ways to add a card, with one choice per child of the layout container.
 * setViewData tags each child with its index and registers it for clicks, so it must run after
 * initView has found the container. onClick maps that index to the screen to open, logs analytics
 * events for the album and contact imports, and then closes this page.
 */
package com.pellezo.card.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.ContactAddImportCardActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;

/**
 * 选择添加名片方式的页面，每个子视图的tag为其序号，点击后打开对应页面并关闭本页面
 */
public class AddCardTypeChooseActivity extends YNCommonActivity {
    /**
     * Container whose children are the choice buttons; it is set in initView and read in
     * setViewData.
     */
    private ViewGroup mLayoutView;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_add_card_type_choose, R.string.jw_add_new_card);
    }

    @Override
    protected void initView() {
        super.initView();
        mLayoutView = (ViewGroup) findViewById(R.id.layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Each tag equals the child's position, so reordering the children in the layout changes
        // which screen each opens. A sixth child would get tag 5, match no case, and only close
        // the page.
        for (int i = 0; i < mLayoutView.getChildCount(); i++) {
            View view = mLayoutView.getChildAt(i);
            setOnClickListenerViews(view);
            view.setTag(i);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on views without an Integer tag, such as those the superclass handles, return
        // here and leave the page open.
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
            return;
        }

        // Cases follow child order: 0 opens the camera, 1 a blank card editor, 2 album import,
        // 3 contact import, 4 email identification.
        switch ((Integer) v.getTag()) {
            case 0:
                CameraActivity.open(this);
                break;

            case 1:
                EditCardActivity.openNew(this, "");
                break;

            case 2:
                PicChooseActivity.open(this, 4);
                // Album import logs three events: two through MobclickAgent and one through
                // BaiduStatServiceUtil.
                MobclickAgent.onEvent(getContext(), UmengKey.PHOTO_ALBUM_IMPORT);
                BaiduStatServiceUtil.onEvent(getContext(), BaiduKey.PHOTO_ALBUM_IMPORT);
                MobclickAgent.onEvent(getContext(), "ImportAlbumBegin");
                break;
            case 3:
                boolean contactUploaded = PreferenceWrapper.get(UserSharePreferences.getId(), "contact_uploaded", false);
                if (contactUploaded) {
                    ContactAddImportCardActivity.startFromMainImport(this);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    ContactAddImportCardActivity.startFromMainImport(this);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                MobclickAgent.onEvent(getContext(), UmengKey.THE_ADDRESS_BOOK_IMPORT);
                BaiduStatServiceUtil.onEvent(getContext(), BaiduKey.THE_ADDRESS_BOOK_IMPORT);
                MobclickAgent.onEvent(getContext(), "ImportContactBegin");
                break;
            case 4:
                IdentifyEmailActivity.open(this);
                break;
        }
        // Runs for every Integer-tagged click, including tags with no case, so the chooser closes
        // after any choice and Back does not return to it.
        finish();
    }

    /**
     * Starts the chooser from the given activity with no extras.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AddCardTypeChooseActivity.class));
    }

}
