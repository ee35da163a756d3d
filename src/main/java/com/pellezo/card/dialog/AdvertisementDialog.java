/*
 * Shows the same advertisement pager as a real dialog window instead of a fragment in the
 * activity's content. The constructor receives the NewAdvertBean and the FragmentManager that
 * hosts the page fragments; onCreate builds the views, counts one more showing per parent id under
 * "ad_<id>" and makes the dialog not cancelable. Page fragments are added to that manager without
 * a container, and the adapter moves their views into the pager. The close and do-not-show buttons
 * dismiss the dialog, the latter after writing the maxShow values into the counters.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

/**
 * 安卓系统广告弹窗处理方法
 */

public class AdvertisementDialog extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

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

    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Hosts every page fragment; fragments stay added here after their views leave the pager.
     */
    private FragmentManager mFragmentManager;

    /**
     * Must be non-null with a non-null list before onCreate, which reads it without checks.
     */
    private NewAdvertBean  mUrls;

    public AdvertisementDialog(@NonNull Context context, NewAdvertBean urls, FragmentManager manager) {
        super(context, R.style.dialog_force_update);
        mUrls = urls;
        mFragmentManager = manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as AdDialog, so the same view ids are looked up.
        setContentView(R.layout.dialog_advertisement);

        mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        mAdLayout = (RelativeLayout) findViewById(R.id.adlayout);
        mClose = (ImageView) findViewById(R.id.close);
        mNotPrompt = (Button) findViewById(R.id.not_prompt);

        mLeftImage = (ImageView) findViewById(R.id.left_image);
        mRightImage = (ImageView) findViewById(R.id.right_image);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mClose.setOnClickListener(this);
        mNotPrompt.setOnClickListener(this);
        mLeftImage.setOnClickListener(this);
        mRightImage.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(this);
        // The close icon stays in place but invisible unless getCancel() is "1"; the do-not-show
        // button is removed with GONE unless getNoLongerPrompt() is "1".
        if (!TextUtils.equals("1", mUrls.getCancel())) {
            mClose.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.equals("1", mUrls.getNoLongerPrompt())) {
            mNotPrompt.setVisibility(View.GONE);
        }

        initView();
        addDotView();
        // Each onCreate counts one showing per parent id: a missing counter becomes 1, a stored 4
        // becomes 5.
        addShowCount();
        //点击外面不可以取消
        setCancelable(false);
    }


    private void initView() {
        // One fragment per list entry, in list order, each given its entry under "info".
        for (int i = 0; i < mUrls.getList().size(); i++) {
            AdvertiseDialogFragment fragment = new AdvertiseDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", (Serializable) mUrls.getList().get(i));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        GuideFragmentPagerAdapter adapter = new GuideFragmentPagerAdapter(mFragmentManager, fragmentList) {
            // The activity's manager cannot find the pager in this dialog's window, so each page is
            // added without a container and its view is put into the pager here.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = getItem(position);
                if (!fragment.isAdded()) {
                    mFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
                    // Executing the add at once runs the fragment's view creation now; without it
                    // getView() would still be null when the view is added to the pager below.
                    mFragmentManager.executePendingTransactions();
                }
                // A page whose fragment is already added reuses its existing view, because
                // destroyItem only took that view out of the pager.
                container.addView(fragment.getView());
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view leaves the pager; the fragment stays added to mFragmentManager so
                // instantiateItem can put the same view back.
                container.removeView(((Fragment) object).getView());
            }
        };
        mViewPager.setAdapter(adapter);
    }

    private void addDotView() {
        // Fewer than two pages: the arrows are hidden and no dots are added, so later setSelected
        // calls change nothing.
        if (mUrls == null || mUrls.getList() == null || mUrls.getList().size() < 2) {
            mLeftImage.setVisibility(View.GONE);
            mRightImage.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mUrls.getList().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(SystemUtil.dipTOpx(7),0,SystemUtil.dipTOpx(7),0);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.jw_ad_dot_check);
                } else {
                    imageView.setImageResource(R.drawable.jw_ad_dot_uncheck);
                }
                mDotLayout.addView(imageView);
            }
        }
    }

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
        String[] ids = mUrls.getParentIds().split(",");
        // Entry i of maxShow belongs to parent id i. Example: ids "3,7" with maxShow "5,x" store
        // ad_3 = 5 and ad_7 = Integer.MAX_VALUE, because "x" is not numeric.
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
            int count = PreferenceWrapper.get(PreferenceWrapper.getUserId(), "ad_" + ids[i], 0);
            setShowCount(ids[i], ++count);
        }
    }

    /**
     * Same keys as AdDialog, "ad_" plus the parent id under the current user id, so both dialogs
     * read and write the same counters.
     */
    private void setShowCount(String parentid, int count) {
        PreferenceWrapper.put(PreferenceWrapper.getUserId(), "ad_" + parentid, count);
        PreferenceWrapper.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_prompt:
                // The counters are written before the dialog closes.
                setNotPrompt();
                dismiss();
                break;
            case R.id.left_image:
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.right_image:
                // The arrows move one page at a time, staying between index 0 and the last
                // fragment.
                if (mViewPager.getCurrentItem() < fragmentList.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.close:
                // Dismisses this Dialog; unlike AdDialog, no flag stops the same instance from
                // being shown again.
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
