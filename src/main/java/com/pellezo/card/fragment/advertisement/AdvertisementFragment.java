/*
 * Shows a full-screen advertisement with a circular countdown, then moves to the next screen when
 * the countdown ends or when the user taps close or the ring. mHandler posts message 0 to itself
 * every 100 ms, raising the progress by 100 each time, against a maximum of MAX_SECOND × 1000.
 * When the bar reaches its maximum, the handler calls performClick on the ring, so the timer and
 * manual taps share one exit path in onClick. That path stops the ticks, picks the login screen or
 * the main tab screen from the stored user id, starts it and finishes the host activity.
 */
package com.pellezo.card.fragment.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.model.advertisement.AdBean;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.pellezo.card.view.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.SystemUtil;

public class AdvertisementFragment extends Fragment implements View.OnClickListener {

    private YNImageView mImageView;
    private ImageView mClose;
    private AdBean mBean;
    /**
     * Countdown length in seconds. Each tick adds 100 against a max of MAX_SECOND × 1000, so the
     * countdown takes MAX_SECOND × 10 ticks; for example, 3 gives 30 ticks of about 100 ms each.
     */
    private static int MAX_SECOND = 3;
    /**
     * Counts ticks, not seconds. Its value is read before it is incremented, so the first tick
     * sets progress 0 and the 30th sets 3000, which equals the max for MAX_SECOND = 3.
     */
    private int mSeconds = 0;
    private RoundProgressBar mRoundProgress;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:

                    mRoundProgress.setProgress(mSeconds++ * 100);
                    // Reaching the max simulates a tap on the ring instead of navigating directly,
                    // so a timeout runs the same onClick branch as the close button.
                    if (mRoundProgress.getProgress() >= mRoundProgress.getMax()) {
                        mRoundProgress.performClick();
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertisement, null);
        mImageView = (YNImageView) view.findViewById(R.id.image);
        mClose = (ImageView) view.findViewById(R.id.close);
        mRoundProgress = (RoundProgressBar) view.findViewById(R.id.roundprogress);
        getBean();
        initView();
        mRoundProgress.setMax(MAX_SECOND * 1000);
        mRoundProgress.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        // The first tick is sent with no delay, so an empty ring shows at once.
        mHandler.sendEmptyMessage(0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops the pending tick so the handler stops updating and clicking views once the
            // fragment is destroyed.
            mHandler.removeMessages(0);
        }
    }

    private void getBean() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBean = (AdBean) bundle.getSerializable("info");
        }
    }

    private void initView() {
        if (mBean != null) {
            NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();
            networkPhotoTask.url = mBean.getAdvPic();
            networkPhotoTask.height = SystemUtil.getPhoneScreenWH(getActivity())[1];
            networkPhotoTask.width = SystemUtil.getPhoneScreenWH(getActivity())[0];
            networkPhotoTask.isGetImageFromCache = false;
            mImageView.setImageParams(networkPhotoTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                if (mBean != null) {
                    if (!TextUtils.isEmpty(mBean.getAdvPicLink())) {
                        // Any non-empty advert link is handed to the browser.
                        SystemUtil.startBrowser(getActivity(), mBean.getAdvPicLink());
                    }
                }
                break;
            case R.id.close:
            case R.id.roundprogress:
                // The pending tick is removed first, so a countdown that is still running cannot
                // reach performClick and launch a second screen after a manual close.
                mHandler.removeMessages(0);
                Intent intent = new Intent();
                // A stored user id of "0" sends the user to the login screen with the two extras
                // below. Any other id goes to the main tab screen and records a login-success
                // event with both analytics services.
                if (TextUtils.equals("0", UserSharePreferences.getId())) {
                    //启动登陆
                    intent.setClass(getActivity(), LoginActivity.class);
                    intent.putExtra("from_transitional", false);
                    intent.putExtra("isClose", true);
                } else {
                    intent.setClass(getActivity(), NavigatTabActivity.class);
                    MobclickAgent.onEvent(getActivity(), UmengKey.LOGIN_SUCCESS);
                    BaiduStatServiceUtil.onEvent(getActivity(), BaiduKey.LOGIN_SUCCESS);
                }
                // The host activity is finished right after the launch, so the advertisement is
                // not left on the back stack.
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }


}
