/*
 * Shows one advertisement image taken from the fragment's "info" argument, and opens the advert's
 * link in a browser when the image is tapped. onCreateView reads the argument into mBean before it
 * calls initView, because both the image load and the click handler depend on it. Each of them
 * does nothing while mBean is null.
 */
package com.pellezo.card.fragment.advertisement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellezo.card.R;
import com.pellezo.card.model.advertisement.NewAdvertBean;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class AdvertiseDialogFragment extends Fragment implements View.OnClickListener {

    private YNImageView mImageView;
    private NewAdvertBean.ListBean mBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the layout attributes on its root element
        // are not applied.
        View view = inflater.inflate(R.layout.fragment_dialog_advertisement, null);
        mImageView = (YNImageView) view.findViewById(R.id.image);
        mImageView.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the "info" key is missing, mBean stays null; a value of any other type would make
            // this cast fail.
            mBean = (NewAdvertBean.ListBean) bundle.getSerializable("info");
        }
        initView();
        return view;
    }




    private void initView() {
        if (mBean != null) {
            NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();
            networkPhotoTask.url = mBean.getImg();
            // Index 1 of the screen-size array is used as the height and index 0 as the width. The
            // task also carries 10 dp rounded corners and the cache flag set to false.
            networkPhotoTask.height = SystemUtil.getPhoneScreenWH(getActivity())[1];
            networkPhotoTask.width = SystemUtil.getPhoneScreenWH(getActivity())[0];
            networkPhotoTask.roundedCornersSize = SystemUtil.dipTOpx(10);
            networkPhotoTask.isGetImageFromCache = false;
            mImageView.setImageParams(networkPhotoTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            // The browser opens only for a non-empty link that StringUtil.isURL accepts; any other
            // tap does nothing.
            if (mBean != null && !TextUtils.isEmpty(mBean.getLink())) {
                if (StringUtil.isURL(mBean.getLink())) {
                    SystemUtil.startBrowser(getActivity(), mBean.getLink());
                }
            }
            break;
            default:
                break;
        }
    }


}
