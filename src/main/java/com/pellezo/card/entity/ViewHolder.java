/*
 * Bundles the views of one card row so they are looked up once and reused. It holds only public
 * references and does no work itself. Any field that a given row layout does not assign stays
 * null.
 */
package com.pellezo.card.entity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.review.YNImageView;

/** The views of one card row (card holder list, duplicate-card groups, my card head). */
public class ViewHolder {
    public LinearLayout holderLayout;
    public LinearLayout layoutTop;
    public View line;
    public View myBackground;
    /**
     * Image views come in three types, WebImageView, YNImageView and ImageViewNetwork, so code
     * that fills a row must use the type each field declares.
     */
    public WebImageView userImage;
    public ImageView userImageMengceng;
    public YNImageView userImageS;
    public TextView userImageTv;
    public TextView userName;
    public TextView userPosition;
    public TextView userCompany;
    public View hsanews;
    public ImageView status;
    public CheckBox checkbox;
    public WebImageView backImageView;
    public ImageViewNetwork fontImageView;
    public TextView headNameTextView;
    public TextView name;
    public TextView num;
    public TextView allMobile;
    public TextView allEmail;
    public Button completeInfoBtn;
    public Button revView;
}
