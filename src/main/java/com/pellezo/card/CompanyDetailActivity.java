/*
 * Detail screen for a company card, built on CardDetailBaseActivity, whose fields such as card,
 * cardFound, detailEntries, cardImage and the bottom buttons it fills or reads. onCreate inflates
 * one header view with the company name, photo and recognition-status buttons, and makes it the
 * only page of the image pager. loadCardData turns the card's fields into CardEntry rows,
 * splitting the multi-value ones on "@@@". initViews shows the first non-empty company name and
 * the photo. onClick sends edit to CompanyEditDetailActivity and every other id to the base class.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.entity.CardEntry;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardHistory;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.widget.WebImageView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class CompanyDetailActivity extends CardDetailBaseActivity {

	/**
	 * This activity, used as the context for the dao and history calls in onStart.
	 */
	private Context context3;
	private TextView companyNameView;
	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context3 = this;
		
		// Inflated without a parent because it becomes a pager page, which is why the lint check
		// is suppressed on the class.
		headerView = LayoutInflater.from(this).inflate(R.layout.topcompanyview,
				null);
		companyNameView = (TextView) headerView.findViewById(R.id.companyname);
		cardImage = (WebImageView) headerView.findViewById(R.id.photo);

		// 识别状态信息
		recognizeStatusView = headerView.findViewById(R.id.tip_layout);
		statusText = (TextView) headerView.findViewById(R.id.tip);
		statusIcon = (ImageView) headerView.findViewById(R.id.complete_saw_tooth);

		retryButton = (Button) headerView.findViewById(R.id.btn_upload_again);
		// The retry, reshoot and cancel buttons all route to this activity's onClick, which passes
		// them on to the base class.
		retryButton.setOnClickListener(this);

		recognizeFailedButton = (Button) headerView
				.findViewById(R.id.btn_reshoot);
		recognizeFailedButton.setOnClickListener(this);

		actionButton = (Button) headerView.findViewById(R.id.btn_cancel);
		actionButton.setOnClickListener(this);

		imagePager = (ViewPager) findViewById(R.id.vp_card_baseinfo);
		
		// 禁用底部第一个按钮
		bottomFirstButton.setEnabled(false);
		bottomFirstButton.setBackgroundColor(Color.LTGRAY);

		// 显示基本信息区域
		findViewById(R.id.ll_baseinfo).setVisibility(View.VISIBLE);

		// The header is the pager's only page.
		List<View> views = new LinkedList<View>();
		views.add(headerView);
		imagePagerAdapter = new HeaderPagerAdapter(this, views);
		imagePager.setAdapter((android.support.v4.view.PagerAdapter) imagePagerAdapter);

		// The photo loads here when a remote path exists, and again in initViews.
		if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
			cardImage.loadImage(card.getPhotoRemotePath(), ImageOptions.photoOptions);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A card that is missing or deleted closes the screen. Otherwise a new card is marked seen
		// ("1" becomes "0") in the dao, a CardEvent.CARD_CHANGED event is posted, and the visit is
		// recorded on every start.
		if (cardFound && !card.isDeleted()) {
			if ("1".equals(card.getIsnew())) {
				card.setIsnew("0");
				CardDao.updateSync(context3, card.getCardID(),
						AppPreferences.getString("userID", "0"),
						card.getSync() + "", "0");
				EventBus.getDefault().post(new CardEvent(CardEvent.CARD_CHANGED));
			}
			CardHistory.record(context3, card.getUserID(), card.getCardID());
			Logger.log(card.toString());
		} else {
			this.finish();
		}
	}

	@Override
	public final void loadCardData() {

		CardInfo card = this.card;
		// Cleared first so a repeated call does not duplicate rows.
		if (detailEntries != null && !detailEntries.isEmpty())
			detailEntries.clear();
		// 手机
		String[] tempList = card.mobile.split("@@@");
		CardEntry entry;
		// Each "@@@" piece becomes its own row and blank pieces are skipped; e.g. "138@@@ @@@139"
		// yields two rows.
		for (int i = 0; i < tempList.length; i++) {
			if (!TextUtils.isEmpty(tempList[i].trim())) {
				entry = new CardEntry();
				// 字段标题
				entry.label = getString(R.string.lbMobile);
				// 号码内容
				entry.value = tempList[i];

				// Phone, email, company, website and long address rows get kind 1 and an icon;
				// blog, IM, related company, fax, industry and short address rows get no icon, and
				// kind stays at its default except on short addresses.
				entry.kind = 1;
				entry.iconRes = R.drawable.lianxiren_dianhua;
				detailEntries.add(entry);
			}
		}
		// 电话
		if (!TextUtils.isEmpty(card.phoneCompany)) {
			// Company phones are split on "@@@" like mobiles, while the home phone below stays one
			// row under the same phone label.
			String[] tempList4 = card.phoneCompany.split("@@@");
			for (int i = 0; i < tempList4.length; i++) {
				if (!TextUtils.isEmpty(tempList4[i].trim())) {
					entry = new CardEntry();// 电话
					// 字段标题
					entry.label = getString(R.string.lbPhone);
					// 号码内容
					entry.value = tempList4[i];
					entry.kind = 1;
					entry.iconRes = R.drawable.lianxiren_dianhua;
					detailEntries.add(entry);
				}
			}
		}
		if (!TextUtils.isEmpty(card.phoneHome)) {
			entry = new CardEntry();// 住宅电话
			// 字段标题
			entry.label = getString(R.string.lbPhone);
			// 号码内容
			entry.value = card.phoneHome;
			entry.kind = 1;
			entry.iconRes = R.drawable.lianxiren_dianhua;
			detailEntries.add(entry);
		}
		// 电子信箱
		if (!TextUtils.isEmpty(card.email)) {
			String[] tempList2 = card.email.split("@@@");
			for (int i = 0; i < tempList2.length; i++) {
				if (!TextUtils.isEmpty(tempList2[i].trim())) {
					entry = new CardEntry();
					// 字段标题
					entry.label = getString(R.string.lbEmail);
					// 字段内容
					entry.value = tempList2[i];
					entry.kind = 1;
					entry.iconRes = R.drawable.lianxiren_youjian;
					detailEntries.add(entry);
				}
			}
		}
		// Single-value fields such as this one are not split and get no kind or icon.
		if (!TextUtils.isEmpty(card.sinaBlog)) {
			entry = new CardEntry();
			entry.label = getString(R.string.weibo);
			entry.value = card.sinaBlog;
			detailEntries.add(entry);
		}
		if (!TextUtils.isEmpty(card.im)) {
			entry = new CardEntry();
			entry.label = getString(R.string.lbIM);
			entry.value = card.im;
			detailEntries.add(entry);
		}
		// Reuses tempList3 for the company pieces and then for the address pieces.
		String[] tempList3 = card.company.split("@@@");
		for (int i = 0; i < tempList3.length; i++) {
			if (!TextUtils.isEmpty(tempList3[i].trim())) {
				entry = new CardEntry();// 公司
				// 字段标题
				entry.label = getString(R.string.lbCompany);
				// 字段内容
				entry.value = tempList3[i];
				// Company rows get inputType 2 and address rows 8; other rows keep the default.
				entry.inputType = 2;
				entry.kind = 1;
				entry.iconRes = R.drawable.lianxiren_wangzhi;
				detailEntries.add(entry);
			}
		}
		if (!TextUtils.isEmpty(card.relatedCompany)) {
			entry = new CardEntry();// 分支机构
			// 字段标题
			entry.label = getString(R.string.lbRelatedCompany);
			// 字段内容
			entry.value = card.relatedCompany;
			detailEntries.add(entry);
		}
		tempList3 = card.address.split("@@@");
		int length5 = tempList3.length;
		for (int i = 0; i < length5; i++) {
			if (!TextUtils.isEmpty(tempList3[i].trim())) {
				entry = new CardEntry();// 地址
				// 字段标题
				entry.label = getString(R.string.lbAddress);
				// 字段内容
				entry.value = tempList3[i];
				try {
					// Address length is measured in GBK bytes, where a Chinese character takes 2
					// bytes, so "北京市" counts as 6. Only addresses longer than
					// AccountType.MAX_TEXT_BYTES get kind 1 and an icon; the rest get -1. If the
					// encoding throws, kind keeps its default.
					if (entry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
						entry.kind = 1;
						entry.iconRes = R.drawable.lianxiren_dizhi;
					} else {
						entry.kind = -1;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Set whichever branch ran, even if the encoding threw.
				entry.inputType = 8;

				detailEntries.add(entry);
			}
		}
		if (!TextUtils.isEmpty(card.webSite)) {
			entry = new CardEntry();// 网址
			// 字段标题
			entry.label = getString(R.string.lbWebsite);
			// 字段内容
			entry.value = card.webSite;
			entry.kind = 1;
			entry.iconRes = R.drawable.lianxiren_wangzhi;
			detailEntries.add(entry);
		}
		if (!TextUtils.isEmpty(card.fax)) {
			entry = new CardEntry();// 传真
			// 字段标题
			entry.label = getString(R.string.lbFax);
			// 号码内容
			entry.value = card.fax;
			detailEntries.add(entry);
		}
		if (!TextUtils.isEmpty(card.industry)) {
			entry = new CardEntry();// 行业
			// 字段标题
			entry.label = getString(R.string.lbIndustry);
			// 字段内容
			entry.value = card.industry;
			detailEntries.add(entry);
		}
	}

	@Override
	public final void initViews() {
		CardInfo card = this.card;
		// The company name is the first non-empty "@@@" piece; e.g. "@@@Acme" gives "Acme", and an
		// empty field gives "".
		String[] strList = card.company.split("@@@");
		initImagePager(card, headerView);
		String companyName = "";
		if (strList != null) {
			int length = strList.length;
			for (int i = 0; i < length; i++) {
				if (strList[i].length() > 0) {
					companyName = strList[i];
					break;
				}
			}
			titleBarName.setText(companyName);
			companyNameView.setText(companyName);
		}
		// The photo is clickable only with a remote path; otherwise the default avatar shows and
		// the listener is removed.
		cardImage.setOnClickListener(this);
		if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
			cardImage.loadImage(card.getPhotoRemotePath(), ImageOptions.photoOptions);
		} else {
			cardImage.setImageResource(R.drawable.d_touxiang);
			cardImage.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		// Opens the edit screen with the same extras this screen was started with.
		case R.id.btnEdit: {
			Logger.log("R.id.btnEdit clicked");
			Intent modifyDialogIntent = new Intent();
			modifyDialogIntent.setClass(this,
					CompanyEditDetailActivity.class);
			modifyDialogIntent.putExtras(intentExtras);
			startActivity(modifyDialogIntent);
		}
			break;
		default:
			// Every other id, the header buttons included, goes to the base class.
			super.onClick(v);
			break;
		}
	}
}
