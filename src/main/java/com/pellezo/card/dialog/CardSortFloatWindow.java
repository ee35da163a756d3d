/*
 * Shows a popup of three radio buttons for choosing the card list sort order. The saved choice is
 * read per user from "MAIN_LIST_SORT_TYPE" as 1 (name), 2 (time) or 3 (company), and the matching
 * button is checked. Listeners are attached afterwards. A newly checked button reports its number
 * to the OnCheckListener, logs an analytics event and closes the popup.
 */
package com.pellezo.card.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.FloatWindow;

public class CardSortFloatWindow extends FloatWindow implements CompoundButton.OnCheckedChangeListener {
    /**
     * The array order maps the stored sort type to its button, at index type minus one.
     */
    private int[] mClickId = new int[]{R.id.rb_name, R.id.rb_time, R.id.rb_company};
    private OnCheckListener mListener;

    public CardSortFloatWindow(Context context) {
        super(R.layout.float_card_sort, context);
    }

    public void setCheckListener(OnCheckListener listener) {
        mListener = listener;
    }

    @Override
    protected void initView(View contextView) {
        super.initView(contextView);
        // Turns the stored 1-based value into an array index, for example 3 becomes 2, which is
        // rb_company. When nothing is stored the default of 1 gives index 0, which is rb_name.
        int sortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1) - 1;
        // Stored values outside 1 to 3, such as 0 or 4, leave every button unchecked instead of
        // failing on the array index.
        if (sortType >= 0 && sortType <= 2) {
            ((RadioButton) contextView.findViewById(mClickId[sortType])).setChecked(true);
        }
        // The listeners are attached only after the saved button is checked, so restoring it does
        // not call onCheck or close the popup.
        for (int anIdGroup : mClickId) {
            RadioButton radioButton = (RadioButton) contextView.findViewById(anIdGroup);
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The uncheck callback from the previously selected button is ignored. If no listener was
        // set, nothing happens and the popup stays open.
        if (isChecked && mListener != null) {
            switch (buttonView.getId()) {
                case R.id.rb_name:
                    mListener.onCheck(1);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_NAME");
                    BaiduStatServiceUtil.onEvent(mContext, "CARD_SORT_NAME");
                    break;
                case R.id.rb_time:
                    mListener.onCheck(2);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_TIME");
                    BaiduStatServiceUtil.onEvent(mContext, "CARD_SORT_TIME");

                    break;
                case R.id.rb_company:
                    mListener.onCheck(3);
                    MobclickAgent.onEvent(mContext, "CARD_SORT_COMPANY");
                    BaiduStatServiceUtil.onEvent(mContext, "CARD_SORT_COMPANY");
                    break;
            }
            close();
        }
    }

    public interface OnCheckListener {
        void onCheck(int sortType);
    }
}
