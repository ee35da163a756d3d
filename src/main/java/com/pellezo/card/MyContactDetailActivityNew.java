/*
 * Shows the signed-in user's own card: a swipeable header with photo, name, title and company plus
 * a "more" page with the paper card image, above a bottom panel that lists contact and detail
 * rows. onCreate binds the views and sizes the panel, then each onResume calls refreshCardInfo,
 * which reloads the card, fills the header and paper image and rebuilds the shared contactItems
 * list through populateContactItems before a new CardDetailAdapter wraps that list. Flings on the
 * gesture layer, and taps on a few icons, call toggleDrawer, which starts the panel and header
 * animations and then flips the expanded flag. That flag decides which pages the header holds and
 * whether the top button edits the card or opens the share menu. The nested listener and handler
 * classes keep a reference to the activity and read or write its fields directly.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellezo.card.adapter.CardDetailAdapter;
import com.pellezo.card.adapter.EntryClickListener;
import com.pellezo.card.app.ActivityPresenter;
import com.pellezo.card.app.AppListener;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.entity.CardEntry;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.QrCodeManager;
import com.pellezo.card.tool.StringUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.CircleImageView;
import com.pellezo.card.view.FeedShareMenu;
import com.pellezo.card.view.ShareOptionListener;
import com.pellezo.card.wechat.WeChatHelper;
import com.pellezo.card.widget.WebImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the gesture, click, touch, list-entry and share-option listener, so all
 * of that input ends up in the methods below.
 */
@SuppressLint("InflateParams")
public class MyContactDetailActivityNew extends PictureActivity implements
GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, EntryClickListener,
ShareOptionListener {

	/**
	 * Holds the most recently created instance; assigned in onCreate.
	 */
	public static MyContactDetailActivityNew instance;

	// 上半部分
	private ViewPager viewPager;
	/**
	 * onTouch hands every event from the gesture layer to this area first, so the views under that
	 * layer still get touches.
	 */
	private RelativeLayout workArea;
	/**
	 * Both pager views are inflated once in onCreate; setupPager reuses them each time it builds a
	 * new adapter.
	 */
	private View pager1View;
	private View pager2View;
	private LinearLayout textsLayout;
	private ImageView drawerIcon;
	private ImageView nearIcon;
	private ImageView settingIcon;
	private ImageView accountIcon;
	/**
	 * Scaled to 0.6 while the bottom panel is pulled up and back to full size when it drops.
	 */
	private CircleImageView photoImage;
	private LinearLayout tabIconsLayout;

	/**
	 * Clicking it opens the photo viewer whether or not the panel is up, unlike photoImage.
	 */
	private ImageView photoLayer;
	private TextView nameText;
	private TextView titleText;
	private TextView companyText;
	private ImageView topBackIcon;
	/**
	 * Package-private so the animation listeners can swap its drawable between the edit and send
	 * icons.
	 */
	ImageView topEditIcon;
	/**
	 * Page-indicator dots; fades in when the panel is pulled up and fades out when it drops.
	 */
	private LinearLayout pointLayout;
	ImageView point1;
	ImageView point2;

	// 下半部分
	RelativeLayout bottomLayout;
	private ListView listView;
	private LinearLayout noMessageLayout;
	private TextView noMsgTop;
	private Button noMsgButton;
	private LinearLayout gestureLayout;

	/**
	 * Exactly one of paperImage and tipText is visible after refreshCardInfo: the image when some
	 * card picture was loaded, otherwise the tip that starts a capture.
	 */
	private WebImageView paperImage;
	private TextView tipText;

	/**
	 * Used to turn dp values into pixels, e.g. 45dp becomes 135 px at density 3.
	 */
	private float density; // 屏幕的密度
	/**
	 * Read from the same "userID" preference as currentUserId; this copy keys the Weibo
	 * preferences, the photo tasks and the share menu.
	 */
	String userId;
	private int screenHeight; // 屏幕的高度
	private int screenWidth;  // 屏幕的宽度
	/**
	 * Flipped only in toggleDrawer and only after the animations have been started, so the
	 * animation methods see the old value while their end listeners see the new one.
	 */
	private boolean expanded = false; // 底部面板是否拉起
	/**
	 * Recomputed by refreshCardInfo through CardDao.isCardExist; when false, most taps lead to the
	 * card editor instead.
	 */
	private boolean cardExists; // 名片是否存在
	/**
	 * True when a local photo, a remote photo other than "-1" or a queued photo task URL exists;
	 * it gates opening the photo viewer.
	 */
	private boolean hasPhoto; // 是否有照片
	/**
	 * Both flags are reset at the start of populateContactItems and decide whether the "no detail"
	 * and "no contact" placeholder rows are added.
	 */
	private boolean hasDetail;
	private boolean hasMobile;
	/**
	 * The paper image path that was displayed; the paper click passes it on to the card before
	 * opening the full image.
	 */
	private String imagePath = "";
	RelativeLayout.LayoutParams layoutParams; // 上半部分的布局参数
	/**
	 * Created once in onCreate and refilled in place, so any adapter built over it sees a rebuild
	 * after notifyDataSetChanged.
	 */
	ArrayList<CardEntry> contactItems; // 名片详情列表的数据
	CardDetailAdapter adapter; // listview的adapter
	/**
	 * The last tapped row; the Weibo result handlers write the new nickname into it.
	 */
	CardEntry selectedItem;
	private FeedShareMenu shareMenu;
	/**
	 * Replaced in onCreate by the stored card and again in refreshCardInfo by
	 * JwApplication.getMyCard.
	 */
	CardInfo card = new CardInfo();
	/**
	 * Attached in onCreate and detached in onDestroy; its messages trigger refreshCardInfo.
	 */
	private ActivityPresenter<AppListener> presenter;
	PopupWindow popupWindow;
	/**
	 * The login name; rows whose value equals it, or equals it with "+86" in front, are treated as
	 * the login mobile or email.
	 */
	private String username;
	String currentUserId;
	/**
	 * Account type from JwApplication; decides which login row gets actionFlag 1.
	 */
	private int userType;
	Context context;

	/**
	 * Gets events that onTouch forwards; the activity is the listener, so flings arrive in
	 * onFling.
	 */
	GestureDetector gestureDetector = new GestureDetector(context,
			MyContactDetailActivityNew.this);
	/**
	 * Taken from the "url" field of the stored Weibo JSON; onItemClick cuts the Weibo user id from
	 * its last path segment.
	 */
	private String weiboUrl = null;

	/**
	 * 为名片详情列表(listview)填充数据
	 */
	final void populateContactItems() {
		// Rebuilds contactItems from the card as label/data rows: a contact section header, then
		// mobiles, company phones, home phone and emails, then a detail header, then position,
		// company, related company, department, address, industry, Weibo, blog, IM, school,
		// birthday, website and fax. Multi-valued fields hold values joined by "@@@"; "a@@@b"
		// splits into two rows, and an empty field splits into [""] which the emptiness check
		// skips. contactItems must already exist, which onCreate ensures. A row with a label and
		// no data serves as a section header or placeholder.
		CardInfo card2 = card;

		// Only a non-empty list needs clearing; the list is refilled in place so the adapter keeps
		// the same instance.
		if (contactItems == null || contactItems.isEmpty())
			;
		else
			contactItems.clear();

		// Reset so a rebuild does not inherit placeholder decisions from the previous card.
		hasMobile = false;
		hasDetail = false;
		CardEntry entry = new CardEntry(); // 创建数据条目
		entry.label = getString(R.string.contact_info);
		contactItems.add(entry);

		// 添加手机信息
		String[] mobileArray = card2.mobile.split("@@@");
		// Each non-empty mobile becomes a row; the login mobile gets actionFlag 1 only for mobile
		// or Sina-mobile accounts, every other mobile gets -1.
		for (int k = 0; k < mobileArray.length; k++) {
			if (!TextUtils.isEmpty(mobileArray[k])) {
				CardEntry entry2 = new CardEntry(); // 创建数据条目
				// Re-read for each mobile so the comparison uses the stored login name.
				username = AppPreferences.getString("username", "");
				entry2.label = getString(R.string.lbMobile);
				entry2.category = getString(R.string.contact_info);
				entry2.data = mobileArray[k];
				// With username "13800000000" both "13800000000" and "+8613800000000" count as the
				// login mobile.
				if (entry2.data.equals(username) || entry2.data.equals("+86" + username)) {
					if (userType == AccountType.MOBILE || userType == AccountType.SINA_MOBILE)
						entry2.actionFlag = 1;
					else
						entry2.actionFlag = -1;
				} else {
					entry2.actionFlag = -1;
				}
				contactItems.add(entry2); // 将新增的手机号码加入列表中
				// Any contact row, mobile, phone or email alike, sets this flag, so the "no
				// contact info" row appears only when all of them are missing.
				if (!hasMobile)
					hasMobile = true;
			}
		}

		// Company phones are trimmed only for the test; a value that is just "+86" is skipped and
		// the untrimmed value is what gets stored.
		if (!TextUtils.isEmpty(card2.phoneCompany)) {
			// 增加电话数据项
			String phoneHomeArray[] = card2.phoneCompany.split("@@@");
			for (int i = 0; i < phoneHomeArray.length; i++) {
				String phone = phoneHomeArray[i].trim();
				if (!TextUtils.isEmpty(phone) && !phone.equals("+86")) {
					CardEntry entry2 = new CardEntry();
					entry2.label = getString(R.string.lbPhone);
					entry2.category = getString(R.string.contact_info);
					entry2.data = phoneHomeArray[i];
					entry2.actionFlag = -1;
					contactItems.add(entry2);
					if (!hasMobile)
						hasMobile = true;
				}
			}
		}

		// The home phone is a single value and is not split on "@@@".
		if (!TextUtils.isEmpty(card2.phoneHome)) {
			// 增加固定电话数据项
			CardEntry entry2 = new CardEntry();
			entry2.label = getString(R.string.lbPhone);
			entry2.category = getString(R.string.contact_info);
			entry2.data = card2.phoneHome;
			entry2.actionFlag = -1;
			contactItems.add(entry2);
			if (!hasMobile)
				hasMobile = true;
		}

		// 添加邮箱信息

		if (!TextUtils.isEmpty(card2.email)) {
			// Emails follow the mobile rule without the "+86" variant: the login email gets
			// actionFlag 1 only for email or Sina-email accounts.
			String[] emailArray = card2.email.split("@@@");
			for (int i = 0; i < emailArray.length; i++) {
				String email = emailArray[i].trim();
				if (!TextUtils.isEmpty(email)) {
					CardEntry entry3 = new CardEntry();
					entry3.label = getString(R.string.lbEmail);
					entry3.category = getString(R.string.contact_info);
					entry3.data = emailArray[i];
					entry3.actionFlag = -1;
					if (entry3.data.equals(username)) {
						if (userType == AccountType.EMAIL || userType == AccountType.SINA_EMAIL)
							entry3.actionFlag = 1;
					}
					contactItems.add(entry3);
					if (!hasMobile)
						hasMobile = true;
				}
			}
		}
		// No mobile, phone or email row was added, so a label-only placeholder follows the contact
		// header.
		if (!hasMobile) {
			CardEntry entry2 = new CardEntry();
			entry2.label = getString(R.string.no_contact_info);
			contactItems.add(entry2);
		}

		// Detail section header; everything below is counted by hasDetail.
		CardEntry entry2 = new CardEntry();
		entry2.label = getString(R.string.detail_info);
		contactItems.add(entry2);
		// 添加职位数据项 position
		String positoinArray[] = card2.position.split("@@@");
		// Position rows carry propertyId 1, company 2, department 3, address 8 and Weibo 14.
		for (int i = 0; i < positoinArray.length; i++) {
			if (!TextUtils.isEmpty(positoinArray[i].trim())) {
				CardEntry entry3 = new CardEntry();
				entry3.label = getString(R.string.lbTitle);
				entry3.data = positoinArray[i];
				entry3.actionFlag = -1;
				entry3.propertyId = 1;
				contactItems.add(entry3);
				if (!hasDetail)
					hasDetail = true;
			}
		}

		// 添加公司数据项
		String companyArray[] = card2.company.split("@@@");
		for (int i = 0; i < companyArray.length; i++) {
			if (!TextUtils.isEmpty(companyArray[i].trim())) {
				CardEntry entry3 = new CardEntry();
				entry3.label = getString(R.string.lbCompany);
				entry3.data = companyArray[i];
				entry3.actionFlag = -1;
				entry3.propertyId = 2;
				contactItems.add(entry3);
				if (!hasDetail)
					hasDetail = true;
			}
		}

		// 添加相关公司数据项
		if (!TextUtils.isEmpty(card2.relatedCompany)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbRelatedCompany);
			entry3.data = card2.relatedCompany;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 添加部门数据项
		if (!TextUtils.isEmpty(card2.dep)) {
			// Each department piece becomes a row with propertyId 3.
			String depArray[] = card2.dep.split("@@@");
			for (int i = 0; i < depArray.length; i++) {
				CardEntry entry3 = new CardEntry();
				entry3.label = getString(R.string.lbDep);
				entry3.data = depArray[i];
				entry3.propertyId = 3;
				entry3.actionFlag = -1;
				contactItems.add(entry3);
				if (!hasDetail)
					hasDetail = true;
			}
		}
		// 添加联系地址数据项
		String addressArray[] = card2.address.split("@@@");
		// Address pieces are checked after trimming but stored untrimmed, like position and
		// company.
		for (int i = 0; i < addressArray.length; i++) {
			if (!TextUtils.isEmpty(addressArray[i].trim())) {
				CardEntry entry3 = new CardEntry();
				entry3.label = getString(R.string.lbAddress);
				entry3.data = addressArray[i];
				entry3.actionFlag = -1;
				entry3.propertyId = 8;
				contactItems.add(entry3);
				if (!hasDetail)
					hasDetail = true;
			}
		} // 增加行业信息
		if (!TextUtils.isEmpty(card2.industry)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbIndustry);
			entry3.data = card2.industry;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加微博信息
		boolean isEmpty = "{}".equals(card2.sns) || "[]".equals(card2.sns)
				|| "".equals(card2.sns) || "null".equals(card2.sns);
		// Sns counts as empty when it is "{}", "[]", "" or "null"; for Sina accounts the server is
		// then asked for it, and the handler stores the reply and rebuilds this list later.
		if (isEmpty) {
			int accountType = JwApplication.getInstance().getAccountType();
			if (accountType == AccountType.SINA_MOBILE || accountType == AccountType.SINA_EMAIL) {
				// The card's user id is what this call sends as its token.
				String token = card2.userID;
				CardService.requestSns(context, token,
						new CommonRefreshTableResponseHandler(this, context, false, false));
			}
		}
		// A "null" string passes this test but fails JSON parsing, so it lands in the catch below
		// and shows the "not bound" row.
		if (!TextUtils.isEmpty(card2.sns) && !"{}".equals(card2.sns)
				&& !"[]".equals(card2.sns)) {
			try {
				CardEntry entry3 = new CardEntry();
				// Expects {"sinaweibo": ...} whose value is itself JSON; if the key is missing
				// optString returns "" and parsing "" throws, giving the "not bound" row.
				JSONObject jsonObject = new JSONObject(card2.sns);
				String weiboString = jsonObject.optString("sinaweibo");

				JSONObject weiboObject = new JSONObject(weiboString);

				String name = weiboObject.optString("nickname");
				// Without a nickname the row shows the "tap to get nickname" text, which
				// onItemClick recognises and answers with request 17.
				if (!TextUtils.isEmpty(name)) {
					entry3.data = "@" + name;
				} else {
					entry3.data = getString(R.string.click_get_nickName);
				}
				weiboUrl = weiboObject.optString("url");
				entry3.data.trim();
				entry3.label = getString(R.string.weibo);
				entry3.propertyId = 14;
				// All three Weibo branches give the row propertyId 14 and actionFlag 1.
				entry3.actionFlag = 1;
				contactItems.add(entry3);
				if (!hasDetail)
					hasDetail = true;
			} catch (JSONException exception) {
				// Unparseable sns gives the same "not bound" row as an empty one, so onItemClick
				// offers binding.
				CardEntry entry4 = new CardEntry();
				entry4.data = getString(R.string.weibo)
						+ getString(R.string.no_bind);
				entry4.label = getString(R.string.weibo);
				entry4.propertyId = 14;
				entry4.actionFlag = 1;
				contactItems.add(entry4);
				if (!hasDetail)
					hasDetail = true;
			}

		} else {
			// Empty, "{}" or "[]" sns: the row text is the Weibo label followed by "not bound",
			// which onItemClick matches to start binding with request 15.
			CardEntry entry4 = new CardEntry();
			entry4.data = getString(R.string.weibo) + getString(R.string.no_bind);
			entry4.label = getString(R.string.weibo);
			entry4.propertyId = 14;
			entry4.actionFlag = 1;
			contactItems.add(entry4);
			if (!hasDetail)
				hasDetail = true;
		}
		// The blog row uses the Weibo label, so taps on it go through the same Weibo branch of
		// onItemClick.
		if (!TextUtils.isEmpty(card2.sinaBlog)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.weibo);
			entry3.data = card2.sinaBlog;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加即时通信信息
		if (!TextUtils.isEmpty(card2.im)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbIM);
			entry3.data = card2.im;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加毕业院校信息
		if (!TextUtils.isEmpty(card2.school)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbSchool);
			entry3.data = card2.school;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加生日信息
		if (!TextUtils.isEmpty(card2.birthday)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbBirthday);
			entry3.data = card2.birthday;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加主页信息
		if (!TextUtils.isEmpty(card2.webSite)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbWebsite);
			entry3.data = card2.webSite;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}
		// 增加传真信息
		if (!TextUtils.isEmpty(card2.fax)) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.lbFax);
			entry3.data = card2.fax;
			entry3.actionFlag = -1;
			contactItems.add(entry3);
			if (!hasDetail)
				hasDetail = true;
		}

		// Every detail field was empty, so only a placeholder follows the detail header.
		if (!hasDetail) {
			CardEntry entry3 = new CardEntry();
			entry3.label = getString(R.string.no_detail_info);
			contactItems.add(entry3);
		}
	}

	/**
	 * Looks through all stored cards of currentUserId; the first with cardType "1" shows a toast
	 * and returns true. Callers only open the editor when this returns false.
	 */
	private boolean isCardUnderReview() {
		boolean hasUnderReview = false;
		List<CardInfo> cards = CardDao2.getCards(context, currentUserId);
		if (cards.size() > 0) {
			for (int i = 0; i < cards.size(); i++) {
				CardInfo option = cards.get(i);
				if ("1".equals(option.cardType)) {
					ToastUtils.showText(context, "您的名片正在审核中，请稍后再进行编辑");
					return true;
				}
			}
		}
		return hasUnderReview;
	}

	/**
	 * 切换面板
	 */
	private void toggleDrawer() {
		// A 45dp top margin gives e.g. 135 px at density 3; this layout is kept in the field.
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = (int) (45.0f * density); // 45dp 的上边距
		// On the "more" page the pager first scrolls back to the card page; in both branches the
		// animations start before expanded flips, since they read the state being left.
		if (viewPager.getCurrentItem() == 0) {
			animateBottomPanel();
			animateTopLayers();
			expanded = !expanded;
			if (expanded) {
				drawerIcon.setVisibility(View.GONE);
				photoLayer.setVisibility(View.VISIBLE);
			} else {
				drawerIcon.setVisibility(View.VISIBLE);
				photoLayer.setVisibility(View.VISIBLE);
			}
		} else {
			viewPager.setCurrentItem(0, true);
			animateBottomPanel();
			animateTopLayers();
			expanded = !expanded;
			if (expanded) {
				drawerIcon.setVisibility(View.GONE);
				photoLayer.setVisibility(View.VISIBLE);
			} else {
				drawerIcon.setVisibility(View.VISIBLE);
				photoLayer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 为底部的下面板设置动画效果
	 */
	private void animateBottomPanel() {
		// Slides the bottom panel by its own height: from 1.0 to 0.0 when it is being pulled up,
		// from 0.0 to 1.0 when it drops; 500 ms.
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation translateAnimation = null;
		TranslateAnimation translateAnimation2 = null;
		translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

		// 判断面板拉起还是收起
		if (!expanded) {
			animationSet.addAnimation(translateAnimation);
		} else {
			animationSet.addAnimation(translateAnimation2);
		}

		animationSet.setDuration(500);
		// No fill after: the listener sets the final visibility instead, GONE after a drop and
		// VISIBLE after a rise.
		animationSet.setFillAfter(false);
		bottomLayout.clearAnimation();
		bottomLayout.startAnimation(animationSet);
		animationSet.setAnimationListener(new BottomPanelAnimationListener(this));
	}

	/**
	 * 上半部分图层动画所有图层设置动画
	 */
	private void animateTopLayers() {
		// Expanding: the pager gets both pages, the top button fades out over 500 ms before
		// ExpandAnimationListener swaps it to the edit icon, and the dots fade in over 1000 ms.
		if (!expanded) {
			setupPager(false);
			Animation alphaAnimation = null;
			Animation alphaAnimation2 = null;
			alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500); // 500毫秒
			alphaAnimation.setAnimationListener(new ExpandAnimationListener(this));
			topEditIcon.clearAnimation();
			topEditIcon.startAnimation(alphaAnimation);
			AlphaAnimation alphaAnimation3 = new AlphaAnimation(0, 1);
			alphaAnimation3.setDuration(1000);
			pointLayout.setVisibility(View.VISIBLE);
			pointLayout.startAnimation(alphaAnimation3);
		} else {
			// Collapsing: one page again, the top button fades out before
			// CollapseAnimationListener restores the send icon, the dots fade out and the tab
			// icons fade back in over 250 ms.
			setupPager(true);
			Animation alphaAnimation = null;
			Animation alphaAnimation2 = null;
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation2.setDuration(500);
			alphaAnimation2.setAnimationListener(new CollapseAnimationListener(this));
			topEditIcon.clearAnimation();
			topEditIcon.startAnimation(alphaAnimation2);
			AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
			alphaAnimation3.setDuration(1000);
			pointLayout.setVisibility(View.INVISIBLE);
			pointLayout.startAnimation(alphaAnimation3);
			// 渐显动画
			alphaAnimation.setDuration(250);
			alphaAnimation.setFillAfter(true);
			tabIconsLayout.clearAnimation();
			tabIconsLayout.startAnimation(alphaAnimation);
		}

		// 头像的大小变化
		AnimationSet imageSet = new AnimationSet(true);
		// Pivot at the horizontal centre and top edge, so the photo shrinks toward its top middle;
		// e.g. a 200 px photo becomes 120 px with its top fixed.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);

		if (!expanded) {
			imageSet.addAnimation(scaleAnimation);
		} else {
			imageSet.addAnimation(scaleAnimation2);
		}

		// 600 ms after a 100 ms delay; fill after keeps the shrunk or full size until the next
		// toggle.
		imageSet.setDuration(600); // 持续600毫秒
		imageSet.setStartOffset(100); // 延迟0.1秒
		imageSet.setFillAfter(true);
		photoImage.clearAnimation();
		photoImage.startAnimation(imageSet);

		// 名字等文字的缩放和偏移
		AnimationSet textsSet = new AnimationSet(false);
		// X deltas are zero, so the text block only moves vertically: up by 0.6 of its own height,
		// e.g. 60 px for a 100 px block, while it shrinks to 0.9.
		TranslateAnimation textsAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.6f);
		TranslateAnimation textsAnimation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.6f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// Scale pivot is the block's top centre, matching the photo's pivot.
		ScaleAnimation textsScaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f,
				0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.0f);
		ScaleAnimation textsScaleAnimation2 = new ScaleAnimation(0.9f, 1.0f, 0.9f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.0f);
		if (!expanded) {
			textsSet.addAnimation(textsScaleAnimation);
			textsSet.addAnimation(textsAnimation);
		} else {
			textsSet.addAnimation(textsScaleAnimation2);
			textsSet.addAnimation(textsAnimation2);
		}
		textsSet.setInterpolator(new LinearInterpolator());
		textsSet.setDuration(600); // 持续时间
		textsSet.setStartOffset(100); // 延迟0.1秒
		// Fill after keeps the texts moved and shrunk while the panel stays up.
		textsSet.setFillAfter(true);
		textsLayout.clearAnimation();
		textsLayout.startAnimation(textsSet);
	}

	/**
	 * 设置两个滑动的界面
	 */
	private void setupPager(boolean bExpand) {
		// 设置当前面板关联的view list
		ArrayList<View> pagerViews = new ArrayList<View>();
		// 添加名片view
		pagerViews.add(pager1View);
		// true gives only the card page, false adds the "more" page; onCreate passes true, and
		// animateTopLayers passes false just before the panel rises.
		if (!bExpand) {
			// 添加更多按钮view
			pagerViews.add(pager2View);
		}

		// 构造viewpagerAdapter
		CardPagerAdapter pagerAdapter = new CardPagerAdapter(this, pagerViews);
		// 设置adapter
		viewPager.setAdapter(pagerAdapter);
		// 监听页面切换
		viewPager.setOnPageChangeListener(new CardPageChangeListener(this));
	}

	// 上半部分名片清空
	private static void clearImage(ImageView imageView) {
		// Detaches the drawable's callback and drops both image and background; onStop and
		// onDestroy call it, and onResume's refreshCardInfo loads the images again.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
	}

	/**
	 * Touch handler of the gesture layer laid over the screen.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Sent to the work area first so the content under the layer still reacts.
		workArea.dispatchTouchEvent(event);

		// Touches inside the visible bottom panel skip the gesture detector, so scrolling the list
		// does not toggle the panel.
		if (bottomLayout.getVisibility() == View.VISIBLE
				&& event.getY() >= bottomLayout.getTop()) {

		} else {
			gestureDetector.onTouchEvent(event);

		}

		// Consuming every event keeps the whole gesture arriving at this layer.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Decides whether a fling toggles the panel; distances are in pixels and velocities in pixels
	 * per second.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {

		// 拉低底部面板
		if (expanded) {
			try {
				float move = e1.getY() - e2.getY();
				float offset = e1.getX() - e2.getX();
				float xMove = Math.abs(offset);
				float yMove = Math.abs(move);

				// 只处理第一页上的纵向下滑
				if (!(xMove > yMove) && !(Math.abs(velocityX) > Math.abs(velocityY))
						&& viewPager.getCurrentItem() == 0 && (e2.getY() - e1.getY()) > 100
						&& Math.abs(velocityY) > 100) {
					toggleDrawer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 上拉底部面板
		else {
			// Panel down: any upward fling longer than 100 px and faster than 100 px/s raises it;
			// e.g. from y=600 to y=450.
			try {
				// Any exception here is printed and the fling ignored.
				if ((e1.getY() - e2.getY()) > 100 && Math.abs(velocityY) > 100) {
					toggleDrawer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return true;
	}

	@Override
	public void onClick(View view) {
		// Each view id has its own branch; several of them send users without a card to the editor
		// with the "showun" extra set.
		Intent intent = null;

		switch (view.getId()) {
		// Without a card the photo opens the editor, unless a card is under review; with one it
		// opens the photo viewer, and only while the panel is down.
		case R.id.card_photo:
			Log.d("position", "onClick photo");
			if (!cardExists || card == null) {
				if (!isCardUnderReview()) {
					intent = new Intent();
					intent.putExtra("showun", true);
					intent.setClass(MyContactDetailActivityNew.this,
							MycardEditDetailActivity.class);
					startActivity(intent);
				}
				break;
			}

			if (!expanded && hasPhoto) {
				PhotoViewActivity.start(MyContactDetailActivityNew.this,
						card.photoRemotePath, card.getTargetId(), card.getCardid());
			}
			break;
		case R.id.card_no_msg_button:
			if (!isCardUnderReview()) {
				intent = new Intent();
				intent.putExtra("showun", true);
				intent.setClass(MyContactDetailActivityNew.this,
						MycardEditDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.card_no_msg_top:
			toggleDrawer();
			break;
		case R.id.card_drawer_icon:
			toggleDrawer();
			break;
		case R.id.iv_wode_button:
			toggleDrawer();
			break;
		case R.id.card_photo_layer:
			Log.d("position", "onClick Layer");
			if (!cardExists) {
				if (!isCardUnderReview()) {
					intent = new Intent();
					intent.putExtra("showun", true);
					intent.setClass(MyContactDetailActivityNew.this,
							MycardEditDetailActivity.class);
					startActivity(intent);
				}
				break;
			}

			if (hasPhoto) {
				PhotoViewActivity.start(MyContactDetailActivityNew.this,
						card.photoRemotePath, card.getTargetId(), card.getCardid());
			}
			break;
		case R.id.card_icon_near:
			// 附近
			intent = new Intent();
			intent.setClass(MyContactDetailActivityNew.this, NearbyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.card_icon_setting:
			// 设置
			intent = new Intent();
			intent.setClass(MyContactDetailActivityNew.this, PreActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// An empty login name leads to binding a mobile, carrying the Weibo token and uid stored
		// under this userId and the Weibo name, which is not keyed by user.
		case R.id.card_icon_account:
			// 账户
			String account = AppPreferences.getString("username", "");
			if (TextUtils.isEmpty(account)) {
				intent = new Intent();
				intent.setClass(MyContactDetailActivityNew.this, WeiboBindMobileActivity.class);
				intent.putExtra("token",
						AppPreferences.getString("weiboToken" + userId, ""));
				intent.putExtra("uid", AppPreferences.getString("weiboUid" + userId, ""));
				intent.putExtra("wbName", AppPreferences.getString("weiboName", ""));
				startActivity(intent);
			} else {
				startActivity(new Intent(MyContactDetailActivityNew.this,
						MyAccountActivity.class));
			}
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.card_top_back:
			finish();
			break;
		// Panel up: the button edits the card, with the upload state deciding what happens. Panel
		// down: it opens the share menu, or a "no QR code" toast when no card exists.
		case R.id.card_top_edit:
			if (expanded) {
				if (!isCardUnderReview()) {

					if (!cardExists || card == null) {
						intent = new Intent();
						intent.putExtra("showun", true);
						intent.setClass(MyContactDetailActivityNew.this,
								MycardEditDetailActivity.class);
						startActivity(intent);
						break;
					}
					// isupload "0" or "4": still uploading. "1" with issuccess "0" or "3": still
					// being processed. "2" with "0": the failure screen. "1" with "2": the check
					// screen with the remark as errormsg. "1" with "1": the editor unless a task
					// is pending. Any other pair does nothing.
					if (card.isupload.equals("0") || card.isupload.equals("4")) {
						DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
								getString(R.string.mycarduploadingtip),
								getString(R.string.prompt), R.string.i_know);
					} else if (card.isupload.equals("1")
							&& (card.issuccess.equals("0") || card.issuccess
							.equals("3"))) {
						DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
								getString(R.string.mycardingtip),
								getString(R.string.prompt), R.string.i_know);
					} else if (card.isupload.equals("2")
							&& card.issuccess.equals("0")) {
						Intent intent1 = new Intent(MyContactDetailActivityNew.this,
								FailCheckImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("imageID", card.imageID);
						bundle.putString("path", card.imageSmallPath);
						bundle.putString("cardID", card.cardID);
						bundle.putString("cardType", "1");
						bundle.putString("time", card.getDateLine());
						intent1.putExtras(bundle);
						startActivity(intent1);
					} else if (card.isupload.equals("1")
							&& card.issuccess.equals("2")) {
						Intent intent2 = new Intent(MyContactDetailActivityNew.this,
								CheckImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("imageID", card.getImageID());
						bundle.putString("time", card.getDateLine());
						bundle.putString("path", card.imageSmallPath);
						bundle.putString("errormsg", card.remark);
						bundle.putString("cardID", card.cardID);
						bundle.putString("cardType", "1");
						intent2.putExtras(bundle);
						startActivity(intent2);
					} else if (card.isupload.equals("1")
							&& card.issuccess.equals("1")) {
						int uploading = 0;
						List<CardImageTask> cimgs = CardDao2.getUploadTasks(getApplicationContext(),
								card.userID);
						for (CardImageTask option : cimgs) {
							if (option == null) {
								continue;
							}
							// && binds tighter than ||, so this reads: upload state "0" or "4", or
							// (upload "1" and success "0"), or success "3" on its own; e.g. upload
							// "2" with success "3" counts as uploading.
							if (option.getUploadState().equals("0") || option.getUploadState().equals("4")
									|| option.getUploadState().equals("1")
									&& option.getSuccessState().equals("0")
									|| option.getSuccessState().equals("3")) {
								uploading = 1;
							}
						}

						if (uploading != 0) {
							DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
									getString(R.string.mycardiscarding),
									getString(R.string.prompt), R.string.i_know);
						} else {
							Intent intent2 = new Intent();
							intent2.putExtra("showun", true);
							intent2.setClass(MyContactDetailActivityNew.this,
									MycardEditDetailActivity.class);
							startActivity(intent2);
						}
					}
				}
			} else {
				if (!cardExists || card == null) {
					ToastUtils.showTextRes(this, R.string.noQRcode, Toast.LENGTH_SHORT);
					break;
				}
				if (shareMenu == null) {
					// Created on first use and reused afterwards; its choices come back through
					// onShareOption.
					shareMenu = new FeedShareMenu(this,userId,this);
				}
				shareMenu.showMenu();
			}
			break;

		// Same upload-state handling as the edit button, but a reviewed card ("1","1") or a
		// missing card starts the paper-card capture; the analytics event is sent after every tap.
		case R.id.card_personal_tip:
			if (card != null && cardExists) {
				if (card.isupload.equals("0") || card.isupload.equals("4")) {
					DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
							getString(R.string.mycarduploadingtip),
							getString(R.string.prompt), R.string.i_know);
				} else if (card.isupload.equals("1")
						&& (card.issuccess.equals("0") || card.issuccess
						.equals("3"))) {
					DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
							getString(R.string.mycardingtip),
							getString(R.string.prompt), R.string.i_know);
				} else if (card.isupload.equals("2")
						&& card.issuccess.equals("0")) {
					Intent intent2 = new Intent(MyContactDetailActivityNew.this,
							FailCheckImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imageID", card.imageID);
					bundle.putString("path", card.imageSmallPath);
					bundle.putString("cardID", card.cardID);
					bundle.putString("cardType", "1");
					bundle.putString("time", card.getDateLine());
					intent2.putExtras(bundle);
					startActivity(intent2);
				} else if (card.isupload.equals("1")
						&& card.issuccess.equals("2")) {
					Intent intent1 = new Intent(MyContactDetailActivityNew.this,
							CheckImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imageID", card.getImageID());
					bundle.putString("time", card.getDateLine());
					bundle.putString("path", card.imageSmallPath);
					bundle.putString("errormsg", card.remark);
					bundle.putString("cardID", card.cardID);
					bundle.putString("cardType", "1");
					intent1.putExtras(bundle);
					startActivity(intent1);
				} else if (card.isupload.equals("1")
						&& card.issuccess.equals("1")) {
					openCardCapture();
				}
			} else {
				openCardCapture();
			}
			Analytics.onEvent("5008", context);
			break;
		case R.id.card_personal_paper:

			// Only a visible paper image opens the full view; the card carries the exact path that
			// was shown.
			if (paperImage.getVisibility() == View.VISIBLE) {

				Intent intentImage = new Intent(MyContactDetailActivityNew.this,
						CardOriginalImageActivity.class);
				if (card != null && !TextUtils.isEmpty(imagePath)) {
					card.setImagePath(imagePath);
				}

				intentImage.putExtra("INTENT_KEY_CARD",
						card);
				startActivity(intentImage);

			}

			break;

		// Without a card the name opens the editor; this branch does not check for a card under
		// review.
		case R.id.card_name:
			if (!cardExists) {
				intent = new Intent();
				intent.putExtra("showun", true);
				intent.setClass(MyContactDetailActivityNew.this,
						MycardEditDetailActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles taps on list rows by comparing the row label with the same string resources
	 * populateContactItems used; if the labels change, both places must change together.
	 */
	@Override
	public final void onItemClick(int position) {
		// -1 marks no row.
		if (position != -1) {
			Object obj = adapter.getItem(position);
			if (obj instanceof CardEntry) {
				selectedItem = (CardEntry) obj;

				if (selectedItem != null) {
					// Rows labelled "check collected" are only logged.
					Logger.info("entry.label=" + selectedItem.label);
					Logger.info("position=" + position);

					// 点击查看可领到
					if (selectedItem.label
							.equals(getString(R.string.lbCheckCollected))) {
						Logger.info("R.string.lbCheckCollected clicked");
						return;
					} else if (selectedItem.label.equals(getString(R.string.lbMobile))
							&& (selectedItem.data.equals(username) || selectedItem.data.equals("+86"
							+ username))) {

						// Tapping the login mobile opens mobile change; for a reviewed card
						// ("1","1") a pending upload task shows a prompt instead, using the same
						// state test as the edit button.
						if (card.isupload.equals("1")
								&& card.issuccess.equals("1")) {
							int uploading = 0;
							List<CardImageTask> cimgs = CardDao2.getUploadTasks(getApplicationContext(),
									card.userID);
							for (CardImageTask option : cimgs) {
								if (option == null) {
									continue;
								}
								if (option.getUploadState().equals("0")
										|| option.getUploadState().equals("4")
										|| option.getUploadState().equals("1")
										&& option.getSuccessState().equals("0")
										|| option.getSuccessState().equals("3")) {
									uploading = 1;
								}
							}

							if (uploading != 0) {
								DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
										getString(R.string.mycardiscarding),
										getString(R.string.prompt), R.string.i_know);
								return;
							}
							Intent intent1 = new Intent(context,
									ModifyMobileActivity.class);
							startActivity(intent1);
							return;
						}
						Intent intent2 = new Intent(context,
								ModifyMobileActivity.class);
						startActivity(intent2);
						return;

					} else if (selectedItem.label.equals(getString(R.string.weibo))) {
						// Three Weibo cases: "not bound" starts binding (request 15), the nickname
						// placeholder fetches the name (request 17), any other text opens a menu.
						String text = getString(R.string.weibo)
								+ getString(R.string.no_bind);
						if (text.equals(selectedItem.data)) {
							Intent intent = null;
							intent = new Intent(context,
									OauthActivity4Scope.class);
							intent.putExtra("weibo_action", "bind_weibo");

							startActivityForResult(intent, 15);
						} else if (getString(R.string.click_get_nickName).equals(
								selectedItem.data)) {
							// Takes the text after the last "/"; a URL ending in "/u/12345" gives
							// "12345", and with no "/" lastIndexOf is -1, so the whole string is
							// used.
							String sinaWbUserId = weiboUrl.substring(
									weiboUrl.lastIndexOf("/") + 1,
									weiboUrl.length());
							Logger.debug("test", "sinaWbUserId" + sinaWbUserId);

							Intent intent = null;
							intent = new Intent(MyContactDetailActivityNew.this,
									OauthActivity4Scope.class);

							intent.putExtra("weibo_action", "get_wbName");
							intent.putExtra("sinaWbUserId", sinaWbUserId);

							startActivityForResult(intent, 17);

						} else if (!TextUtils.isEmpty(selectedItem.data)) {
							// The preference "register_forthird_setPassword" equal to "1" adds an
							// unbind choice, handled by WeiboBoundMenuListener; otherwise only
							// modify and cancel.
							String setPassword = AppPreferences.getString(
									"register_forthird_setPassword", null);
							String[] dialog_content = null;
							if (setPassword != null && setPassword.equals("1")) {
								dialog_content = new String[] {
										getString(R.string.modify_weibo),
										getString(R.string.unbind_weibo),
										getString(R.string.cancel) };
							} else {
								dialog_content = new String[] {
										getString(R.string.modify_weibo),
										getString(R.string.cancel) };
							}
							AlertDialogBuilder _dialog = new AlertDialogBuilder(
									MyContactDetailActivityNew.this);
							_dialog.setTitle(getString(R.string.sinaWeibo));
							if (setPassword != null && setPassword.equals("1")) {
								CommonUtils.showDialog(MyContactDetailActivityNew.this,
										_dialog.setItems(dialog_content,
												new WeiboBoundMenuListener(this)).create());
							} else {
								CommonUtils.showDialog(MyContactDetailActivityNew.this,
										_dialog.setItems(dialog_content,
												new WeiboMenuListener(this)).create());
							}
						}
					} else if (selectedItem.label.equals(getString(R.string.lbEmail))
							&& selectedItem.data.equals(username)) {
						// Reached only for the login email, because the general email branch comes
						// later in the chain; it opens the same change screen as the login mobile.
						Intent intent = null;
						intent = new Intent(context,
								ModifyMobileActivity.class);
						startActivity(intent);

					} else if (selectedItem.label.equals(getString(R.string.lbTitle))) {
						// The full text opens in a dialog only when its GBK byte count is over
						// AccountType.MAX_TEXT_BYTES; GBK uses 1 byte per ASCII character and 2
						// per Chinese character, so "abc" counts 3 and three Chinese characters
						// count 6. The branches below repeat this for other labels.
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Title))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new TitleDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							// A missing GBK charset is printed and the tap ignored.
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbEmail))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Email))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new EmailDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbCompany))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Company))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new CompanyDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbDep))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Dep))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new DepDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbAddress))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Address))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure), null).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbWebsite))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Website))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new WebsiteDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbFax))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.Fax))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new FaxDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label
							.equals(getString(R.string.lbIndustry))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.industry))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new IndustryDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbIM))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.IM))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new ImDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbSchool))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.school))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new SchoolDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbRelatedCompany))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.relatedCompany))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new RelatedCompanyDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (selectedItem.label.equals(getString(R.string.lbBirthday))) {
						try {
							if (selectedItem.data.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {
								AlertDialogBuilder dialog = new AlertDialogBuilder(
										MyContactDetailActivityNew.this);
								dialog.setTitle(getString(R.string.birthday))
										.setMessage(selectedItem.data)
										.setPositiveButton(getString(R.string.sure),
												new BirthdayDialogListener(this)).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public final void onItemChanged(int position, Object object) {

	}

	/**
	 * Binds the views, reads screen metrics and preferences, loads the stored card and registers
	 * the listeners; the data itself is filled in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter listens for recognition messages while attached.
		presenter = new MyCardPresenter(this, this);
		presenter.attach();
		instance = this;
		context = this;

		setContentView(R.layout.activity_my_card_drawer);
		// Defaults to "0" when no user id is stored.
		userId = AppPreferences.getString("userID", "0");
		// 获取屏幕尺寸
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Density and pixel size feed the panel layout below and the dp conversions.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		viewPager = (ViewPager) findViewById(R.id.card_layout_top);
		topBackIcon = (ImageView) findViewById(R.id.card_top_back);
		topEditIcon = (ImageView) findViewById(R.id.card_top_edit);

		bottomLayout = (RelativeLayout) findViewById(R.id.card_layout_bottom);
		noMsgTop = (TextView) findViewById(R.id.card_no_msg_top);
		noMsgButton = (Button) findViewById(R.id.card_no_msg_button);
		listView = (ListView) findViewById(R.id.card_listview);
		noMessageLayout = (LinearLayout) findViewById(R.id.card_no_message);
		pointLayout = (LinearLayout) findViewById(R.id.card_layout_point);
		point1 = (ImageView) findViewById(R.id.card_point1);
		point2 = (ImageView) findViewById(R.id.card_point2);
		gestureLayout = (LinearLayout) findViewById(R.id.v_gesture);

		// 整体可滑动区域
		workArea = (RelativeLayout) findViewById(R.id.rl_workarea);

		// 上半部分滑动布局
		LayoutInflater layoutInflater = LayoutInflater.from(MyContactDetailActivityNew.this);
		// Inflated without a parent, as the class-level suppression allows; the pager adapter adds
		// them itself.
		pager1View = layoutInflater.inflate(R.layout.activity_my_card_pager1, null);
		pager2View = layoutInflater.inflate(R.layout.activity_my_card_pager2, null);

		// 1.名片
		textsLayout = (LinearLayout) pager1View.findViewById(R.id.card_texts);
		// These header views live inside the first pager page, so they are found there rather than
		// in the activity layout.
		drawerIcon = (ImageView) pager1View.findViewById(R.id.card_drawer_icon);
		nearIcon = (ImageView) pager1View.findViewById(R.id.card_icon_near);
		settingIcon = (ImageView) pager1View.findViewById(R.id.card_icon_setting);
		accountIcon = (ImageView) pager1View.findViewById(R.id.card_icon_account);
		photoImage = (CircleImageView) pager1View.findViewById(R.id.card_photo);
		photoLayer = (ImageView) pager1View.findViewById(R.id.card_photo_layer);
		tabIconsLayout = (LinearLayout) pager1View.findViewById(R.id.card_tab_icons);
		nameText = (TextView) pager1View.findViewById(R.id.card_name);
		titleText = (TextView) pager1View.findViewById(R.id.card_title);
		companyText = (TextView) pager1View.findViewById(R.id.card_company);

		// 2.更多
		paperImage = (WebImageView) pager2View.findViewById(R.id.card_personal_paper);
		tipText = (TextView) pager2View.findViewById(R.id.card_personal_tip);

		userType = JwApplication.getInstance().getAccountType();

		// Must exist before populateContactItems runs, which first happens in onResume.
		contactItems = new ArrayList<CardEntry>();
		currentUserId = AppPreferences.getString("userID", "0");
		username = AppPreferences.getString("username", "");
		// The stored card gets the current user id, which later DAO and preference lookups use.
		card = CardDao.getCard(context, currentUserId);
		card.userID = currentUserId;
		// Starts collapsed with only the card page, matching expanded being false.
		setupPager(true);

		// 底部面板占屏幕高度的 3/5
		RelativeLayout.LayoutParams oprateParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 3 / 5);
		// Panel takes the lower 3/5 of the screen: on a 1920 px screen it is 1152 px tall with a
		// 768 px top margin.
		oprateParams.topMargin = screenHeight * 2 / 5;
		bottomLayout.setLayoutParams(oprateParams);
		bottomLayout.setMinimumHeight(screenHeight * 3 / 5);

		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
		// The integer 2/5 is computed first and 15dp subtracted; at 1920 px and density 3 that is
		// 768 − 45 = 723 px.
		labelParams.topMargin = (int) (screenHeight * 2 / 5 - 15.0f * density);
		pointLayout.setLayoutParams(labelParams);

		listView.setDivider(null);
		listView.setDividerHeight(0); // ListView中item之间没间隔线

		// 关闭 ListView 的越界滚动效果
		if (Build.VERSION.SDK_INT >= 9) {
			// Over-scroll modes exist from API level 9.
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 设置监听器
		drawerIcon.setOnClickListener(this);

		// Touches go to the gesture layer, which forwards them and feeds the gesture detector.
		gestureLayout.setOnTouchListener(this);

		nearIcon.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		accountIcon.setOnClickListener(this);

		topBackIcon.setOnClickListener(this);
		topEditIcon.setOnClickListener(this);
		tipText.setOnClickListener(this);

		noMsgTop.setOnClickListener(this);
		noMsgButton.setOnClickListener(this);
		photoImage.setOnClickListener(this);

		nameText.setOnClickListener(this);

		photoLayer.setOnClickListener(this);
		paperImage.setOnClickListener(this);
		findViewById(R.id.iv_wode_button).setOnClickListener(this);
	}

	/**
	 * Reloads the card every time the screen returns to the front, then builds a new adapter over
	 * the refilled list.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		refreshCardInfo();
		// A QR image is generated when none is recorded for this card id or its file is gone.
		String qrFilePath = QrCodeManager.getQrCodePath(card.cardID);
		if (TextUtils.isEmpty(qrFilePath) || !new File(qrFilePath).exists()) {
			QrCodeManager qrServer = new QrCodeManager(card);
			qrServer.generate();
		}
		// The static flag is cleared first so the notify dialog shows only once per edit.
		if (MycardEditDetailActivity.showUpdateNotify) {
			MycardEditDetailActivity.showUpdateNotify = false;
			new AlertDialogBuilder(context)
					.setTitleRes(R.string.updatenotify)
					.setMessageRes(R.string.updatenotifydesc)
					.setPositiveButtonRes(R.string.agreenotify, new UpdateNotifyAgreeListener(this))
					.setNegativeButtonRes(R.string.cancel, new UpdateNotifyCancelListener(this))
					.create()
					.show();
		}
		adapter = new CardDetailAdapter(MyContactDetailActivityNew.this,
				contactItems, true);
		listView.setAdapter(adapter);
	}

	/**
	 * Reloads the card and redraws header, paper image and list; also called by the presenter and
	 * the edit flow.
	 */
	final void refreshCardInfo() {
		card = JwApplication.getMyCard();
		cardExists = CardDao.isCardExist(getApplicationContext(), card);
		if (card != null) {
			// Assumed true, then cleared when no photo source is found.
			hasPhoto = true;
			// Photo source order: local file, remote path other than "-1", first queued photo task
			// URL, then the default avatar.
			if (!TextUtils.isEmpty(card.getPhotoLocalPath())) {
				Bitmap b = BitmapFactory.decodeFile(card.photoLocalPath);
				photoImage.setImageBitmap(b);
			} else if (!TextUtils.isEmpty(card.getPhotoRemotePath())
					&& !card.getPhotoRemotePath().equals("-1")) {
				ImageLoader.getInstance()
						.displayImage(card.getPhotoRemotePath(), photoImage,
								ImageOptions.avatarOptions);
			} else {
				Context applicationContext = getApplicationContext();
				String photoUrl = "";
				List<CardImageTask> tasks = CardDao2.getPhotoTasks(applicationContext, userId);
				if (tasks != null && !tasks.isEmpty()) {
					photoUrl = tasks.get(0).getUrl();
				}
				if (!TextUtils.isEmpty(photoUrl)) {
					ImageLoader.getInstance()
							.displayImage(photoUrl, photoImage, ImageOptions.avatarOptions);
				} else {
					hasPhoto = false;
					photoImage.setImageResource(R.drawable.d_touxiang);
				}
			}
		} else {
			hasPhoto = false;
			photoImage.setImageResource(R.drawable.d_touxiang);
		}

		// With empty first and last names the English name is shown; title and company show only
		// the first "@@@" piece, e.g. "CEO@@@Founder" shows "CEO".
		if ("".equals(card.lastName) && "".equals(card.firstName)) {
			if (!"".equals(card.enName)) {
				nameText.setText(card.enName);
				String tempStr[];
				String temp_A[] = new String[1];
				temp_A[0] = "";
				tempStr = temp_A;
				if (card.position != null) {
					tempStr = (card.position).split("@@@");
					titleText.setText(tempStr[0]);
				}
				tempStr = new String[1];
				tempStr[0] = "";
				if (card.company != null) {
					tempStr = (card.company).split("@@@");
					companyText.setText(tempStr[0]);
				}
			} else {
				nameText.setText(getResources().getString(
						R.string.text_complete_info));
			}
		} else {
			nameText.setText(card.lastName + card.firstName);
			String tempStr[] = new String[1];
			tempStr[0] = "";
			if (card.position != null) {
				tempStr = (card.position).split("@@@");
				titleText.setText(tempStr[0]);
			}
			tempStr = new String[1];
			tempStr[0] = "";
			if (card.company != null) {
				tempStr = (card.company).split("@@@");
				companyText.setText(tempStr[0]);
			}
		}
		// Paper image order: card imagePath, then picUrl.
		if (card != null) {
			if (!TextUtils.isEmpty(card.imagePath)) {
				imagePath = card.imagePath;
			} else if (!TextUtils.isEmpty(card.picUrl)) {
				imagePath = card.picUrl;
			}

			if (!TextUtils.isEmpty(imagePath)) {
				paperImage.loadImage(imagePath, ImageOptions.cardImageOptions);
				paperImage.setVisibility(View.VISIBLE);
				tipText.setVisibility(View.INVISIBLE);
			} else {
				// With neither set, the back picture is tried when a usable image field exists,
				// where an imageID of "-1" or "0" does not count; otherwise the upload task for
				// imageID is looked up.
				boolean bLoadSuccess = false;
				CardInfo card2 = card;
				WebImageView image2 = paperImage;
				if (card2 != null
						&& (!TextUtils.isEmpty(card2.imagePath)
						|| !TextUtils.isEmpty(card2.picUrl)
						|| !TextUtils.isEmpty(card2.backPicUrl) || !TextUtils
						.isEmpty(card2.getImageID())
						&& !card2.getImageID().equals("-1")
						&& !card2.getImageID().equals("0"))) {
					if (!TextUtils.isEmpty(card2.getImagePath())) {
						image2.loadImage(card2.getImagePath(),
								ImageOptions.cardImageOptions);
						bLoadSuccess = true;
					} else if (!TextUtils.isEmpty(card2.picUrl)) {
						image2.loadImage(card2.picUrl,
								ImageOptions.cardImageOptions);
						bLoadSuccess = true;
					} else if (!TextUtils.isEmpty(card2.backPicUrl)) {
						image2.loadImage(card2.backPicUrl,
								ImageOptions.cardImageOptions);
						bLoadSuccess = true;
					}
				} else {
					CardImageTask img = CardDao2.getImageTask(this, userId,
							card2.imageID);
					if (img != null) {
						image2.loadImage(img.getUrl(),
								ImageOptions.cardImageOptions);
						bLoadSuccess = true;
					} else {
						bLoadSuccess = false;
					}
				}

				// The flag decides whether the image or the capture tip is visible.
				if (bLoadSuccess) {
					paperImage.setVisibility(View.VISIBLE);
					tipText.setVisibility(View.INVISIBLE);
				} else {
					paperImage.setVisibility(View.INVISIBLE);
					tipText.setVisibility(View.VISIBLE);
				}
			}

		} else {
			paperImage.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.VISIBLE);
		}

		Logger.info("printCardInfo()");
		Logger.info(card.toString());
		Logger.info("bExist=" + cardExists);


		// Rows are shown only for an existing, non-deleted card; otherwise the "no message" layout
		// takes the panel.
		if (cardExists && !card.isDeleted()) {
			listView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);

			boolean isMobile = false;
			// An all-digit login name is treated as a mobile, any other as an email.
			if (!TextUtils.isEmpty(username)
					&& username.matches("[0-9]*")) {
				isMobile = true;
			}

			// The login value is put in front of the mobile or email field unless the field
			// already contains it, so the login row comes first; e.g. mobile "x" becomes
			// "13800000000@@@x".
			if (isMobile) {
				if (!TextUtils.isEmpty(card.mobile)) {
					if (!card.mobile.contains(username)) {
						card.mobile = username + "@@@" + card.mobile;
					}
				} else {
					card.mobile = username;
				}
			} else {
				if (!TextUtils.isEmpty(card.email)) {
					if (!card.email.contains(username)) {
						card.email = username + "@@@" + card.email;
					}
				} else {
					card.email = username;
				}
			}

			populateContactItems();
		} else {
			listView.setVisibility(View.GONE);
			noMessageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order of checks: a pending upload task shows a prompt, missing external storage shows a
	 * toast, a first-time "take" flag opens the capture guide, and anything else shows the hint
	 * dialog that leads to the camera.
	 */
	private void openCardCapture() {
		boolean uploading = false;

		List<CardImageTask> cimgs = CardDao2.getUploadTasks(getApplicationContext(),
				card.userID);
		for (CardImageTask option : cimgs) {
			if (option == null) {
				continue;
			}
			// Same precedence as in onClick: upload "0" or "4", or (upload "1" and success "0"),
			// or success "3" alone.
			if (option.getUploadState().equals("0") || option.getUploadState().equals("4")
					|| option.getUploadState().equals("1") && option.getSuccessState().equals("0")
					|| option.getSuccessState().equals("3")) {
				uploading = true;
			}
		}

		if (uploading) {
			DeviceUtils.showPromptDialog(MyContactDetailActivityNew.this,
					getString(R.string.mycardiscarding),
					getString(R.string.prompt), R.string.i_know);
		} else if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 没有 SD 卡时提示
			ToastUtils.makeText(MyContactDetailActivityNew.this,
					getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
		} else if (AppPreferences.getString("take", "10").equals("0")) {
			// 跳转到拍照的引导页面
			Intent intent1 = new Intent(context,
					TakeLeadActivity.class);
			// The default "10" means a missing preference skips the guide; after the guide is
			// shown the flag is set to "1".
			startActivityForResult(intent1, 2);
			AppPreferences.putString("take", "1");
			AppPreferences.commit();
		} else {
			CommonUtils.showDialog(MyContactDetailActivityNew.this,
					new AlertDialogBuilder(MyContactDetailActivityNew.this)
							.setMessageRes(R.string.take_my_cardpic_prmopt)
							.setPositiveButtonRes(R.string.i_know, new TakeCardPicListener(this))
							.create());
		}
	}

	/**
	 * Handles results of the capture guide (2), Weibo binding (15, 16), Weibo nickname (17) and
	 * the SMS screen (18).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String success = null;
		switch (requestCode) {
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// The guide finished with OK, so the card photo screen opens, its result
					// coming back on request 1009.
					Intent intent = new Intent(MyContactDetailActivityNew.this,
							MyCardImageActivity.class);
					startActivityForResult(intent, 1009);
				}
				break;
			case 15:
				// 绑定微博的回调
				if (data != null) {
					// On "success" the name saved under "weiboName" plus the card user id goes
					// into the tapped row and into a new sns JSON from the sns_json template with
					// an empty URL, which is then stored.
					success = data.getStringExtra("result");
					if ("success".equals(success)) {
						String weiboName = AppPreferences.getString("weiboName"
								+ card.userID, "");

						selectedItem.data = "@" + weiboName;
						adapter.notifyDataSetChanged();

						String newSnsJson = String.format(
								getString(R.string.sns_json), weiboName, "");
						card.sns = newSnsJson;

						CardDao.updateSns(context, card.userID, newSnsJson);
					}
				}
				break;
			case 16:
				// Handled exactly like request 15.
				if (data != null) {
					success = data.getStringExtra("result");
					if ("success".equals(success)) {
						String weiboName = AppPreferences.getString("weiboName"
								+ card.userID, "");

						selectedItem.data = "@" + weiboName;
						adapter.notifyDataSetChanged();

						String newSnsJson = String.format(
								getString(R.string.sns_json), weiboName, "");
						card.sns = newSnsJson;

						CardDao.updateSns(context, card.userID, newSnsJson);
					}
				}
				break;
			case 17:
				// 获取微博昵称的回调
				if (data != null) {
					// The list is rebuilt from the new sns so the nickname replaces the
					// placeholder.
					success = data.getStringExtra("result");
					if (success != null && success.equals("success")) {
						String weiboName = AppPreferences.getString("weiboName"
								+ card.userID, "");

						String newSnsJson = String.format(
								getString(R.string.sns_json), weiboName, "");
						card.sns = newSnsJson;

						CardDao.updateSns(context, card.userID, newSnsJson);
						populateContactItems();
						ToastUtils.showNotice(context,
								getString(R.string.success_get_nickName));

					}
				}
				break;
			case 18:
				Logger.debugText("alex is testing ");

				// Back from the SMS screen the soft keyboard is hidden.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(photoImage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 0 shows the QR popup, 1 shares the card through WeChat, 2 opens an SMS with the card as
	 * text.
	 */
	@Override
	public final void onShareOption(int option) {
		switch (option) {
			case 0: // QR code
				if (QrCodeManager.getQrCodePath(card.cardID) != null) {

					try{
						// A new popup is built only when none is showing, so repeated taps do not
						// stack popups.
						if(popupWindow==null||!popupWindow.isShowing()){

							LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
							View pview= mLayoutInflater.inflate(R.layout.qr,
									null);
							RelativeLayout btnSaveQr=(RelativeLayout)pview.findViewById(R.id.btnSave);
							final String path= QrCodeManager.getQrCodePath(card.cardID);
							if(TextUtils.isEmpty(path)){
								btnSaveQr.setEnabled(false);
							}
							btnSaveQr.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
									try {
										// Saves the QR file to the media store and asks the
										// scanner to index the file; any failure shows the "save
										// failed" toast.
										MediaStore.Images.Media.insertImage(getContentResolver(), path,
												"erweima_examplecard.jpg",  null);
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.parse("file://" + path)));
										ToastUtils.showTextWithIcon(getApplicationContext(),getString(R.string.erweima_has_saved), R.drawable.yibaocun,Toast.LENGTH_SHORT);

									} catch (Exception e) {
										e.printStackTrace();
										ToastUtils.showText(getApplicationContext(), getString(R.string.savepicfail));
									}

								}
							});

							ImageView qrImage=(ImageView)pview.findViewById(R.id.qr_large);
							qrImage.setImageBitmap(BitmapFactory.decodeFile(QrCodeManager.getQrCodePath(card.cardID)));
							// Full-screen focusable popup; a tap anywhere on it dismisses it.
							popupWindow=new PopupWindow(pview,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT,true);
							pview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});
							// A transparent background together with outside touch lets taps
							// outside close the popup.
							popupWindow.setBackgroundDrawable(new ColorDrawable(0));
							popupWindow.setOutsideTouchable(true);
							popupWindow.setAnimationStyle(R.style.PopupAnimation);
							popupWindow.update();
							popupWindow.setTouchable(true);
							popupWindow.setFocusable(true);
							popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
						}
					}catch(Exception ex){

					}
				} else {
					ToastUtils.showTextRes(this, R.string.noQRcode,
							Toast.LENGTH_SHORT);
				}
				break;
			case 1: // friend
				WeChatHelper.getInstance().shareCard(card);
				break;
			case 2:
				try {
					// "smsto:" with no number leaves the recipient to the user; request 18 brings
					// control back to onActivityResult to hide the keyboard.
					Uri smsUri = Uri.parse("smsto:");
					Intent itMessage = new Intent(Intent.ACTION_SENDTO,
							smsUri);
					itMessage.putExtra("sms_body", StringUtils.buildCardText(this,
							card, 1011));
					startActivityForResult(itMessage, 18);
				} catch (Exception ex) {
					// When the SMS screen cannot be started a toast reports it.
					try{
						ex.printStackTrace();
						ToastUtils.showTextRes(this, R.string.noSmSFunc,
								Toast.LENGTH_SHORT);
					}catch(Exception ex2){
						ToastUtils.showTextRes(this, R.string.noSmSFunc,
								Toast.LENGTH_SHORT);
					}

				}
				break;

			default:
				break;
		}
	}

	/**
	 * Releases the header and paper images while hidden; onResume reloads them.
	 */
	@Override
	protected void onStop() {
		clearImage(photoImage);
		clearImage(paperImage);
		super.onStop();
	}

	/**
	 * Detaches the presenter first so no message reaches the activity while it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(presenter != null) {
			presenter.detach();
		}
		clearImage(photoLayer);

		super.onDestroy();
	}

	/**
	 * With status "112" the server refused a request because the user has no card of their own
	 * yet: without a stored card of mine, the user is sent to create one.
	 */
	public static void judgeExist(Context context) {
		// Cards are counted for the stored user id, "0" when none is stored.
		String userId = AppPreferences.getString("userID", "0");
		if (CardDao.countCards(context, userId) == 0) {
			Intent intent = new Intent(context, MyCardInitActivity.class);
			// A non-Activity context can only start an activity in a new task.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/** Reloads my card when the upload/recognition service reports on one of its images. */
	static final class MyCardPresenter extends ActivityPresenter<AppListener> {
		/**
		 * Receives MessageService.ACTION_RECOGNIZE broadcasts while attached.
		 */
		private final MyContactDetailActivityNew host;

		MyCardPresenter(Activity activity, MyContactDetailActivityNew host) {
			super(activity, MessageService.ACTION_RECOGNIZE);
			this.host = host;
		}

		@Override
		protected AppListener toMessage(Intent intent) {
			return new AppListener(intent);
		}

		@Override
		protected void onMessage(AppListener message) {
			// Refreshes the card and list, then redraws the rows if an adapter exists.
			host.refreshCardInfo();
			if (host.adapter != null) {
				host.adapter.notifyDataSetChanged();
			}
		}
	}

	/** The top area's pages: the card page and, while expanded, the "more" page. */
	static final class CardPagerAdapter extends HeaderPagerAdapter {
		/**
		 * Adds nothing to HeaderPagerAdapter; setupPager builds a new one for each layout.
		 */
		CardPagerAdapter(MyContactDetailActivityNew activity, List<View> views) {
			super(activity, views);
		}
	}

	/** Marks the dot of the page shown. */
	static final class CardPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Kept to reach the two dot views.
		 */
		private final MyContactDetailActivityNew activity;

		CardPageChangeListener(MyContactDetailActivityNew activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Position 1 marks point2 as current and point1 as plain; any other position leaves
			// both plain.
			activity.point1.setImageResource(position == 0 ? R.drawable.lunpo_dangqian : R.drawable.lunpo);
			activity.point2.setImageResource(position == 1 ? R.drawable.lunpo_dangqian : R.drawable.lunpo);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** Shows the bottom panel while it slides and leaves it shown only when pulled up. */
	static final class BottomPanelAnimationListener implements Animation.AnimationListener {
		/**
		 * Kept to reach the panel and the expanded flag.
		 */
		private final MyContactDetailActivityNew activity;

		BottomPanelAnimationListener(MyContactDetailActivityNew activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			activity.bottomLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// expanded has already flipped by the end, so the panel stays only after a rise.
			activity.bottomLayout.setVisibility(activity.expanded ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Once the panel is up, the top button edits the card and the tab icons are hidden. */
	static final class ExpandAnimationListener implements Animation.AnimationListener {
		/**
		 * Kept to reach the top button and tab icons.
		 */
		private final MyContactDetailActivityNew activity;

		ExpandAnimationListener(MyContactDetailActivityNew activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the rise the top button edits the card.
			activity.topEditIcon.setImageResource(R.drawable.my_edit);
			activity.tabIconsLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Once the panel is down, the top button shares the card and the tab icons come back. */
	static final class CollapseAnimationListener implements Animation.AnimationListener {
		/**
		 * Kept to reach the top button and tab icons.
		 */
		private final MyContactDetailActivityNew activity;

		CollapseAnimationListener(MyContactDetailActivityNew activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The tab icons return at the start so their fade-in is visible.
			activity.tabIconsLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.topEditIcon.setImageResource(R.drawable.my_send);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The Weibo binding fetched from the server: stored on my card and shown in the list. */
	static final class CommonRefreshTableResponseHandler extends HttpRequestCallBack {
		/**
		 * Built by populateContactItems when a Sina account has no sns stored.
		 */
		private final MyContactDetailActivityNew activity;

		CommonRefreshTableResponseHandler(MyContactDetailActivityNew activity, Context context,
				boolean isCreateDialog, boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// Reads "data.sns" from the reply; an empty-looking value or a finishing activity ends
			// here.
			JSONObject data = resultData.getJson().optJSONObject("data");
			String sns = data == null ? "" : data.optString("sns");
			if (TextUtils.isEmpty(sns) || "{}".equals(sns) || "[]".equals(sns)
					|| "null".equals(sns) || activity.isFinishing()) {
				return;
			}
			// Stores the sns on the card and in the DAO, then rebuilds and redraws the list.
			activity.card.sns = sns;
			CardDao.updateSns(mContext, activity.card.userID, sns);
			activity.populateContactItems();
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Modify, unbind or cancel, for a Weibo account bound to an account with a password. */
	static final class WeiboBoundMenuListener implements DialogInterface.OnClickListener {
		/**
		 * Used only when the password flag is "1", so the menu has three items.
		 */
		private final MyContactDetailActivityNew activity;

		WeiboBoundMenuListener(MyContactDetailActivityNew activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// 0 modifies, 1 unbinds by storing "{}", which the rebuilt list shows as "not bound";
			// 2, cancel, only dismisses.
			if (which == 0) {
				MyCardDialogs.modifyWeibo(activity);
			} else if (which == 1) {
				activity.card.sns = "{}";
				CardDao.updateSns(activity, activity.card.userID, "{}");
				activity.populateContactItems();
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Modify or cancel. */
	static final class WeiboMenuListener extends MyCardDialogs.WeiboModifyListener {
		/**
		 * Used when the password flag is not "1"; behaviour comes from the base listener.
		 */
		WeiboMenuListener(MyContactDetailActivityNew activity) {
			super(activity);
		}
	}

	/**
	 * This constructor and the similar ones below do not store the activity.
	 */
	static final class TitleDialogListener extends CloseDialogListener {
		TitleDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class EmailDialogListener extends CloseDialogListener {
		EmailDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class CompanyDialogListener extends CloseDialogListener {
		CompanyDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class DepDialogListener extends CloseDialogListener {
		DepDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class WebsiteDialogListener extends CloseDialogListener {
		WebsiteDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class FaxDialogListener extends CloseDialogListener {
		FaxDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class IndustryDialogListener extends CloseDialogListener {
		IndustryDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class ImDialogListener extends CloseDialogListener {
		ImDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class SchoolDialogListener extends CloseDialogListener {
		SchoolDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class RelatedCompanyDialogListener extends CloseDialogListener {
		RelatedCompanyDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	static final class BirthdayDialogListener extends CloseDialogListener {
		BirthdayDialogListener(MyContactDetailActivityNew activity) {
		}
	}

	/** After the shooting hint: the camera for my paper card (answer on request 1009). */
	static final class TakeCardPicListener extends MyCardDialogs.TakeCardPicListener {
		/**
		 * Used by openCardCapture's hint dialog; behaviour comes from the base listener.
		 */
		TakeCardPicListener(MyContactDetailActivityNew activity) {
			super(activity);
		}
	}

	/** Agreeing to tell my contacts about the edited card: the service's sync asks the server to tell them. */
	static final class UpdateNotifyAgreeListener extends MyCardDialogs.UpdateAgreeListener {
		/**
		 * Shown from onResume after an edit raised showUpdateNotify.
		 */
		UpdateNotifyAgreeListener(MyContactDetailActivityNew activity) {
			super(activity);
		}
	}

	/**
	 * The negative choice of the update notice; the activity is not stored.
	 */
	static final class UpdateNotifyCancelListener extends CloseDialogListener {
		UpdateNotifyCancelListener(MyContactDetailActivityNew activity) {
		}
	}
}
