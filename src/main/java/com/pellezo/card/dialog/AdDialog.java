/*
 * Shows a pager of advertisement pages as a fragment laid over the activity's content instead of
 * in a separate dialog window. The NewAdvertBean passed as the "info" argument supplies the pages,
 * the close and do-not-show switches and comma-separated parent ids. Each time the view is built,
 * the per-user counter "ad_<id>" goes up by one for every parent id, while the do-not-show button
 * instead sets those counters to the maxShow values. The dots under the pager and the left and
 * right arrows follow the selected page through onPageSelected.
 */
package com.pellezo.card.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellezo.card.R;
import com.pellezo.card.adapter.GuideFragmentPagerAdapter;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.fragment.advertisement.AdvertiseDialogFragment;
import com.pellezo.card.model.advertisement.NewAdvertBean;
import com.pellezo.card.tool.Tool;
import com.yn.framework.system.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdDialog extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**头部图像布局*/
    private RelativeLayout mAdLayout;
    /**点点布局*/
    private LinearLayout mDotLayout;
    /**关闭*/
    private ImageView mClose;
    /**不再提示*/
    private Button mNotPrompt;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ViewPager mViewPager;

    /**
     * One AdvertiseDialogFragment per entry of mUrls.getList(), in the same order; its size bounds
     * the right arrow.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private NewAdvertBean  mUrls;
    /**
     * Set once the close icon is clicked; from then on show() on this instance adds nothing.
     */
    private boolean mIsClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_force_update);
        // Requires an argument bundle holding a NewAdvertBean under "info"; every later step reads
        // mUrls.
        mUrls = (NewAdvertBean) getArguments().getSerializable("info");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_advertisement,null);

        mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        mAdLayout = (RelativeLayout) view.findViewById(R.id.adlayout);
        mClose = (ImageView) view.findViewById(R.id.close);
        mNotPrompt = (Button) view.findViewById(R.id.not_prompt);

        mLeftImage = (ImageView) view.findViewById(R.id.left_image);
        mRightImage = (ImageView) view.findViewById(R.id.right_image);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

        mClose.setOnClickListener(this);
        mNotPrompt.setOnClickListener(this);
        mLeftImage.setOnClickListener(this);
        mRightImage.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(this);
        // The close icon is shown only when getCancel() is "1"; INVISIBLE keeps its space in the
        // layout, unlike the do-not-show button, which is removed with GONE when
        // getNoLongerPrompt() is not "1".
        if (!TextUtils.equals("1", mUrls.getCancel())) {
            mClose.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.equals("1", mUrls.getNoLongerPrompt())) {
            mNotPrompt.setVisibility(View.GONE);
        }

        // addShowCount runs every time the view is created, so a fragment whose view is rebuilt
        // counts another showing.
        initView();
        addDotView();
        addShowCount();
        return view;
    }

    private void initView() {
        // Cleared first because onCreateView can run again for the same instance, which would
        // otherwise append a second set of pages.
        fragmentList.clear();
        for (int i = 0; i < mUrls.getList().size(); i++) {
            AdvertiseDialogFragment fragment = new AdvertiseDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", (Serializable) mUrls.getList().get(i));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // The served support library (r7) has no child fragment manager: the pages go to the
        // activity's, which finds the pager because show() puts this view in the activity's window.
        GuideFragmentPagerAdapter adapter = new GuideFragmentPagerAdapter(getFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
    }

    private void addDotView() {
        // With fewer than two pages the arrows are hidden and no dots are added, so setSelected
        // later finds no children and changes nothing.
        if (mUrls == null || mUrls.getList() == null || mUrls.getList().size() < 2) {
            mLeftImage.setVisibility(View.GONE);
            mRightImage.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mUrls.getList().size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setPadding(SystemUtil.dipTOpx(7),0,SystemUtil.dipTOpx(7),0);
                // The first dot starts checked to match the pager's initial item 0.
                if (i == 0) {
                    imageView.setImageResource(R.drawable.jw_ad_dot_check);
                } else {
                    imageView.setImageResource(R.drawable.jw_ad_dot_uncheck);
                }
                mDotLayout.addView(imageView);
            }
        }
    }

    /**
     * Checks the dot at index select and unchecks all others; with one dot per page the index
     * matches the pager position.
     */
    private void setSelected(int select) {
        if (select < 0 || select > mDotLayout.getChildCount()) {
            return;
        }
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) mDotLayout.getChildAt(i);
            if (i == select) {
                imageView.setImageResource(R.drawable.jw_ad_dot_check);
            } else {
                imageView.setImageResource(R.drawable.jw_ad_dot_uncheck);
            }
        }
    }

    private void setNotPrompt() {
        if (mUrls == null || TextUtils.isEmpty(mUrls.getParentIds())) {
            return;
        }
        // Parent ids and maxShow entries are paired by position. Example: parent ids "3,7" with
        // maxShow "5" store ad_3 = 5 and ad_7 = Integer.MAX_VALUE, since 7 has no entry; a
        // non-numeric entry also gives Integer.MAX_VALUE.
        String[] ids = mUrls.getParentIds().split(",");
        String[] maxShow = mUrls.getMaxShow().split(",");
        for (int i = 0; i < ids.length; i++) {
            if (maxShow == null || maxShow.length <= i || !Tool.isNumeric(maxShow[i])) {
                setShowCount(ids[i], Integer.MAX_VALUE);
            } else {
                setShowCount(ids[i], Integer.parseInt(maxShow[i]));
            }
        }
    }

    private void addShowCount() {
        if (mUrls == null || TextUtils.isEmpty(mUrls.getParentIds())) {
            return;
        }
        String[] ids = mUrls.getParentIds().split(",");
        for (int i = 0; i < ids.length; i++) {
           // A missing counter reads as 0, so the first showing stores 1; a stored 2 becomes 3.
           int count = PreferenceWrapper.get(PreferenceWrapper.getUserId(), "ad_" + ids[i], 0);
            setShowCount(ids[i], ++count);
        }
    }

    /**
     * Keys are "ad_" plus the parent id under the current user id, and commit() runs after each
     * single write.
     */
    private void setShowCount(String parentid, int count) {
        PreferenceWrapper.put(PreferenceWrapper.getUserId(), "ad_" + parentid, count);
        PreferenceWrapper.commit();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!mIsClose) {
            // Added into the activity's android.R.id.content instead of a dialog window;
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of the add being lost if that state is restored.
            setShowsDialog(false);
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Removes the fragment through a transaction, mirroring show(), since there is no dialog
        // window to close.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_prompt:
                setNotPrompt();
                // The counters are written before the fragment is removed.
                dismiss();
                break;
            case R.id.left_image:
                // The arrows move one page at a time and stop at the first and last page.
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.right_image:
                if (mViewPager.getCurrentItem() < fragmentList.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.close:
                mIsClose = true;
                dismiss();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
