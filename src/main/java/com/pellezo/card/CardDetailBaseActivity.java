/*
 * Shows one business card's details and lets the user act on it: call, message, mail, map, browse,
 * search, save to the phone's contacts, share, edit, delete, and follow the upload and cloud
 * recognition of its image. onCreate reads ids from the intent extras and builds the footer and
 * buttons. onStart loads the card from CardDao and closes the screen when no live card is found.
 * onResume has the subclass rebuild views and rows. The recognition status area is drawn from the
 * local image task, card.middleResult and the application-wide recognizeStates map, which the
 * broadcast receiver, the status buttons and onActivityResult all update.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.adapter.CardDetailAdapter;
import com.pellezo.card.adapter.EntryClickListener;
import com.pellezo.card.app.ActivityPresenter;
import com.pellezo.card.app.AppListener;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.controller.card.CardDeleteController;
import com.pellezo.card.entity.CardEntry;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.RecognizeState;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.ImageTaskDao;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CardTextUtils;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.LogUtil;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;
import com.pellezo.card.wechat.WeChatHelper;
import com.pellezo.card.widget.WebImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for card detail screens: subclasses fill entries and detailEntries in loadCardData
 * and build their views in initViews, and both run on every resume. This class never assigns
 * cardImage, imagePager or the recognition status views, yet onStart, initRecognizeState and
 * initImagePager use them, so a subclass must set them before onStart runs. The lint suppression
 * covers the footer and menu layouts, which are inflated without a parent.
 */
@SuppressLint("InflateParams")
public abstract class CardDetailBaseActivity extends BaseListActivity implements OnClickListener, EntryClickListener {
	public final String kind = "1";
	protected boolean enabled = true;
	/**
	 * Set by onEntryClick on the store row: true when the row's value says the card is not yet in
	 * the contacts, false otherwise. StoreListener copies it into showSaveSuccess, so the toast
	 * after saving reads "saved" for a new contact and "updated" for an existing one.
	 */
	boolean showOriginal = true;
	protected DisplayMetrics displayMetrics;

	/**
	 * The launching intent's extras. onStart adds the resolved "cardId" when the card was found by
	 * target id, and the edit screen receives the whole bundle. They are read without a null
	 * check, so the screen must be started with extras.
	 */
	protected Bundle intentExtras;

	protected TextView titleBarName;

	protected CardInfo card;
	/**
	 * Starts as the "targetId" extra and is replaced by the loaded card's own target id in
	 * onStart. Empty or "-1" means no lookup by target id.
	 */
	public String targetId;
	protected String pendingCardId = null;
	/**
	 * The "cardId" extra. When non-empty, onStart looks the card up by this id and never by target
	 * id.
	 */
	private String cardIdArg;

	protected ArrayList<CardEntry> entries;
	protected ArrayList<CardEntry> detailEntries;
	protected CardDetailAdapter detailAdapter;
	protected ContentResolver contentResolver;
	protected String pendingTitle;
	protected String pendingMessage;

	private MyMenuClickListener menuListener;
	/**
	 * The full-screen option menu opened from btn_option. It is created anew on each open, and
	 * most menu actions dismiss it before or after acting.
	 */
	PopupWindow menuPopup;
	private PopupWindow tipPopup;

	protected RelativeLayout remarkRow;
	protected RelativeLayout groupRow;
	private TextView groupNameText;
	private TextView remarkText;
	private TextView updateTimeText;
	private TextView uploadTimeText;

	protected Button bottomFirstButton;
	protected Button bottomSecondButton;
	protected ViewPager imagePager;
	protected HeaderPagerAdapter imagePagerAdapter;
	protected int count;

	/**
	 * Forwards MessageService.ACTION_RECOGNIZE broadcasts to onRecognizeMessage. It is registered
	 * in onStart once a live card is loaded and unregistered in onDestroy.
	 */
	private ActivityPresenter<AppListener> messageReceiver;

	/**
	 * Result of the latest CardDao lookup. onStart closes the screen when it is still false after
	 * the fallback lookup.
	 */
	protected boolean cardFound;
	protected WebImageView cardImage;
	protected Button optionButton;
	ImageView arrowIcon;
	protected Button returnButton;
	
	/**
	 * When true, showContactSavedTip shows the "saved" toast once instead of "updated", then
	 * clears it. StoreListener sets it.
	 */
	protected boolean showSaveSuccess;

	/** 名片识别状态展示区域 */
	protected View recognizeStatusView;
	/** 识别状态标题 */
	protected TextView statusText;
	/** 识别状态图标 */
	protected ImageView statusIcon;
	/** 识别失败按钮 */
	protected Button recognizeFailedButton;
	/** 重试按钮 */
	protected Button retryButton;
	/** 识别状态操作按钮 */
	protected Button actionButton;

	/** 记录卡片识别任务 */
	CardImageTask imageRecord;
	/**
	 * Kept up to date by updateRecognizeState. While it is true, btn_option shows a toast instead
	 * of opening the menu.
	 */
	protected boolean isRecognizing;
	
	/**
	 * The signed-in user's id from preferences, or "0" when unset. It keys image tasks and the
	 * per-user preference flags. card.userID comes from the "userId" extra instead.
	 */
	String userId;

	Context context;
	/**
	 * The image task that the retry and cancel buttons act on. initRecognizeState sets it from the
	 * local task or the recorded state, and onRecognizeMessage sets it from the broadcast.
	 */
	String imageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: card and the lists exist before any lookup, the footer is attached
		// before onResume sets an adapter, and refreshHandler exists before onStart can schedule
		// messages on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail);
		titleBarName = (TextView) findViewById(R.id.title_bar_name);

		card = new CardInfo();
		entries = new ArrayList<CardEntry>();
		detailEntries = new ArrayList<CardEntry>();
		context = this;
		
		contentResolver = getContentResolver();

		displayMetrics = this.getResources().getDisplayMetrics();

		intentExtras = getIntent().getExtras();
		userId = AppPreferences.getString("userID", "0");
		// card.userID comes from the extras. The card and target ids are copied only when
		// non-empty, so otherwise they keep the defaults of a new CardInfo.
		card.setUserID(intentExtras.getString("userId"));
		cardIdArg = intentExtras.getString("cardId");
		if (!TextUtils.isEmpty(cardIdArg)) {
			card.setCardID(cardIdArg);
		}

		targetId = intentExtras.getString("targetId");
		if (!TextUtils.isEmpty(targetId)) {
			card.setTargetid(targetId);
		}
		menuListener = new MyMenuClickListener();
		LogUtil.d("mCard.userID=" + card.userID + ", mCard.cardID=" + card.cardID);

		View footerView = LayoutInflater.from(this).inflate(R.layout.listviewfooter, null);
		groupRow = (RelativeLayout) footerView.findViewById(R.id.layout_group);
		arrowIcon = (ImageView) footerView.findViewById(R.id.iv1_icon_arrow);
		groupRow.setOnClickListener(this);
		// Login mode "5" hides the group row. refreshFields skips the group text for the same
		// mode.
		if (AppPreferences.getString("loginMode", "0").equals("5")) {
			groupRow.setVisibility(View.GONE);
		}
		remarkRow = (RelativeLayout) footerView.findViewById(R.id.layout_remark);
		remarkRow.setOnClickListener(this);
		groupNameText = (TextView) footerView.findViewById(R.id.tv_group);
		remarkText = (TextView) footerView.findViewById(R.id.tv_remark);
		updateTimeText = (TextView) footerView.findViewById(R.id.tv_updatetime);
		uploadTimeText = (TextView) footerView.findViewById(R.id.tv_uploadtime);

		// The footer is added as a non-selectable row before any adapter is set. On older Android
		// versions addFooterView must come before setAdapter, and onResume sets the adapter later.
		getListView().addFooterView(footerView, null, false);

		bottomFirstButton = (Button) findViewById(R.id.btn_layout_bottom_first);
		bottomSecondButton = (Button) findViewById(R.id.btn_layout_bottom_second);
		bottomSecondButton.setOnClickListener(this);

		returnButton = (Button) findViewById(R.id.btnReturn);
		returnButton.setOnClickListener(this);

		optionButton = (Button) findViewById(R.id.btn_option);
		optionButton.setOnClickListener(this);

		// Built here but registered only in onStart, after the card is known to exist.
		messageReceiver = new CardMessageReceiver(this, this);

		refreshHandler = new RefreshHandler(this);
	}

	public abstract void initViews();

	public abstract void loadCardData();

	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the dialogs for the ids passed to showDialog. 10001 and 10011 send the user to
		// the edit screen, and 10002 queues the card's own image for cloud recognition through
		// addCardImage.
		AlertDialogView dialog = null;

		switch (id) {
		case 10001:
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.msg_no_mobile);
			builder.setPositiveButton(R.string.btn_fill_mobile,new FillMobileListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();
			break;

		case 10002:
			AlertDialogBuilder builder2 = new AlertDialogBuilder(this);
			builder2.setTitle(R.string.cloud_recognize);
			builder2.setMessage(R.string.msg_cloud_recognize);
			builder2.setPositiveButton(R.string.confirm,new CloudRecognizeListener(this));
			builder2.setNegativeButton(R.string.cancel,null);
			dialog = builder2.create();

			break;

		case 10011:
			AlertDialogBuilder illegalMobileBuilder = new AlertDialogBuilder(this);
			illegalMobileBuilder.setTitle(R.string.illegal_mobile_num);
			illegalMobileBuilder.setMessage(R.string.illegal_mobile_num_prompt);
			illegalMobileBuilder.setPositiveButton(R.string.sure, new IllegalMobileListener(this));
			illegalMobileBuilder.setNegativeButton(R.string.cancel, null);
			dialog = illegalMobileBuilder.create();

			break;

		case 10012:
			// Shown at once rather than returned, and only while the screen is not finishing. The
			// prompt has the user's name from DeviceUtils filled into it.
			if(!isFinishing()){
				String msg = this.getString(R.string.tip_share_complete_info,
						DeviceUtils.getUserName(this));

				AlertDialogBuilder completeInfoBuilder = new AlertDialogBuilder(this);
				completeInfoBuilder.setTitle(R.string.prompt).setMessage(msg).setPositiveButton(R.string.complete_info,
						new CompleteInfoListener(this))
						.setNegativeButton(R.string.cancel, null).show();
			}
			break;
		}
		return dialog;
	}

	/** 为当前名片添加一条待上传的图片记录 */
	void addCardImage(String path) {
		// Does nothing for a null or empty path. Otherwise a new task is stored with a fresh image
		// id, the current user and a creation time.
		if (!TextUtils.isEmpty(path)) {
			CardImageTask task = new CardImageTask();
			task.setImageId(CommonUtils.newImageId());
			task.setUserId(AppPreferences.getString("userID", "0"));
			task.setImagePath(path);
			task.setOriginalPath(path);
			task.setCreateTime(CommonUtils.currentTime());
			task.setType("2");
			// Without a card id the task is not tied to the card, and initRecognizeState, which
			// looks tasks up by card id, will not show it.
			if (card.cardID != null) {
				task.setCardId(card.cardID);
			}
			// An offline task gets upload state "4", which initRecognizeState shows as
			// wait_for_upload with the action button. An online task gets "0", which shows as
			// uploading.
			if (!CommonUtils.isNetworkAvailable(this)) {
				task.setUploadState("4");
			} else {
				task.setUploadState("0");
			}
			// The task is inserted before the redraw so that initRecognizeState finds it. Only
			// then is MessageService started to process it.
			ImageTaskDao.insert(this, task);
			initRecognizeState();
			startService(new Intent(this, MessageService.class));
			// Both the in-memory card and its database row are pointed at the new image id.
			card.setImageID(task.getImageId());
			CardDao.updateImageId(context, task.getImageId(), card.getCardid());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Looks the card up by id when an id was passed. Otherwise it looks the card up by target
		// id, unless the target id is empty or "-1".
		if (!TextUtils.isEmpty(cardIdArg)) {
			cardFound = CardDao.queryCard(this, card);
		} else if (!TextUtils.isEmpty(targetId) && !"-1".equals(targetId)) {
			cardFound = CardDao.queryCardByTargetId(this, card);
			// Stores the id found by target id back into the extras, so the edit screen opened
			// later receives a cardId.
			intentExtras.putString("cardId", card.cardID);
		}
		// Fallback when no card was found: the application's card id map may hold another id for
		// card.cardID. The card is queried again with that id, and the whole map is then cleared.
		if (!cardFound) {
			String cardId = JwApplication.getInstance().getCardIdMap().get(card.cardID);
			if (!TextUtils.isEmpty(cardId)) {
				card.cardID = cardId;
				cardFound = CardDao.queryCard(this, card);
				JwApplication.getInstance().getCardIdMap().clear();
			}
		}
		// A missing or deleted card closes the screen, so none of the later setup runs for it.
		if (cardFound && !card.isDeleted()) {
			cardImage.setOnClickListener(this);
			targetId = card.getTargetId();
			LogUtil.d(card.toString());

			// initRecognizeState draws the status area, and updateRecognizeState then sets
			// isRecognizing, which gates the option menu.
			initRecognizeState();

			updateRecognizeState();

			// onStart runs on every return to the screen, so registration is attempted each time.
			// A failure is only printed, and the screen then gets no live status updates.
			try {
				messageReceiver.register();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		// refreshAll runs first so detailEntries already holds the fresh rows when a new adapter
		// is built over it on each resume.
		refreshAll();
		detailAdapter = new CardDetailAdapter(this, detailEntries);
		refreshFields();
		getListView().setAdapter(detailAdapter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (tipPopup != null && tipPopup.isShowing()) {
			tipPopup.dismiss();
		}
	}

	/**
	 * Fills the footer: group name, remark, an update time from card.dateLine and an upload time
	 * from card.lastupdate. Each time row is hidden when its value is empty or formatTime throws.
	 */
	public final void refreshFields() {
		// add group information
		if (!AppPreferences.getString("loginMode", "0").equals("5")) {
			// card.groupName must be non-null. A blank name is replaced in the card itself with
			// the "ungrouped" string.
			if (card.groupName.trim().equals("")) {
				card.groupName = getString(R.string.CH_unGrouped);
			}
			groupNameText.setText(card.groupName);
		}

		remarkText.setText(card.remark);

		String updateTime = null;
		if (!TextUtils.isEmpty(card.dateLine)) {
			try {
				updateTime = CommonUtils.formatTime(card.dateLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (updateTime != null) {
			// The pattern removes every whitespace character, so a formatted "12 : 30" becomes
			// "12:30".
			updateTime = updateTime.replaceAll("\\s*", "");
		}
		// A formatTime failure leaves updateTime null, and the row is then hidden.
		if (!TextUtils.isEmpty(updateTime)) {
			updateTimeText.setVisibility(View.VISIBLE);
			updateTimeText.setText(getString(R.string.cardupdatetime)
					+ updateTime);
		} else {
			updateTimeText.setVisibility(View.GONE);
		}

		String uploadTime = null;
		if (!TextUtils.isEmpty(card.lastupdate)) {
			try {
				uploadTime = CommonUtils.formatTime(card.lastupdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (uploadTime != null) {
			uploadTime = uploadTime.replaceAll("\\s*", "");
		}

		if (!TextUtils.isEmpty(uploadTime)) {
			uploadTimeText.setVisibility(View.VISIBLE);
			uploadTimeText.setText(getString(R.string.carduploadtime)
					+ uploadTime);
		} else {
			uploadTimeText.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理详情列表条目的点击
	 */
	@Override
	public final void onEntryClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}

			// The row is identified by comparing entry.label with string resources, so labels must
			// equal those resources exactly. A label that matches none does nothing.
			final Object obj = detailAdapter.getItem(position);

			if (obj instanceof CardEntry) {
				CardEntry entry = ((CardEntry) obj);
				if (entry == null)
					return;

				LogUtil.d("entry.label=" + entry.label);
				LogUtil.d("position=" + position);

				// The mobile row first strips the value with getMobileNum2, so "+86 138-0000"
				// becomes "+861380000". If nothing is left, it only shows a toast.
				if (entry.label.equals(getString(R.string.lbMobile))) {
					String Item[] = null;
					String selectedMobile = getMobileNum2(entry.value);
					if (selectedMobile.length() > 0) {
						Item = new String[3];
						Item[0] = getString(R.string.takecall);
						Item[1] = getString(R.string.sendmsg);
						Item[2] = getString(R.string.cancel);
						AlertDialogBuilder mobileDialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
						mobileDialog.setTitle(selectedMobile);
						CommonUtils.showDialog(CardDetailBaseActivity.this,
								mobileDialog.setItems(Item, new MobileActionListener(this, selectedMobile)).create());
					} else {
						ToastUtils.show(this, getString(R.string.mobileisnull));
					}
				}
				else if (entry.label.equals(getString(R.string.lbPhone)) || entry.label.equals(getString(R.string.lbPhone))) {
					String Item[] = null;
					// entry.value must be non-null here, as in the mail and Weibo rows. An empty
					// value gives a toast instead of a menu.
					if (entry.value.length() > 0) {
						Item = new String[2];
						Item[0] = getString(R.string.call);
						Item[1] = getString(R.string.cancel);
						AlertDialogBuilder phoneDialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
						phoneDialog.setTitle(entry.value);
						CommonUtils.showDialog(CardDetailBaseActivity.this,
								phoneDialog.setItems(Item, new CallListener(this, entry)).create());
					} else {
						ToastUtils.show(this, getString(R.string.phoneisnull));
					}

				} else if (entry.label.equals(getString(R.string.lbEmail))) {
					String Item[] = null;
					if (entry.value.length() > 0) {
						Item = new String[2];
						Item[0] = getString(R.string.sendemail);
						Item[1] = getString(R.string.cancel);
						AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
						dialog.setTitle(entry.value);
						CommonUtils.showDialog(CardDetailBaseActivity.this,
								dialog.setItems(Item, new EmailActionListener(this, entry)).create());
					} else {
						ToastUtils.show(this,getResources().getString(R.string.emailisnull));
					}

					// 发送邮件事件
					Analytics.onEvent(
							"2006",
							this.context);
				}
				else if (entry.label.equals(getString(R.string.lbAddress))) {
					String Item[] = null;
					Item = new String[2];
					Item[0] = getString(R.string.maplocation);
					Item[1] = getString(R.string.cancel);
					AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
					dialog.setTitle(entry.value);
					CommonUtils.showDialog(CardDetailBaseActivity.this,
							dialog.setItems(Item, new MapListener(this, entry)).create());
				}else if (entry.label.equals(getString(R.string.lbWebsite))) {
					String Item[] = null;
					Item = new String[2];
					Item[0] = getString(R.string.openwithbrowser);
					Item[1] = getString(R.string.cancel);
					AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
					dialog.setTitle(entry.value);
					CommonUtils.showDialog(CardDetailBaseActivity.this,
							dialog.setItems(Item, new WebsiteListener(this, entry)).create());

				} else if (entry.label.equals(getString(R.string.lbCompany))) {
					String Item[] = null;
					Item = new String[2];
					Item[0] = getString(R.string.companyintroduce);
					Item[1] = getString(R.string.cancel);
					AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
					dialog.setTitle(entry.value);
					CommonUtils.showDialog(CardDetailBaseActivity.this,
							dialog.setItems(Item, new CompanyListener(this, entry)).create());
				} else if (entry.label.equals(getString(R.string.lbStore))) {
					String Item[] = null;
					// The label NotAddToContact means the card is not yet in the contacts: it
					// offers "save" and flags the result as new. Any other value offers "update".
					if (entry.value.equals(getString(R.string.NotAddToContact))) {
						Item = new String[2];
						Item[0] = getString(R.string.savelist);
						Item[1] = getString(R.string.cancel);
						showOriginal = true;
					} else {
						Item = new String[2];
						Item[0] = getString(R.string.updatelist);
						Item[1] = getString(R.string.cancel);
						showOriginal = false;
					}
					AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
					dialog.setTitle(entry.value);
					CommonUtils.showDialog(CardDetailBaseActivity.this,
							dialog.setItems(Item, new StoreListener(this, entry)).create());
				} else if (entry.label.equals(getString(R.string.lbCheckOriginPic))) {
					// Opens the front image, the same as tapping the front page of the pager.
					showOriginalImage(false);
				} else if (entry.label.equals(getString(R.string.lbTitle))) {
					// Title, department, industry, fax, school and birthday rows open a full-text
					// dialog only when the value is long enough to be cut off in the row.
					showLongTextDialog(entry, getString(R.string.Title));
				} else if (entry.label.equals(getString(R.string.lbDep))) {
					showLongTextDialog(entry, getString(R.string.Dep));
				}else if(entry.label.equals(getString(R.string.lbRelatedCompany))){
					try {
						String Item[] = null;
						Item = new String[2];
						Item[0] = getString(R.string.companyintroduce);
						Item[1] = getString(R.string.cancel);
						AlertDialogBuilder dialog = new AlertDialogBuilder(
								CardDetailBaseActivity.this);
						dialog.setTitle(entry.value);
						CommonUtils.showDialog(CardDetailBaseActivity.this,
								dialog.setItems(Item,
										new RelatedCompanyListener(this, entry))
										.create());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (entry.label.equals(getString(R.string.lbIndustry))) {
					showLongTextDialog(entry, getString(R.string.industry));
				} else if (entry.label.equals(getString(R.string.lbShareToOther))) {
					// 分享联系方式给好友
					if(CommonUtils.isNetworkAvailable(this)){
						Intent intent2 = new Intent(this,
								ShareContactToOtherActivity.class);
						intent2.putExtra("cardid", card.cardID);
						intent2.putExtra("cardname",
								CardTextUtils.getCardName(card));
						startActivity(intent2);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
					else{
						ToastUtils
						.show(context, context
								.getString(R.string.network_isslow),
								R.drawable.toast_fail, 0);
					}

					Analytics.onEvent(
							"2008",
							context);
					if (menuPopup != null) {
						menuPopup.dismiss();
					}
				} else if (entry.label.equals(getString(R.string.lbFax))) {
					showLongTextDialog(entry, getString(R.string.Fax));
				} else if (entry.label.equals(getString(R.string.lbSchool))) {
					showLongTextDialog(entry, getString(R.string.school));
				} else if (entry.label.equals(getString(R.string.weibo))) {
					// The Weibo row acts only for entries of type 14, and only when the value is
					// non-empty.
					if (entry.type == 14) {
						if (entry.value.length() > 0) {
							String[] WeiboItem = new String[2];
							WeiboItem[0] = getString(R.string.check_weibo);
							WeiboItem[1] = getString(R.string.cancel);
							AlertDialogBuilder weiboDialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
							weiboDialog.setTitle(entry.value);
							CommonUtils.showDialog(CardDetailBaseActivity.this,
									weiboDialog.setItems(WeiboItem, new WeiboListener(this)).create());
						} else {
							ToastUtils.show(this,getResources().getString(R.string.weibo_is_null));
						}
						
					}
				}
				else if (entry.label.equals(getString(R.string.lbBirthday))) {
					showLongTextDialog(entry, getString(R.string.birthday));
				}
			}
	}

	/**
	 * Shows a dialog only when the value's GBK byte length exceeds AccountType.MAX_TEXT_BYTES;
	 * shorter values do nothing. GBK takes two bytes per Chinese character and one per ASCII
	 * character, so ten Chinese characters count as 20. entry.value must be non-null.
	 */
	private void showLongTextDialog(CardEntry entry, String title) {
		try{
			// GBK is looked up by name. If the platform lacks it, the exception is printed and no
			// dialog is shown.
			if ((entry.value.getBytes("GBK")).length > AccountType.MAX_TEXT_BYTES) {
				CommonUtils.showDialog(
						CardDetailBaseActivity.this,
						new AlertDialogBuilder(CardDetailBaseActivity.this)
								.setTitle(title)
								.setMessage(entry.value)
								.setPositiveButton(getString(R.string.sure),
										new LongTextOkListener(this)).create());
			}
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Keeps a leading '+' and every ASCII digit and drops everything else, so "+86 (10) 1234-5678"
	 * gives "+861012345678". A '+' anywhere but the first character is dropped. Empty input gives
	 * "", and null throws. The method is static so that CallListener can use it.
	 */
	private static String getMobileNum2(String inMobile) {
		LogUtil.d("getMobileNum() called");
		LogUtil.d("inMobile =" + inMobile);

		char chars[] = inMobile.toCharArray();
		char newchars[] = new char[inMobile.length()];

		int inputCount = 0, outputCount = 0;
		// 输出去除非数字的字符
		if (chars.length > 0 && chars[inputCount] == '+') {
			newchars[outputCount++] = '+';
			inputCount++;
		}
		while (inputCount < chars.length) {
			if (chars[inputCount] >= '0' && chars[inputCount] <= '9') {
				newchars[outputCount++] = chars[inputCount++];
			} else
				inputCount++;
		}
		String outMobile = new String(newchars, 0, outputCount);
		LogUtil.d("mobile =" + outMobile);
		return outMobile.trim();
	}

	/**
	 * initViews runs before loadCardData, so the data step can fill views that already exist.
	 */
	protected final void refreshAll() {
		initViews();
		loadCardData();
	}

	@Override
	public void onClick(View v) {

		// A single intent is shared by the cases that start an activity.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btnReturn:
			LogUtil.d("R.id.btnReturn clicked");
			finish();
			break;

		case R.id.btn_option:
			LogUtil.i("R.id.btn_option clicked");
			// The menu is refused while recognizing. A second tap while it is already showing does
			// nothing.
			if (!isRecognizing) {
				if (menuPopup != null && menuPopup.isShowing()) {
					break;
				}
				View popup = LayoutInflater.from(this.getApplicationContext())
						.inflate(R.layout.card_detail_menu, null);
				RelativeLayout editCardLayout = (RelativeLayout) popup.findViewById(R.id.edit_card);
				RelativeLayout originCardLayout = (RelativeLayout) popup.findViewById(R.id.check_card);
				RelativeLayout deleteCardLayout = (RelativeLayout) popup.findViewById(R.id.delete_card);
				RelativeLayout shareCardLayout = (RelativeLayout) popup.findViewById(R.id.share_card);
				RelativeLayout saveLoacalLayout = (RelativeLayout) popup.findViewById(R.id.save_tolocal);

				editCardLayout.setOnClickListener(menuListener);
				originCardLayout.setOnClickListener(menuListener);
				deleteCardLayout.setOnClickListener(menuListener);
				shareCardLayout.setOnClickListener(menuListener);
				saveLoacalLayout.setOnClickListener(menuListener);
				popup.setOnTouchListener(new MenuTouchListener(this));

				// The popup is full screen with a transparent background. It is focusable, so the
				// back key closes it, and outside touches count because a background drawable is
				// set.
				menuPopup = new PopupWindow(popup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				menuPopup.setOutsideTouchable(true);
				menuPopup.setTouchable(true);
				menuPopup.setFocusable(true);
				menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
				// Showing a popup on a finishing activity can fail for want of a window, so it is
				// skipped then.
				if (!isFinishing()) {
					menuPopup.showAsDropDown(findViewById(R.id.title_bar));
				}
			} else {
				ToastUtils.makeText(this,
						getString(R.string.cards_are_recognition), 0).show();
				return;
			}
			break;
			// 添加备注
		case R.id.btn_layout_bottom_second:
			// Opens AddRemarkActivity with the card and a from_card_detail flag, unless
			// CommonUtils.isFastClick() returns true.
			if(!CommonUtils.isFastClick()){
				i.setClass(this, AddRemarkActivity.class);
				i.putExtra("intent_card", card);
				i.putExtra("from_card_detail", true);
				startActivity(i);
			}
		break;

		case R.id.photo:
			// Tries the remote photo path first, then an existing local photo file, then the card
			// image (imageID not empty and not "-1"). Otherwise it opens PhotoViewActivity with an
			// empty path. Without a network it shows only a toast.
			if (CommonUtils.isNetworkAvailable(this)) {
				if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
					PhotoViewActivity.start(this, card.getPhotoRemotePath(), card.getTargetId(), card.getCardID());
				} else if (!TextUtils.isEmpty(card.getPhotoLocalPath())
						&& new File(card.getPhotoLocalPath()).exists()) {
					PhotoViewActivity.start(this, card.getPhotoLocalPath());
				} else if (!TextUtils.isEmpty(card.getImageID()) && !"-1".equals(card.getImageID())) {
					i.setClass(context, CardOriginalImageActivity.class);
					i.putExtra("INTENT_KEY_CARD", card);
					startActivity(i);
				} else {
					PhotoViewActivity.start(this, "", card.getTargetId(), card.getCardID());
				}
			} else {
				ToastUtils.show(context,
						context.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
			}
			break;
			
		case R.id.layout_group:
			// Opens group selection for this one card, starting from its first group; firstGroupId
			// gives -1 when groupID is empty or not a number.
			GroupManageActivity.startSelect(this, firstGroupId(card.groupID), new String[]{card.cardID}, 0);
			Analytics.onEvent(
					"2007",
					context);
			break;

		case R.id.btn_upload_again:
			// Resets the upload of the task in imageId, restarts MessageService and redraws the
			// status. Offline, it shows only a toast.
			if (CommonUtils.isNetworkAvailable(this)) {
				ImageTaskDao.resetUpload(context, imageId);
				startService(new Intent(this, MessageService.class));
				initRecognizeState();
			} else {
				ToastUtils.show(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
			}
			break;
			
		case R.id.btn_reshoot:
			// Acts only when a recorded state exists for this card. isBack "1" goes to
			// AddBackImageActivity with the image path, and anything else goes to
			// ReShootFailCloudCardActivity. Both use request code 23456, which onActivityResult
			// handles.
			Map<String, RecognizeState> fRecognizeStateManager = JwApplication.getInstance().recognizeStates;
			if (fRecognizeStateManager != null
					&& fRecognizeStateManager.containsKey(card.cardID)) {
				RecognizeState fRecognizeState = fRecognizeStateManager
						.get(card.cardID);
				if (fRecognizeState != null) {
					if ("1".equals(fRecognizeState.isBack)) {
						
						i.setClass(this , AddBackImageActivity.class);
						i.putExtra("cardid", card.cardID);
						i.putExtra("image_path", card.imagePath);
						startActivityForResult(i,
								23456);
					} else {
						Intent intent = new Intent(this,
								ReShootFailCloudCardActivity.class);
						intent.putExtra("cardid", card.cardID);
						startActivityForResult(intent,
								23456);
					}
				}
			}
			break;
		case R.id.btn_cancel:
			// Cancel removes the task for imageId, the recorded state, and any back image file
			// next to the card image, then redraws the status area.
			ImageTaskDao.delete(context, userId, imageId);
			Map<String, RecognizeState> fRecognizeStateManager2 = JwApplication.getInstance().recognizeStates;
			if (fRecognizeStateManager2.containsKey(card.cardID)) {
				fRecognizeStateManager2.remove(card.cardID);
			}
			//to delete back card image

			if(card.imagePath!=null){
				// The back image path is the card image path with ".jpg" replaced by "_back.jpg":
				// "/x/card.jpg" gives "/x/card_back.jpg".
				String path = card.imagePath.replace(".jpg", "_back.jpg");
				File f = new File(path);
				if(f.exists()){
					f.delete();
				}
			}
			initRecognizeState();
			updateRecognizeState();
			break;
		}
	}

	protected final void saveToLocal() {
		// SaveToContactsHelper runs SaveLocalCallback once the card is saved, which reloads the
		// card and shows the tip or toast.
		SaveToContactsHelper contactSaver = new SaveToContactsHelper(this);
		contactSaver.save(card.getCardid(),
				new SaveLocalCallback(this));
	}

	protected final void showDeleteDialog() {
		// 弹出对话框
		AlertDialogBuilder dialog = new AlertDialogBuilder(CardDetailBaseActivity.this);
		dialog.setTitle(this.getString(R.string.deletecard));
		dialog.setMessage(this.getString(R.string.deletecardtv));
		// The cancel button only closes the dialog. Confirming deletes the card through
		// DeleteConfirmListener.
		dialog.setNegativeButton(this.getString(R.string.cancel),new DeleteCancelListener(this));
		dialog.setPositiveButton(this.getString(R.string.sure),new DeleteConfirmListener(this));
		dialog.show();
	}

	void startMessageService() {
		startService(new Intent(this, MessageService.class));
	}

	/** 保存到通讯录后的提示 */
	void showContactSavedTip() {
		// The tip dialog needs all of the following: a login mode other than "5" (a missing mode
		// reads as "5" here, so no tip), no device skip, no contact upload yet, the tip not shown
		// before, and no skip time or one older than 86400000 ms (24 hours). Otherwise it shows a
		// toast.
		if (!AppPreferences.getString("loginMode", "5").equals("5") && !DeviceUtils.shouldSkipContactTip()
				&& !AppPreferences.getBoolean(userId, "contact_uploaded", false)
				&& !AppPreferences.getBoolean(userId, "showed_tip_add_contacts_after_store_card_mobile", false)
				&& (AppPreferences.getLong(userId, "contact_lead_skip_time", 0L) == 0L
						|| System.currentTimeMillis() - AppPreferences.getLong(userId, "contact_lead_skip_time", 0L)
						> 86400000L)) {
			LogUtil.d("showContactSavedDialog called");
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(getString(R.string.congratulations));
			builder.setMessage(getString(R.string.msg_save_contact_success));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.go_and_see), new GoSeeContactsListener(this));
			AlertDialogView dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			CommonUtils.showDialog(this, dialog);
			// The flag is stored so the dialog appears at most once per user.
			AppPreferences.putBoolean(userId, "showed_tip_add_contacts_after_store_card_mobile", true);
			AppPreferences.commit();
		} else if (showSaveSuccess) {
			ToastUtils.show(this, getString(R.string.savesuccess));
			showSaveSuccess = false;
		} else {
			ToastUtils.show(this,
					getResources().getString(R.string.updatesuccess));
		}
	}

	/**
	 * Re-reads the card before sharing. When bit 1 of sync is set the share is refused with a
	 * toast: a sync of 3 gives 3 & 1 = 1, a toast; a sync of 2 gives 0, the WeChat share.
	 */
	protected final void uploadCard() {
		if (CardDao
				.queryCard(this, card)) {
			if ((card.getSync() & 1) == 1) {
				ToastUtils
						.makeText(getApplicationContext(),
								R.string.network_is_slow, 0).show();
			} else {
				WeChatHelper wchat = WeChatHelper.getInstance();
				wchat.shareCard(card);
			}
		} else {
			// When the card is not found, it uses the same card id map fallback as onStart and
			// then applies the same sync check.
			String cardId = JwApplication.getInstance().getCardIdMap().get(card.cardID);
			if (!TextUtils.isEmpty(cardId)) {
				card.cardID = cardId;
				cardFound = CardDao
						.queryCard(this, card);
				JwApplication.getInstance().getCardIdMap().clear();
				if (cardFound) {
					if ((card.getSync() & 1) == 1) {
						ToastUtils.makeText(getApplicationContext(),
								R.string.network_is_slow, 0).show();
					} else {
						WeChatHelper wchat2 = WeChatHelper
								.getInstance();
						wchat2.shareCard(card);
					}
				}
			}
		}

		if (menuPopup != null) {
			menuPopup.dismiss();
		}
	}

	void shareBySms() {
		try {
			Uri uri = Uri.parse("smsto:");
			// An "smsto:" URI with no recipient lets the user pick one. Failures such as a missing
			// SMS app are logged and told.
			Intent intent = new Intent("android.intent.action.SENDTO", uri);
			// The message body is built from the card by CardTextUtils. The SMS app fills in the
			// recipient.
			intent.putExtra("sms_body", CardTextUtils.buildShareText(this, card, 1001));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(this, getString(R.string.noSmSFunc));
		}
		if (menuPopup != null) {
			menuPopup.dismiss();
		}
	}

	/**
	 * Pages are headView first, then the front image, then a back image only when both picUrl and
	 * backPicUrl exist. A card with no image path, URL or usable imageID falls back to the local
	 * task. When there is no task either, the pager is left unchanged.
	 */
	protected final void initImagePager(CardInfo card,
			View headView) {
		if (card != null
				&& (!TextUtils.isEmpty(card.imagePath)
						|| !TextUtils.isEmpty(card.picUrl)
						|| !TextUtils.isEmpty(card.backPicUrl)
						|| (!TextUtils.isEmpty(card.getImageID())
								&& !card.getImageID().equals("-1") && !card.getImageID().equals("0")))) {
				List<View> views = new LinkedList<View>();
				views.add(headView);
				
				//如果有图片路径，使用网络图片展示
				ImageView imageView = new WebImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setPadding(2, 2, 2, 2);
				imageView.setBackgroundResource(R.drawable.contact_info_bg);
				// The source is chosen in this order: imagePath, then picUrl, then backPicUrl.
				// When only imageID qualified, url stays null.
				if (!TextUtils.isEmpty(card.getImagePath())) {
					((WebImageView) imageView).setImageUrl(card.getImagePath(),
							ImageOptions.DEFAULT);
				} else {
					String url = null;
					if(!TextUtils.isEmpty(card.picUrl)){
						url = card.picUrl;
					}
					else if(!TextUtils.isEmpty(card.backPicUrl)){
						url = card.backPicUrl;
					}
					
					((WebImageView) imageView).setImageUrl(url,
							ImageOptions.DEFAULT);
				}
				
				imageView.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						showOriginalImage(false);
					}
				});

				views.add(imageView);
				
				//添加背面图片
				if(!TextUtils.isEmpty(card.picUrl) && !TextUtils.isEmpty(card.backPicUrl)){
					ImageView imageView2 = new WebImageView(this);
					imageView2.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					imageView2.setScaleType(ScaleType.FIT_CENTER);
					imageView2.setPadding(2, 2, 2, 2);
					imageView2.setBackgroundResource(R.drawable.contact_info_bg);
					((WebImageView) imageView2).setImageUrl(card.backPicUrl,
								ImageOptions.DEFAULT);
					
					imageView2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showOriginalImage(true);
						}
					});

					views.add(imageView2);
				}
				
				imagePagerAdapter = new HeaderPagerAdapter(this, views);
				// The same object serves as page listener and adapter, so HeaderPagerAdapter must
				// implement both types for these casts to hold.
				imagePager.setOnPageChangeListener((ViewPager.OnPageChangeListener) imagePagerAdapter);
				imagePager
						.setAdapter((android.support.v4.view.PagerAdapter) imagePagerAdapter);
		} else {
				// 否则从本地识别记录中加载图片
				CardImageTask imageRecord = ImageTaskDao.queryByImageId(context, 
						userId, card.imageID);
				if (imageRecord != null) {
					List<View> views = new LinkedList<View>();
					views.add(headView);

					ImageView imageView = new ImageView(this);
					imageView.setPadding(2, 2, 2, 2);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView
							.setBackgroundResource(R.drawable.contact_info_bg);
					try {
						// Decoding is capped at 480000 pixels. Any decode failure shows the d_card
						// placeholder instead.
						int maxNumOfPixels = 480000;
						imageView.setImageBitmap(CommonUtils.decodeBitmap(
								imageRecord.getImagePath(), maxNumOfPixels));
					} catch (Exception e) {
						imageView
								.setImageResource(R.drawable.d_card);
					}
					
					imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showOriginalImage(false);
						}
					});
					views.add(imageView);

					imagePagerAdapter = new HeaderPagerAdapter(this, views);
					imagePager.setOnPageChangeListener((ViewPager.OnPageChangeListener) imagePagerAdapter);
					imagePager
							.setAdapter((android.support.v4.view.PagerAdapter) imagePagerAdapter);
				}
		}
	}
	
	/**
	 * isBackImage is true only for the back page of the pager.
	 */
	protected final void showOriginalImage(boolean isBackImage) {
		Intent i = new Intent(context, CardOriginalImageActivity.class);
		i.putExtra("INTENT_KEY_CARD", card);
		i.putExtra("showBack", isBackImage);
		startActivity(i);
	}

	/**
	 * Handles the rows of the option menu. Edit, save, view, delete and the SMS share all close
	 * the menu.
	 */
	class MyMenuClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_card:
				Intent i = new Intent(CardDetailBaseActivity.this,
						EditDetailActivity.class);
				// Passes the extras onStart updated, so the edit screen receives the resolved
				// cardId, and the card the edit form reads.
				i.putExtras(intentExtras);
				i.putExtra("card", card);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				Analytics.onEvent(
						"2009",
						context);
				if (menuPopup != null) {
					menuPopup.dismiss();
				}

				break;
			// The menu is dismissed before saving, because saving later shows a dialog or toast.
			case R.id.save_tolocal:
				if (menuPopup != null) {
					menuPopup.dismiss();
				}
				saveToLocal();
				Analytics.onEvent(
						"2004",
						context);
				break;
			case R.id.check_card:
				// Uses the same test as initImagePager. Without any image it shows a "no original
				// image" dialog that a touch outside cannot close.
				if (card != null
						&& (!TextUtils.isEmpty(card.imagePath)
								|| !TextUtils.isEmpty(card.picUrl) 
								|| !TextUtils.isEmpty(card.backPicUrl) 
								|| (!TextUtils.isEmpty(card.getImageID()) && !card
										.getImageID().equals("-1") && !card
										.getImageID().equals("0")) )) {
					showOriginalImage(false);
					if (menuPopup != null) {
						menuPopup.dismiss();
					}
				} else {
					if (menuPopup != null) {
						menuPopup.dismiss();
					}
					AlertDialogBuilder builder = 
							new AlertDialogBuilder(CardDetailBaseActivity.this);
					builder.setMessage(R.string.no_origin_img);
					builder.setPositiveButton(getString(R.string.i_know), new OriginImageListener(this));
					AlertDialogView dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				break;
			case R.id.share_card:
				// WeChat is offered only when it is installed and the card type is not "2".
				// Otherwise SMS is the only choice.
				boolean hasCard = WeChatHelper.getInstance().isWeChatInstalled() && !card.getCardType().equals("2");
				if (hasCard) {
					String[] Item = new String[3];
					Item[0] = getString(R.string.share_by_wechat);
					Item[1] = getString(R.string.share_by_sms);
					Item[2] = getString(R.string.cancel);
					new AlertDialogBuilder(CardDetailBaseActivity.this)
					.setTitle(R.string.share_card)
					.setItems(Item, new WechatShareListener(
									CardDetailBaseActivity.this)).show();
				} else {
					String[] Item = new String[2];
					Item[0] = getString(R.string.share_by_sms);
					Item[1] = getString(R.string.cancel);
					new AlertDialogBuilder(
							CardDetailBaseActivity.this).setTitle(
							R.string.share_card)
							.setItems(Item, new SmsShareListener(CardDetailBaseActivity.this))
							.show();
				}
				break;
			case R.id.delete_card:
				showDeleteDialog();
				Analytics.onEvent(
						"2010",
						context);

				if (menuPopup != null) {
					menuPopup.dismiss();
				}
				break;
			}
		}

	}

	/**
	 * Returns and stores true when the database has an uploading or recognizing task for this
	 * card, or when middleResult is "1" or "2".
	 */
	public boolean updateRecognizeState() {
		if (ImageTaskDao.getUploadingCount(context, card.cardID) != 0
				|| ImageTaskDao.getRecognizingCount(context, card.cardID) != 0) {
			isRecognizing = true;
			optionButton.setBackgroundResource(R.drawable.nav_mingpianshezhi);
		} else {
			isRecognizing = false;
			optionButton.setBackgroundResource(R.drawable.nav_mingpianshezhi);
		}
		if ("1".equals(card.middleResult)
				|| "2".equals(card.middleResult)) {
			isRecognizing = true;
			optionButton.setBackgroundResource(R.drawable.nav_mingpianshezhi);
		}
		LogUtil.i("isRecognizing:" + isRecognizing);
		return isRecognizing;
	}

	/** 根据上传/识别状态消息刷新状态栏 */
	void onRecognizeMessage(AppListener message) {
		LogUtil.i("mCard.cardID:" + card.cardID + "message.getCardId()" + message.getCardId()
				+ "message.status:" + message.getStatus());
		// The group and remark rows are re-enabled first. Only status 3 locks them again.
		groupRow.setEnabled(true);
		arrowIcon.setVisibility(View.VISIBLE);
		remarkRow.setEnabled(true);
		// Messages for other cards are ignored. card.cardID must be non-null here.
		if (card.cardID.equals(message.getCardId())) {
			imageId = message.getImageId();
			String isBack = message.getIsBack();
			LogUtil.i("mCard.imagePath:" + card.imagePath);
			// The card is reloaded so that middleResult and imagePath reflect what the service
			// just stored.
			CardDao.queryCard(this, card);
			LogUtil.i("after Cards.queryCard --mCard.imagePath:" + card.imagePath);
			imageRecord = ImageTaskDao.queryByCardId(context, userId, card.getCardid());
			recognizeStatusView.setVisibility(View.VISIBLE);
			// New layout params are made for each message. States with buttons align the text left
			// and centred vertically, and plain states centre it.
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statusIcon.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			recognizeFailedButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			LogUtil.i("broadcast status:" + message.getStatus());
			switch (message.getStatus()) {
			case 0:// 待上传
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				statusText.setText(R.string.wait_for_upload);
				actionButton.setVisibility(View.VISIBLE);
				break;
			case 1:// 上传中
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if ("1".equals(isBack)) {
					statusText.setText(R.string.reverse_uploading);
					break;
				}
				statusText.setText(R.string.uploading);
				break;
			case 2:// 上传失败
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				if ("1".equals(isBack)) {
					statusText.setText(R.string.reverse_upload_failed);
				} else {
					statusText.setText(R.string.upload_failed);
				}
				retryButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				break;
			case 3:// 上传完成，识别中
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if ("1".equals(isBack)) {
					statusText.setText(R.string.reverse_recognizing);
				} else {
					statusText.setText(R.string.upload_success_and_cloud_recognizing);
				}
				groupRow.setEnabled(false);
				arrowIcon.setVisibility(View.GONE);
				remarkRow.setEnabled(false);
				break;
			case 4:// 识别成功
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				// With middleResult "1" or "2" the status keeps its text, and no hide is
				// scheduled.
				if ("1".equals(card.middleResult)) {
					statusText.setText(R.string.cloud_ocr_finished);
					break;
				}
				if ("2".equals(card.middleResult)) {
					statusText.setText(R.string.initial_verify_finished);
					break;
				}
				if ("1".equals(isBack)) {
					statusText.setText(R.string.reverse_recognize_success);
				} else {
					statusText.setText(R.string.recognize_succeed);
				}
				// After 3000 ms RefreshHandler hides the area, reloads the card and rebuilds the
				// list.
				refreshHandler.sendEmptyMessageDelayed(34325, 3000L);
				break;
			case 5:// 识别失败
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				if ("1".equals(isBack)) {
					statusText.setText(R.string.reverse_recognize_failed);
				} else {
					statusText.setText(R.string.recognize_failed);
				}
				recognizeFailedButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				// The details are rebuilt so the failure is reflected at once.
				refreshDetail();
				String messageCardId = message.getCardId();
				String messageImageId = message.getImageId();
				// Recording the failure lets initRecognizeState show it again while the app runs,
				// and lets the reshoot button find isBack.
				JwApplication.getInstance().recognizeStates.put(messageCardId,
						new RecognizeState(messageCardId, messageImageId, 5, isBack));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The same rebuild as onResume, preceded by updateRecognizeState so that the menu gate matches
	 * the reloaded card.
	 */
	protected void refreshDetail() {
		updateRecognizeState();
		refreshAll();
		detailAdapter = new CardDetailAdapter(this, detailEntries);
		refreshFields();
		getListView().setAdapter(detailAdapter);
	}

	/** 淡出并隐藏识别状态区域 */
	void hideRecognizeStatus() {
		// The recorded state is dropped first, so a later initRecognizeState will not show the
		// area again.
		Map<String, RecognizeState> manager = JwApplication.getInstance().recognizeStates;
		if (manager.containsKey(card.cardID)) {
			manager.remove(card.cardID);
		}
		// An alpha animation does not keep its end state by itself, so StatusFadeOutListener sets
		// the view to GONE when the 500 ms fade ends.
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(500L);
		animation.setAnimationListener(new StatusFadeOutListener(this));
		recognizeStatusView.startAnimation(animation);
	}

	/**
	 * Redraws the status area from three sources, in order of precedence. First, a middleResult of
	 * "1" or "2" shows its text, locks the group and remark rows, and returns. Otherwise the local
	 * task for this card sets the text from its upload and recognize states. Last, a state
	 * recorded in JwApplication.getInstance().recognizeStates for this card overrides that text and
	 * imageId.
	 */
	private void initRecognizeState() {
		LogUtil.i("initRecognizeState ... mCard.cardID:" + card.cardID);

		// Every status element is hidden first. Each branch below shows only what it needs.
		recognizeStatusView.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusIcon.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		recognizeFailedButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		imageRecord = ImageTaskDao.queryByCardId(context, userId,
				card.getCardid());

		if ("1".equals(card.middleResult)) {
			recognizeStatusView.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			statusText.setLayoutParams(params);
			statusIcon.setVisibility(View.VISIBLE);
			statusText.setText(R.string.cloud_ocr_finished);
			// 上传过后不能编辑分组和备注
			groupRow.setEnabled(false);
			arrowIcon.setVisibility(View.GONE);
			remarkRow.setEnabled(false);
			return;
		} else if ("2".equals(card.middleResult)) {
			recognizeStatusView.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			statusText.setLayoutParams(params);
			statusIcon.setVisibility(View.VISIBLE);
			statusText.setText(R.string.initial_verify_finished);
			// 上传过后不能编辑分组和备注
			groupRow.setEnabled(false);
			arrowIcon.setVisibility(View.GONE);
			remarkRow.setEnabled(false);
			return;
		}else{
			groupRow.setEnabled(true);
			arrowIcon.setVisibility(View.VISIBLE);
			remarkRow.setEnabled(true);
		}

		// Task states map to texts. For example, upload "1" with recognize "2" shows
		// recognize_failed with its buttons and records status 5. A task matching no branch leaves
		// the status area visible with no new text.
		if (imageRecord != null) {
			imageId = imageRecord.getImageId();
			recognizeStatusView.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.VISIBLE);
			if ("4".equals(imageRecord.getUploadState())) {// 待上传
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				statusText.setText(R.string.wait_for_upload);
				actionButton.setVisibility(View.VISIBLE);
			} else if ("0".equals(imageRecord.getUploadState())) {// 上传中
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if("1".equals(imageRecord.getIsBack())){
					statusText.setText(R.string.reverse_uploading);
				}
				else{
					statusText.setText(R.string.uploading);
				}
			} else if ("1".equals(imageRecord.getUploadState())
					&& "0".equals(imageRecord.getRecognizeState())) {// 上传完成，识别中
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if("1".equals(imageRecord.getIsBack())){
					statusText.setText(R.string.reverse_recognizing);
				}else{
					statusText.setText(R.string.upload_success_and_cloud_recognizing);
				}
			} else if ("1".equals(imageRecord.getUploadState())
					&& "1".equals(imageRecord.getRecognizeState())) {// 上传完成，识别成功
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if("1".equals(imageRecord.getIsBack())){
					statusText.setText(R.string.reverse_recognize_success);
				} else{
					statusText.setText(R.string.recognize_succeed);
				}
			} else if ("1".equals(imageRecord.getUploadState())
					&& "2".equals(imageRecord.getRecognizeState())) {// 上传完成，识别失败
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				if("1".equals(imageRecord.getIsBack())){
					statusText.setText(R.string.reverse_recognize_failed);
				} else{
					statusText.setText(R.string.recognize_failed);
				}
				// Recorded as onRecognizeMessage does, so the reshoot button acts after a restart.
				JwApplication.getInstance().recognizeStates.put(card.cardID,
						new RecognizeState(card.cardID, imageId, 5, imageRecord.getIsBack()));

				recognizeFailedButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
			} else if ("2".equals(imageRecord.getUploadState())
					|| "5".equals(imageRecord.getUploadState())) {// 上传失败
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				if("1".equals(imageRecord.getIsBack())){
					statusText.setText(R.string.reverse_upload_failed);
				} else{
					statusText.setText(R.string.upload_failed);
				}

				retryButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);

			}
		}

		// A recorded state overrides the task's text. A recorded 4 also schedules the delayed
		// hide, which a task in the success state alone never does.
		Map<String, RecognizeState> fRecognizeStateManager = JwApplication.getInstance().recognizeStates;
		if (fRecognizeStateManager.containsKey(card.cardID)) {
			recognizeStatusView.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.VISIBLE);
			RecognizeState fRecognizeState = fRecognizeStateManager
					.get(card.cardID);
			imageId = fRecognizeState.imageId;
			if (fRecognizeState.status == 4) {// 识别成功
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				statusText.setLayoutParams(params);
				if("1".equals(fRecognizeState.isBack)){
					statusText.setText(R.string.reverse_recognize_success);
				}
				else{
					statusText.setText(R.string.recognize_succeed);
				}
				
				refreshHandler.sendEmptyMessageDelayed(
						34325, 3000L);
			} else if (fRecognizeState.status == 5) {// 识别失败
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				statusText.setLayoutParams(params);
				if("1".equals(fRecognizeState.isBack)){
					statusText.setText(R.string.reverse_recognize_failed);
				}
				else{
					statusText.setText(R.string.recognize_failed);
				}
				
				recognizeFailedButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reshoot request 23456 with RESULT_OK is handled. Dropping the recorded failure
		// and redrawing removes the failure text once a new shot is taken.
		if (requestCode == 23456) {
			if (resultCode == Activity.RESULT_OK) {
				Map<String, RecognizeState> manager = JwApplication.getInstance().recognizeStates;
				if (manager != null && manager.containsKey(card.cardID)) {
					RecognizeState tempState = manager.get(card.cardID);
					if (tempState != null) {
						manager.remove(card.cardID);
						initRecognizeState();
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Created in onCreate. onDestroy clears its queue.
	 */
	Handler refreshHandler;
	
	@Override
	protected void onDestroy() {
		// Pending messages are removed before unregistering, so a queued hide cannot run on a
		// destroyed screen. Exceptions are only printed so that super.onDestroy still runs.
		try {
			refreshHandler.removeCallbacksAndMessages(null);
			messageReceiver.unregister();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** Opens the card's edit screen with the extras of this screen. */
	final void openEditScreen() {
		// Passes the same extras and card as the menu's edit item, but without the slide
		// transition.
		Intent i = new Intent(this, EditDetailActivity.class);
		i.putExtras(intentExtras);
		i.putExtra("card", card);
		startActivity(i);
	}

	/** The first of a card's groups ("3,5" gives 3), -1 for none. */
	static int firstGroupId(String groupIds) {
		try {
			// A null, empty or non-numeric first part throws, and that gives -1.
			return Integer.parseInt(groupIds.split(",")[0].trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** Opens a uri with the app that handles it. */
	final void openUri(String action, String uri) {
		// Without an app for the uri, startActivity throws ActivityNotFoundException, which is
		// left to the caller.
		startActivity(new Intent(action, Uri.parse(uri)));
	}

	/** A web address as the browser takes it: "www.a.com" becomes "http://www.a.com". */
	static String toWebUrl(String value) {
		// value must be non-null. The prefix test is on the trimmed text.
		String url = value.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	/** Dialog 10001: "fill in the mobile" opens the edit screen. */
	static class FillMobileListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;

		FillMobileListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dialogs 10001 and 10011 share this action: open the edit screen with the current
			// extras.
			activity.openEditScreen();
		}
	}

	/** Dialog 10002: sends the card's image to the cloud recognition. */
	static class CloudRecognizeListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;

		CloudRecognizeListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An empty image path makes addCardImage do nothing.
			activity.addCardImage(activity.card.getImagePath());
		}
	}

	/** Dialog 10011: an illegal mobile number is corrected on the edit screen. */
	static class IllegalMobileListener extends FillMobileListener {
		IllegalMobileListener(CardDetailBaseActivity activity) {
			super(activity);
		}
	}

	/** Dialog 10012: completing the user's own card, on the my-card screen. */
	static class CompleteInfoListener extends FixCardListener {
		CompleteInfoListener(CardDetailBaseActivity activity) {
			super(activity);
		}
	}

	/** Closes the full-text dialog. */
	static class LongTextOkListener extends CloseDialogListener {
		LongTextOkListener(CardDetailBaseActivity activity) {
		}
	}

	/** Closes the "no original image" dialog. */
	static class OriginImageListener extends CloseDialogListener {
		OriginImageListener(CardDetailBaseActivity activity) {
		}

		OriginImageListener(MyMenuClickListener menu) {
		}
	}

	/** "Go and see" after saving: the phone's address book. */
	static class GoSeeContactsListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;

		GoSeeContactsListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.openUri(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI.toString());
		}
	}

	/** Mobile row: 0 call, 1 send a message, 2 cancel. */
	static class MobileActionListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;
		private final String mobile;

		MobileActionListener(CardDetailBaseActivity activity, String mobile) {
			this.activity = activity;
			this.mobile = mobile;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// ACTION_DIAL only fills the dialer with the number and does not place the call. Item
			// 2 only dismisses the dialog.
			if (which == 0) {
				activity.openUri(Intent.ACTION_DIAL, "tel:" + mobile);
			} else if (which == 1) {
				activity.openUri(Intent.ACTION_SENDTO, "smsto:" + mobile);
			}
			dialog.dismiss();
		}
	}

	/** An item menu whose first item does the row's action and whose others cancel; the menu closes. */
	abstract static class FirstItemListener implements DialogInterface.OnClickListener {
		final CardDetailBaseActivity activity;
		final CardEntry entry;

		FirstItemListener(CardDetailBaseActivity activity, CardEntry entry) {
			this.activity = activity;
			this.entry = entry;
		}

		abstract void onFirstItem();

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any other item just falls through to the dismissal.
			if (which == 0) {
				onFirstItem();
			}
			dialog.dismiss();
		}
	}

	/** Phone row: 0 call, 1 cancel. */
	static class CallListener extends FirstItemListener {
		CallListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			// The number is stripped first, so "010-1234 5678" dials "01012345678".
			activity.openUri(Intent.ACTION_DIAL, "tel:" + getMobileNum2(entry.value));
		}
	}

	/** E-mail row: 0 write a mail, 1 cancel. */
	static class EmailActionListener extends FirstItemListener {
		EmailActionListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			activity.openUri(Intent.ACTION_SENDTO, "mailto:" + entry.value.trim());
		}
	}

	/** Address row: 0 show it on a map, 1 cancel. */
	static class MapListener extends FirstItemListener {
		MapListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			// The address goes into a geo query with spaces encoded, so "Main St 1" becomes
			// "Main%20St%201".
			activity.openUri(Intent.ACTION_VIEW, "geo:0,0?q=" + Uri.encode(entry.value.trim()));
		}
	}

	/** Website row: 0 open it in the browser, 1 cancel. */
	static class WebsiteListener extends FirstItemListener {
		WebsiteListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			activity.openUri(Intent.ACTION_VIEW, toWebUrl(entry.value));
		}
	}

	/** Company row: 0 the company introduction (a web search for the name), 1 cancel. */
	static class CompanyListener extends FirstItemListener {
		CompanyListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			// Sends a web search for the trimmed company name to whatever app handles
			// ACTION_WEB_SEARCH.
			Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
			i.putExtra(SearchManager.QUERY, entry.value.trim());
			activity.startActivity(i);
		}
	}

	/** Related-company row: as the company row. */
	static class RelatedCompanyListener extends CompanyListener {
		RelatedCompanyListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}
	}

	/** "Store" row: 0 saves (or updates) the card in the phone's contacts, 1 cancel. */
	static class StoreListener extends FirstItemListener {
		StoreListener(CardDetailBaseActivity activity, CardEntry entry) {
			super(activity, entry);
		}

		@Override
		void onFirstItem() {
			// Copies the new-or-update choice made in onEntryClick before saving, so the toast
			// after saving matches it.
			activity.showSaveSuccess = activity.showOriginal;
			activity.saveToLocal();
		}
	}

	/** Weibo row: 0 opens the Weibo page loadCardData found, 1 cancel. */
	static class WeiboListener extends FirstItemListener {
		WeiboListener(CardDetailBaseActivity activity) {
			super(activity, null);
		}

		@Override
		void onFirstItem() {
			// Does nothing when pendingCardId is empty. Otherwise the value goes through toWebUrl.
			if (!TextUtils.isEmpty(activity.pendingCardId)) {
				activity.openUri(Intent.ACTION_VIEW, toWebUrl(activity.pendingCardId));
			}
		}
	}

	/** Share menu with WeChat: 0 WeChat, 1 SMS, 2 cancel. */
	static class WechatShareListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;

		WechatShareListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 2 cancels and only dismisses the dialog.
			if (which == 0) {
				activity.uploadCard();
			} else if (which == 1) {
				activity.shareBySms();
			}
			dialog.dismiss();
		}
	}

	/** Share menu without WeChat: 0 SMS, 1 cancel. */
	static class SmsShareListener extends FirstItemListener {
		SmsShareListener(CardDetailBaseActivity activity) {
			super(activity, null);
		}

		@Override
		void onFirstItem() {
			activity.shareBySms();
		}
	}

	static class DeleteCancelListener extends CloseDialogListener {
		DeleteCancelListener(CardDetailBaseActivity activity) {
		}
	}

	/** Deletes the card (marked deleted, then synced to the server) and closes the screen. */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final CardDetailBaseActivity activity;

		DeleteConfirmListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog closes first. The card is then marked deleted, a CARD_CHANGED event tells
			// other screens to reload, MessageService is started, and the screen closes.
			dialog.dismiss();
			CardDeleteController controller = new CardDeleteController(activity);
			controller.markDeleted(java.util.Collections.singletonList(activity.card.getCardID()));
			EventBus.getDefault().post(new CardEvent(CardEvent.CARD_CHANGED));
			ToastUtils.show(activity, activity.getString(R.string.deletesuccess));
			activity.startMessageService();
			activity.finish();
		}
	}

	/** A touch on the menu's background closes the menu. */
	static class MenuTouchListener implements View.OnTouchListener {
		private final CardDetailBaseActivity activity;

		MenuTouchListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
				activity.menuPopup.dismiss();
			}
			// Returning false leaves the touch unconsumed after the menu is dismissed.
			return false;
		}
	}

	/** Runs once the card is saved in the phone's contacts. */
	static class SaveLocalCallback implements Runnable {
		private final CardDetailBaseActivity activity;

		SaveLocalCallback(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Nothing is done once the screen is finishing. Otherwise the card is re-read so the
			// rebuilt rows show its saved state.
			if (!activity.isFinishing()) {
				CardDao.queryCard(activity, activity.card);
				activity.showContactSavedTip();
				activity.refreshDetail();
			}
		}
	}

	/** Hides the status area once it has faded out. */
	static class StatusFadeOutListener implements Animation.AnimationListener {
		private final CardDetailBaseActivity activity;

		StatusFadeOutListener(CardDetailBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.recognizeStatusView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Message 34325: the recognition succeeded a while ago; hide the status and show the new data. */
	static class RefreshHandler extends Handler {
		/**
		 * A weak reference lets a delayed message outlive the activity without holding on to it.
		 */
		private final java.lang.ref.WeakReference<CardDetailBaseActivity> ref;

		RefreshHandler(CardDetailBaseActivity activity) {
			ref = new java.lang.ref.WeakReference<CardDetailBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CardDetailBaseActivity activity = ref.get();
			// Only message 34325 is handled, and only while the screen is alive.
			if (activity == null || activity.isFinishing() || msg.what != 34325) {
				return;
			}
			activity.hideRecognizeStatus();
			CardDao.queryCard(activity, activity.card);
			activity.refreshDetail();
		}
	}

	/** The upload and recognition broadcasts of the message service, for this screen. */
	static class CardMessageReceiver extends ActivityPresenter<AppListener> {
		private final CardDetailBaseActivity owner;

		CardMessageReceiver(Activity activity, CardDetailBaseActivity owner) {
			// Listens for MessageService.ACTION_RECOGNIZE. Each intent is wrapped in an
			// AppListener and passed to the owner's onRecognizeMessage.
			super(activity, MessageService.ACTION_RECOGNIZE);
			this.owner = owner;
		}

		@Override
		protected AppListener toMessage(Intent intent) {
			return new AppListener(intent);
		}

		@Override
		protected void onMessage(AppListener message) {
			owner.onRecognizeMessage(message);
		}
	}
}
