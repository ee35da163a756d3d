/*
 * Hosts the app's main tab screen: a TabHost with five tabs, switched by the bottom
 * CheckedTextView buttons through setCurrentTab, which records the tag in the static currentTab.
 * Other screens reach the live screen through the static instance to switch tabs, toggle the tab
 * bar and mask, post notifications and badge counts; tab work is posted to tabHost and badge
 * counts go through MainHandler, so both run on the main thread. onCreate sends a user without a
 * stored user ID to the lead screen; otherwise it picks the account type, loads my card into
 * JwApplication, builds the tabs, registers receivers and the presenter, and counts unread
 * messages. The message badge is compared against a per-user stored count, while the new-card
 * badge is driven by pendingTags, which receivers fill and the home tab empties.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.app.ActivityPresenter;
import com.pellezo.card.app.AppListener;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.config.Constants;
import com.pellezo.card.dao.MessageDao;
import com.pellezo.card.dialog.LogoutDialog;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.MediaType;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.entity.dao.ChatMessageStore;
import com.pellezo.card.entity.dao.ContactTable;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.sync.SyncThread;
import com.pellezo.card.picture.PictureTabActivity;
import com.pellezo.card.receiver.NewMessageBroadcast;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.util.ClipboardUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NavigatTabActivity extends PictureTabActivity implements
		View.OnClickListener {

	/**
	 * Set near the end of the logged-in path of onCreate and again in onResume when null;
	 * onDestroy clears it only while it still points to that activity, and every static helper
	 * here checks it for null first.
	 */
	public static NavigatTabActivity instance = null;
	/** The live tab host, as the newer screens name it (same object as {@link #instance}). */
	public static NavigatTabActivity sInstanceself = null;
	/**
	 * Last count handed to setMessageNum; read by getMessageNum and saved as the hidden-badge
	 * count when the message button is tapped.
	 */
	private static int messageNum = 0;

	/**
	 * Taken from the "newuser" extra in onCreate, false when the extra is absent.
	 */
	public static boolean newUser = false;
	/**
	 * Time of the last photo-button tap, as kept by isClickAllowed.
	 */
	private long lastClickTime = 0;
	public static boolean dialogShown = false;
	TabHost tabHost;
	private String previousTab;

	Dialog dialog = null;

	CheckedTextView homeRadio, messageRadio, photoRadio, meRadio;

	/**
	 * Static so that the static setMessageNum, run by MainHandler, can reach the badge without an
	 * instance.
	 */
	static TextView messageBadge;

	/**
	 * Full-screen mask; a tap on it closes the action menu of whichever tab registered a
	 * CloseActionMenuListener.
	 */
	public static View backgroundView;

	/**
	 * Tag of the tab last chosen through setCurrentTab (or from the "tab" extra); the new-card
	 * receivers and setMessageNum compare it with "home" and "message".
	 */
	private static String currentTab;

	Context appContext;

	String userId;

	private boolean loadingFlag = false;
	private boolean checkedFlag = false;
	/**
	 * Running totals across notifications of types 2 and 1; once a total passes 1 the notification
	 * text shows the count instead of a name. Nothing in this class resets them.
	 */
	public static int recommendNum = 0;
	public static int updateNum=0;
	
	/**
	 * Created in onCreate; onPrepareDialog reads its "count" entry into dialog 102, and getInt
	 * gives 0 when no such key is present.
	 */
	Bundle countBundle;

	// 在通知栏显示消息
	NotificationManager notificationManager;
	Notification notification;

	private TextView newCardNumView;

	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	/**
	 * Registered near the end of onCreate and unregistered in onDestroy, which tolerates null when
	 * onCreate left early for the lead screen.
	 */
	private ActivityPresenter<AppListener> navPresenter;

	/**
	 * Bound to the main looper, so postBadgeCount may be called from any thread while the badge
	 * view is still touched only on the main thread.
	 */
	private static Handler mainHandler = new MainHandler();

	/**
	 * Does nothing without a live tab host or when that tab is already shown (the tag compare
	 * ignores case). Otherwise it first posts the event that ends bulk-operation mode, then
	 * switches through tabHost.post so the change runs on the UI thread after the work already
	 * queued.
	 */
	public static void changeTabTo(String tag) {

		if ((instance != null)
				&& (!instance.tabHost.getCurrentTabTag().equalsIgnoreCase(tag))) {
		
			EventBus.getDefault().post("exitBulkOperatorModeAtOnce");
			instance.tabHost.post(new ChangeTabRunnable(tag));
			
			Logger.debug("lingling is testing", "changeTabTo: " + tag);
		}
	}

	/**
	 * 显示消息气泡
	 * 
	 * @param num 消息数量
	 */
	public static void postBadgeCount(int num) {
		Message msg;
		if (mainHandler != null) {
			// What 10 is the only code MainHandler acts on; the int is boxed to an Integer, which
			// handleMessage checks for before casting.
			msg = mainHandler.obtainMessage(10);
			msg.obj = num;
			mainHandler.sendMessage(msg);
		}
	}


	/**
	 * Delegates to checkMycardStatus of the live tab host and does nothing when there is none.
	 */
	public static void checkMycardState() {
		if (instance != null)
			instance.checkMycardStatus();
	}


	public static void finishActivity() {
		try {
			if (instance != null) {
				// Any exception from finish is printed and swallowed.
				instance.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void restartActivity() {
		// Uses instance both as the context and as the launcher, so it needs a live tab host.
		// FLAG_ACTIVITY_CLEAR_TOP brings the running tab host forward and finishes the activities
		// above it in the task.
		Intent i = new Intent(NavigatTabActivity.instance,
				NavigatTabActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NavigatTabActivity.instance.startActivity(i);
	}

	/**
	 * 启动NavigatTabActivity
	 * 
	 * @param activity
	 *            启动的Activity,在该Activity中启动
	 * @param inner
	 *            其中的数据
	 */
	public static void startNavigatTab(final Context activity, Bundle inner) {

		Intent i = new Intent(activity, NavigatTabActivity.class);
		if (inner != null)
			i.putExtras(inner);
		// NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes every activity
		// already in the task, so the tab host becomes its root.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);

	}

	public static void startNavigatTabTo(final Context activity, String tag) {
		Intent i = new Intent(activity, NavigatTabActivity.class);
		// onCreate reads this "tab" extra both as the first currentTab and as the tab to show.
		i.putExtra("tab", tag);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}


	// 隐藏或者显示底部tabbar
	public static void setTabBarVisible(boolean isVisile) {
		if (NavigatTabActivity.instance != null) {
			// Posted to the tab host so the views change on the UI thread; the runnable flips the
			// flag because hideTabBar takes "hide".
			NavigatTabActivity.instance.tabHost
					.post(new TabBarVisibilityRunnable(isVisile));
		}
	}

	/*
	 * 向通知栏发送消息 contact 发送消息的联系人 messageNum 通知栏显示消息，一般为1 type 消息的类型，0是名片修改请求，1为名片更新，
	 * 2为推荐
	 */
	public static void showNewNotification(Contact contact, int messageNum,
			int type, String newsType) {
		// Each type has its own notification id (103, 105, 104), and each branch first cancels
		// that id, so a new notification of a kind replaces the previous one of the same kind. Any
		// other type does nothing.
		if (NavigatTabActivity.instance != null) {
			NavigatTabActivity inn = NavigatTabActivity.instance;

			switch (type) {
			case 0:
				inn.cancelNotification(103);
				Intent i_click = new Intent(Intent.ACTION_VIEW);
				// This link carries NEW_MESSAGE_ABOARD, which makes onCreate or onNewIntent open
				// the message tab, or ChatActivity for loginMode "5".
				i_click.setData(Uri.parse("jwcard://main/"));
				i_click.putExtra("NEW_MESSAGE_ABOARD", true);
				inn.notificationManager = (NotificationManager) inn
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// messageStr, intent2 and n2 are declared in this case and reused by the later
				// ones; a switch body is a single scope in Java, so the later cases may assign
				// them.
				String messageStr = contact.name
						+ inn.getString(R.string.request_changecard);
				PendingIntent intent2 = PendingIntent.getActivity(
						NavigatTabActivity.instance.appContext, 0, i_click, 0);
				Notification n2 = DeviceUtils.buildNotification(
						inn.appContext,
						messageStr,
						NavigatTabActivity.instance
								.getString(R.string.app_name), messageStr,
						intent2);
				inn.notificationManager.notify(103, n2);
				break;
			case 1:
				// Example: two calls with messageNum 1 make updateNum 2, so the second
				// notification uses the update_count text with 2 instead of the contact's name.
				updateNum+=messageNum;
				if (updateNum > 1) {
					messageStr = String.format(
							inn.getString(R.string.update_count), updateNum);
				} else {
					messageStr = contact.name
							+ inn.getString(R.string.update_message_desc);
				}
				inn.cancelNotification(105);
				// Tapping this one simply opens the tab host. Request code 0 with flags 0 returns
				// any matching earlier PendingIntent unchanged.
				Intent i = new Intent(inn.appContext, NavigatTabActivity.class);
				inn.notificationManager = (NotificationManager) inn
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Time cTime = new Time("GMT+8");
				cTime.setToNow(); // 取得系统时间。
				cTime.hour = 18;
				cTime.minute = 10;

				intent2 = PendingIntent.getActivity(
						NavigatTabActivity.instance.appContext, 0, i, 0);
				Notification n = DeviceUtils.buildNotification(
						inn.appContext,
						messageStr,
						NavigatTabActivity.instance
								.getString(R.string.app_name), messageStr,
						intent2);
				inn.notificationManager.notify(105, n);
				break;
			case 2:
				// With recommendNum at 1 the text names the contact; from 2 on it shows the count,
				// e.g. 3 after three calls with messageNum 1.
				recommendNum+=messageNum;
				if (recommendNum > 1) {
					messageStr = String.format(
							inn.getString(R.string.recommend_count),
							recommendNum);
				} else {

					// Contacts from any of the five joined source types get the "joined" wording;
					// every other source type gets the find_card text with the name filled in.
					if (contact.sourceType.equals(Contact.TYPE_JOINED_REGISTER)
							|| contact.sourceType.equals(Contact.TYPE_JOINED_INVITE)
							|| contact.sourceType.equals(Contact.TYPE_JOINED_SHARE)
							|| contact.sourceType.equals(Contact.TYPE_JOINED_RECRUIT)
							|| contact.sourceType.equals(Contact.TYPE_JOINED)) {
						messageStr = contact.name
								+ inn.getString(R.string.join_in_pellezo);
					} else {
						messageStr = String.format(
								inn.getString(R.string.find_card), contact.name);
					}

				}
				inn.cancelNotification(104);
				i_click = new Intent(Intent.ACTION_VIEW);
				i_click.setData(Uri.parse("jwcard://main/"));
				i_click.putExtra("NEW_MESSAGE_ABOARD", true);
				// onNewIntent sees "Recommend" and reports the tap through requestPushStatistics
				// with RecommendType.
				i_click.putExtra("Recommend", true);
				i_click.putExtra("RecommendType", newsType);
				inn.notificationManager = (NotificationManager) inn
						.getSystemService(Context.NOTIFICATION_SERVICE);

				cTime = new Time("GMT+8");
				cTime.setToNow(); // 取得系统时间。
				cTime.hour = 18;
				cTime.minute = 10;
				// Request code 104 keeps this PendingIntent apart from the one used for type 0,
				// which has the same action and data. FLAG_UPDATE_CURRENT puts the latest
				// RecommendType into it.
				intent2 = PendingIntent.getActivity(
						NavigatTabActivity.instance.appContext, 104, i_click,
						PendingIntent.FLAG_UPDATE_CURRENT);

				n2 = DeviceUtils.buildNotification(
						inn.appContext,
						messageStr,
						NavigatTabActivity.instance
								.getString(R.string.app_name), messageStr,
						intent2);
				inn.notificationManager.notify(104, n2);
				break;

			}

		}
	}

	// 隐藏或者显示底部tab栏及拍照按钮
	static void hideTabBar(NavigatTabActivity activity, boolean hide) {
		if (hide) {
			activity.findViewById(R.id.main_tab_group).setVisibility(View.GONE);
			activity.findViewById(R.id.tab_top_line).setVisibility(View.GONE);
			activity.photoRadio.setVisibility(View.GONE);
		} else {
			activity.findViewById(R.id.main_tab_group).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.tab_top_line).setVisibility(View.VISIBLE);
			activity.photoRadio.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
				
		// Must be found before any tab can call setBackgroundVisible or the mask helpers, which
		// use this static view.
		backgroundView = findViewById(R.id.bg);
		backgroundView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Logger.debug("test actionmenu", "onclick");
				if(closeActionMenuListener !=null){
					closeActionMenuListener.closeActionMenu();
				}
				
			}
		});

		appContext = getApplicationContext();
		// The image loader is set up before the tabs are added, since tab screens may load images
		// through it.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(JwApplication.getInstance().getConfig());

		userId = AppPreferences.getString("userID",
				"");
		
		currentTab = "home";
		if(!TextUtils.isEmpty(getIntent().getStringExtra("tab"))){
			currentTab = getIntent().getStringExtra("tab");			
		}
		// Without a stored user ID the screen only opens the lead pages and finishes. The rest of
		// onCreate lives in the else branch, so instance stays unset, no receiver is registered
		// and receiverRegistered stays false for onDestroy.
		if (TextUtils.isEmpty(userId)) {
			AppPreferences.putString("lead", "0");
			AppPreferences.commit();
			Intent intentLead = new Intent(NavigatTabActivity.this,LeadPagerActivity.class);
			startActivity(intentLead);
			NavigatTabActivity.this.finish();
		} else {
			AppPreferences.putString("lead", "1");
			AppPreferences.commit();
			// Tells an open login screen to close now that a logged-in user reaches the tab host.
			EventBus.getDefault().post("close_login_activity");
			// Contacts of the temporary type are removed on each logged-in start.
			ContactTable.delete(
					appContext, "type=" + Contact.TYPE_TEMP, null);
		Bundle inner = getIntent().getExtras();

		if (inner != null) {
			newUser = inner.getBoolean("newuser", false);
		}

		countBundle = new Bundle();

		userName = AppPreferences.getString("username", "");

		// loginMode "3" chooses the SINA account types; in both branches a user name that is a
		// phone number gives the mobile type, and any other gives the email type.
		if (AppPreferences.getString("loginMode", "5")
				.equals("3")) {
			if (CommonUtils.isPhoneNumber(userName)) {
				JwApplication.getInstance()
						.setAccountType(AccountType.SINA_MOBILE);
			} else {
				JwApplication.getInstance()
						.setAccountType(AccountType.SINA_EMAIL);
			}
		} else {
			if (CommonUtils.isPhoneNumber(userName)) {
				JwApplication.getInstance()
						.setAccountType(AccountType.MOBILE);
			} else {
				JwApplication.getInstance()
						.setAccountType(AccountType.EMAIL);
			}

		}

		/* 加载名片 */
		final String userid = userId;
		final String userfrom = userName;

		CardInfo cih = new CardInfo();
		cih.setUserID(userid);
		// Loads my card from CardDao2 when it has rows. Otherwise CardDao is used, with
		// loadMultipleCard when it has more than one row (e.g. a count of 2) and loadCard when it
		// has 0 or 1. If nothing loaded, the card is wiped with allClean before it is shared.
		int datacount2 = CardDao2.getCardCount(this, userid);
		boolean hasdata;
		if (datacount2 > 0) {
			CardDao2.loadCard(this, cih);
			hasdata = true;
		} else {
			int datacount = CardDao.getCardCount(this, userid);
			if (datacount > 1) {
				hasdata = CardDao.loadMultipleCard(this,
						cih);
			} else {
				hasdata = CardDao.loadCard(this,
						cih);

			}
		}
		if (!hasdata) {
			cih.allClean();
		}

		JwApplication inn = (JwApplication) this
				.getApplicationContext();
		inn.setUserId(userid);
		inn.setUserName(userfrom);
		// The loaded card becomes the app-wide card that checkMycardStatus and reloadMyCard later
		// refresh in place.
		JwApplication.setMyCard(cih);

		tabHost = getTabHost();

		// These tags are what setCurrentTab and changeTabTo pass to setCurrentTabByTag; the
		// indicator text is the tag itself.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home")
				.setContent(new Intent(NavigatTabActivity.this, MainActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message")
				.setContent(new Intent(NavigatTabActivity.this, MessageActivity.class)));
		
		Intent contactIntent = new Intent(this, NewPeopleActivity.class);
		// The action lets NewPeopleActivity tell that it runs inside this tab.
		contactIntent.setAction("action_from_contact_tab");
		tabHost.addTab(tabHost.newTabSpec("lead").setIndicator("lead")
				.setContent(contactIntent));
		
		Intent intentSelectContact = new Intent(NavigatTabActivity.this,
				SelectContactActivity.class);
		Bundle b = new Bundle();
		// The "main" flag is passed to SelectContactActivity as an extra.
		b.putBoolean("main", true);
		intentSelectContact.putExtras(b);
		tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator("contacts")
				.setContent(intentSelectContact));

		tabHost.addTab(tabHost
				.newTabSpec("alikemycard")
				.setIndicator("alikemycard")
				.setContent(
						new Intent(NavigatTabActivity.this,
								ClaimCardActivity.class)));

		messageBadge = (TextView) findViewById(R.id.message_tv);
		newCardNumView = (TextView) findViewById(R.id.tv_newcard_num);
		homeRadio = (CheckedTextView) findViewById(R.id.radio_home);
		homeRadio.setOnClickListener(this);
		messageRadio = (CheckedTextView) findViewById(R.id.radio_message);
		messageRadio.setOnClickListener(this);
		photoRadio = (CheckedTextView) findViewById(R.id.radio_photo);
		photoRadio.setOnClickListener(this);
		meRadio = (CheckedTextView) findViewById(R.id.radio_me);
		meRadio.setOnClickListener(this);

		// For loginMode "5" a broadcast asks the home page screen to close.
		if (AppPreferences.getString("loginMode", "0")
				.equals("5")) {
			// 通知关闭主页
			Intent i = new Intent("com.pellezo.card.close.homepage");
			JwApplication.getAppContext().sendBroadcast(i);
		}

		/* 如果有名片消息，转换到消息标签 */
		if (this.getIntent() != null
				&& this.getIntent().getBooleanExtra(
						"NEW_MESSAGE_ABOARD", false)) {
			if (AppPreferences.getString("loginMode", "0")
					.equals("5")) {
				Intent cagi = new Intent(this, ChatActivity.class);
				cagi.putExtra("targetid", "0");
				this.startActivity(cagi);
			} else {
				changeTabTo("message");
				
			}

			// The pending new-message notices for this user are cleared once the message tab or
			// chat has been opened.
			NewMessageBroadcast.clearNewMessages(userId);

		}

		// Set only after the tabs and buttons exist, so static helpers that reach tabHost never
		// see a half-built screen.
		instance = this;
		sInstanceself = this;
		
		// One receiver handles both actions; NewCardReceiver tells them apart by the intent's
		// action.
		registerAppReceiver(newCardReceiver, new IntentFilter("com.pellezo.card.action.newcard"));
		registerAppReceiver(newCardReceiver, new IntentFilter("com.pellezo.card.action.overquota"));
		// Lets onDestroy unregister only when registration was reached.
		receiverRegistered = true;
		Logger.debug("BroadcastReceiver",
				"registerReceiver:new card receiver");
		
		/*
		 * 初始化用户数据
		 */
		initUserData();

		/*
		 * 录名片模块
		 */
		navPresenter = new NavPresenter(this,
				this);
		navPresenter.register();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("tab"))){
			setCurrentTab(getIntent().getStringExtra("tab"));
		}else{
			setCurrentTab("home");
		}
		
		// A saved failingUrl is opened once in FinancingSecondaryActivity and removed at once, so
		// the next start does not open it again; for loginMode "5" it is kept.
		if(!TextUtils.isEmpty(AppPreferences.getString("failingUrl", "")) && !AppPreferences.getString("loginMode", "0").equals("5"))
		{
			FinancingSecondaryActivity.start(this, AppPreferences.getString("failingUrl", ""));
			AppPreferences.remove("failingUrl");
			AppPreferences.commit();
		}
		
		
		Logger.debug("lingling is testing", "onCreate");
		
		// Starts MessageService with the check_html5 action on each logged-in creation.
		Intent intentGetHtml5 = new Intent(this, MessageService.class);
		intentGetHtml5.setAction("com.pellezo.card.action.check_html5");
		this.startService(intentGetHtml5);
		
		
		}
	}
	
	private boolean receiverRegistered;
	/**接受新名片通知气泡*/
	private BroadcastReceiver newCardReceiver = new NewCardReceiver(this);
	/**
	 * Receivers are unregistered before the static references are cleared. The references are
	 * dropped only when they still point here, so a newer tab host created before this one is
	 * destroyed keeps its own.
	 */
	@Override
	public void onDestroy() {
		if (newCardReceiver !=null && receiverRegistered) {
			unregisterReceiver(newCardReceiver);
			Logger.debug("BroadcastReceiver",
					"unregisterReceiver:new card receiver");
		}

		if (navPresenter != null) {
			navPresenter.unregister();
		}

		/* unregister my card update broadcast */
		if (myCardUpdateReceiver != null) {
			// This receiver is registered in onStart, only when user info is present.
			this.unregisterReceiver(myCardUpdateReceiver);
		}

		if (instance == this) {
			instance = null;
		}
		if (sInstanceself == this) {
			sInstanceself = null;
		}
		super.onDestroy();
	}

	@Override
	/**
	 * 创建对话框
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 100:
			// 试提示用户更换更好的网络环境。
			dialog = new AlertDialogBuilder(this)
					.setCancelable(false)
					.setTitle(getString(R.string.network_low_tip))
					.setMessage(getString(R.string.network_2g))
					.setPositiveButton(R.string.i_know, new LowNetworkListener(this)).create();
			break;
		case 101:
			// 弹出提示，离线模式只支持和少量联系人聊天
			dialog = new AlertDialogBuilder(this).setMessage(getString(R.string.offlinetext))
					.setPositiveButton(getString(R.string.sure), null).create();
			break;
		case 103: // 更新信息
			dialog = new AlertDialogBuilder(this).setTitle(R.string.fixcard)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.complete_info, new FixCardNowListener(this)).create();
			break;
		case 102: {
			if (AppPreferences.getString("loginMode", "0")
					.equals("5")) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ToastUtils.makeText(this,
							getString(R.string.nosdcard), 0).show();
				} else {
					this.openImageFlow();
				}

			} else {
				dialog = new AlertDialogBuilder(this)
						.setTitle(getString(R.string.fixcard))
						.setNegativeButton(getString(R.string.nexttime),
								new FixCardLaterListener(this))
						.setPositiveButton(getString(R.string.complete_info),
								new FixCardCompleteListener(
										this)).create();
			}
		}
			break;

		// Id 106 is also shown by openImageFlow for card state 12 and by NewCardReceiver for the
		// overquota action.
		case 106: {
			// 显示名片数量上限，提供一个充值和购买的链接
			dialog = new AlertDialogBuilder(this)
					.setMessage(getString(R.string.advice))
					.setNegativeButton(getString(R.string.takelater), null)
					.setPositiveButton(getString(R.string.takenow),
							new AdviceTakeNowListener(this)).create();
		}
			break;
		case 107: {
			dialog = new AlertDialogBuilder(this)
					.setTitle(getString(R.string.prompt_tips))
					.setMessage(getString(R.string.tourists_use_tip_new_two))
					.setNegativeButton(getString(R.string.sure),new PromptSureListener(this)).create();
		}
			break;

		case 108: {
			dialog = new AlertDialogBuilder(this)
					.setTitle(getString(R.string.prompt_tips))
					.setMessage(getString(R.string.tourists_use_tip_new_two))
					.setNegativeButton(getString(R.string.sure),
							new TouristPromptListener(this)).create();
			// Dialogs 107 and 108 share their text; 108 cannot be dismissed by a tap outside, and
			// its button opens registration.
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		}
		
		return dialog;
	}

	// 每次显示对话框之前 定制对话框 ，增加了对话框消息的多样化
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, while onCreateDialog runs once per id, so the count set here
		// refreshes the message of dialog 102 each time. The cast takes the dialog to be the
		// AlertDialogView built by AlertDialogBuilder.
		switch (id) {
		case 102:
			if (countBundle != null) {
				String str = "" + countBundle.getInt("count");
				AlertDialogView myDialog = (AlertDialogView) dialog;
				myDialog.setMessageText(str);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Gives "0" without a live tab host, even if messageNum still holds an older value.
	 */
	public static String getMessageNum() {
		if (instance != null) {
			return String.valueOf(messageNum);
		} else {
			return "0";
		}
	}

	/**
	 * 设置新消息数量提醒
	 * 
	 * @param num
	 */
	public static void setMessageNum(int num) {
		Logger.debug("test point", "setMessageNum: " + num + "*** current tab: "
				+ currentTab);

		messageNum = num;
		if (messageBadge != null) {
			messageBadge.setText(String.valueOf(num));
			
			int hideCount = AppPreferences.getInt(AppPreferences.getString("userID", ""), "hide_bubble_msg_count", 0);
			
			if (("message".equals(currentTab))&&(messageNum!=hideCount)) {
				AppPreferences.putInt(AppPreferences.getString("userID", ""), "hide_bubble_msg_count", messageNum);
				AppPreferences.commit();
			} 
			
			if(num > 0&&num>hideCount && !"message".equals(currentTab)){
				messageBadge.setVisibility(View.VISIBLE);
				if(num > 99){
					messageBadge.setText("N");
				}
			}else{
				messageBadge.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 打开拍照功能
	 */
	private void openPhotoFlow() {
		// A "take" value of "0" first shows TakeLeadActivity; its result (request 102) comes back
		// through onActivityResult, which calls this method again.
		if (AppPreferences.getString("take",
				"10").equals("0")) {
			Intent i = new Intent(this, TakeLeadActivity.class);
			startActivityForResult(i, 102);
		} else {
			// Offline, the capture is refused with dialog 101 once CardDao2 holds 10 or more cards
			// for the user.
			if (CommonUtils.isNetworkAvailable(this) == false) {
				if ((CardDao2.getCards(this, userId).size()) >= 10) {
					this.showDialog(101);
					return;
				}
			}
			if (AppPreferences.getString("loginMode", "0")
					.equals("5")) {
				this.openImageFlow();
			} else {
				// Outside loginMode "5", the user's own card (cardtype=1) becomes the current
				// contact and capture is prepared before the image flow opens.
				Contact c = CardDao.queryContact(this,
						"userid=" + userId + " AND cardtype=1");
				JwApplication.setCurrentContact(c);
				DeviceUtils.prepareCapture(this, userId);
				this.openImageFlow();
			}
		}
	}

	final void openImageFlow() {
		// Needs mounted external storage; card state 12 shows dialog 106 instead of opening
		// ImageActivity.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtils.makeText(this,
					getString(R.string.nosdcard), 0).show();
		} else if (CardDao.getCardState(this, userId) == 12) {
			this.showDialog(106);
		} else {
			startActivity(new Intent(this, ImageActivity.class));
		}
	}

	/* Utility Method */
	final void checkMycardStatus(){
		// Refreshes the shared card in place: CardDao2 first, then CardDao, else allClean. When
		// the photo is unchanged, its remote path is saved to preferences. With no card in either
		// store the card editor opens. Otherwise isupload "0" or "4" shows the uploading prompt,
		// isupload "1" with issuccess "0" shows the carding prompt, and every other state opens
		// the editor.
		CardInfo ci = JwApplication.getMyCard();
		ci.setUserID(AppPreferences.getString("userID", "0"));
		int datacount2 = CardDao2.getCardCount(this, ci.userID);
		if (datacount2 > 0) {
			CardDao2.loadCard(this, ci);
		} else {
			int datacount = CardDao.getCardCount(this, userId);
			if (datacount > 0) {
				CardDao.loadCard(this, ci);
			} else {
				ci.allClean();
			}
		}
		if (ci.isPhoto_Changed() == false) {
			AppPreferences.putString("photoRemotePath",
					ci.photoRemotePath);
			AppPreferences.commit();
		}

		if (CardDao.getCardCount(this, userId) == 0 && datacount2 == 0) {
			Intent i = new Intent(NavigatTabActivity.this,
					MycardEditDetailActivity.class);
			i.putExtra("needSetFoucs", true);
			startActivity(i);
			return;
		}

		if (ci.isupload.equals("0") || ci.isupload.equals("4")) {
			DeviceUtils.showPromptDialog(this,
					getString(R.string.mycarduploading),
					getString(R.string.prompt), R.string.i_know);
		} else {
			if (ci.isupload.equals("1")) {
				if (ci.issuccess.equals("0")) {
					DeviceUtils.showPromptDialog(this,
							getString(R.string.mycardcarding),
							getString(R.string.prompt), R.string.i_know);
				} else {
					Intent i = new Intent(NavigatTabActivity.this,
							MycardEditDetailActivity.class);
					i.putExtra("needSetFoucs", true);
					startActivity(i);
				}
			} else {
				Intent i = new Intent(NavigatTabActivity.this,
						MycardEditDetailActivity.class);
				i.putExtra("needSetFoucs", true);
				startActivity(i);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Home and message record previousTab before switching; me and photo open other screens
		// and leave the tab alone.
		switch (v.getId()) {
		case R.id.radio_home:
			
			previousTab = tabHost.getCurrentTabTag();
			setCurrentTab("home");
			Analytics.onEvent("1001", NavigatTabActivity.this);
			break;

		case R.id.radio_me:
			String userIDMe = AppPreferences.getString("userID", "0");

			// loginMode "5" opens registration. Otherwise a user without a CardDao card is sent to
			// ClaimCardActivity when MainActivity.claimCards is not empty and the user's "registe"
			// preference is not "2", and to MyCardInitActivity in all other cases; a user with a
			// card sees the detail screen.
			if (AppPreferences.getString("loginMode", "0")
					.equals("5")) {

				RegisterActivity.start(this,
						2);
			} else {
				if (CardDao.getCardCount(
						this, userIDMe) == 0) {
					if (MainActivity.claimCards.size() > 0) {
						String haveRegiste = AppPreferences
								.getString(userIDMe + "registe", "0");
						if (!haveRegiste.equals("2")) {
							Intent i_create = new Intent(
									NavigatTabActivity.this,
									ClaimCardActivity.class);
							startActivity(i_create);
							return;
						}
					}
					Intent intent = new Intent(this,
							MyCardInitActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							MyContactDetailActivityNew.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.radio_photo:
			// A second tap within 1200 ms is ignored.
			if(isClickAllowed()==false){
				photoRadio.setChecked(false);
				break;
			}
			previousTab = tabHost.getCurrentTabTag();
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ToastUtils.showText(this, R.string.nosdcard, 1500);
				// 如果有SDcard
			} else {
				openPhotoFlow();
			}
			// Photo is not a tab, so its button is unchecked again after each tap.
			photoRadio.setChecked(false);
			break;
		case R.id.radio_message:
			/**
			 * 当点击消息button时，记录当前消息总数hide_bubble_msg_count
			 */
			int hideCount = AppPreferences.getInt(userId, "hide_bubble_msg_count", 0);
			// Saving the current count as hideCount keeps the badge hidden until a larger count
			// arrives: opened at 4, it returns at 5.
			if (messageNum != hideCount) {
				AppPreferences.putInt(userId, "hide_bubble_msg_count", messageNum);
				AppPreferences.commit();
			}
			previousTab = tabHost.getCurrentTabTag();
			setCurrentTab("message");
			Analytics.onEvent("7001", NavigatTabActivity.this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {		
		// Request 100 starts this class again and then restores the recorded tab; request 102
		// retries the photo flow after TakeLeadActivity.
		case 100:
			this.startActivity(new Intent(this, NavigatTabActivity.class));
			this.setCurrentTab(currentTab);
			break;
		case 102:
			openPhotoFlow();
			break;
		}
	}


	/**
	 * 设置底部tab为显示状态
	 * 
	 * @param tag
	 */
	public final void setCurrentTab(final String tag) {
		// currentTab is written before anything else, so a tag with no matching branch still
		// changes what the badges compare against. The checked buttons mirror the tab; meRadio is
		// never checked here.
		currentTab = tag;
		if (tag.equals("home")) {
			tabHost.setCurrentTabByTag("home");
			homeRadio.setChecked(true);
			messageRadio.setChecked(false);
			photoRadio.setChecked(false);
			
			// Returning home counts new cards as seen: the set is emptied and the badge hidden.
			if(pendingTags != null){
				pendingTags.clear();
				setNewCardBadge(0);
			}
		} else if (tag.equals("message")) {
			tabHost.setCurrentTabByTag("message");
			homeRadio.setChecked(false);
			messageRadio.setChecked(true);
			photoRadio.setChecked(false);
			
			// The message badge is hidden at once; setMessageNum keeps it hidden while this tab is
			// current.
			messageBadge.setVisibility(View.INVISIBLE);
		} else if (tag.equals("photo")) {
			tabHost.setCurrentTabByTag("photo");
			homeRadio.setChecked(false);
			messageRadio.setChecked(false);
			photoRadio.setChecked(true);
		} else if (tag.equals("contacts") || tag.equals("lead")) {
			tabHost.setCurrentTabByTag(tag);
			homeRadio.setChecked(false);
			messageRadio.setChecked(false);
			photoRadio.setChecked(false);
		} else if (tag.equals("recomm")) {
			tabHost.setCurrentTabByTag(tag);
			homeRadio.setChecked(false);
			messageRadio.setChecked(false);
			photoRadio.setChecked(false);
			
		}else if (tag.equals("financing")) {
			tabHost.setCurrentTabByTag(tag);
			homeRadio.setChecked(false);
			messageRadio.setChecked(false);
			photoRadio.setChecked(false);	
			
		}
	}


	@Override
	public final void onPictureReady(int requestCode, Object data) {
		// Only request 101 is handled, and it expects a File. The home tab is shown, IMAGE_DIR is
		// created when missing, and ImageActivity gets the file's absolute path. Any exception,
		// such as data not being a File, is printed and the switch ends.
		if (data == null) {
			return;
		}
		/* 照相成功 */
		switch (requestCode) {

		case 101:
			try {
				setCurrentTab("home");
				String sdcardState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					File file_dir = new File(Constants.IMAGE_DIR);
					if (!file_dir.exists()) {
						file_dir.mkdirs();
					}
					File file = (File) data;
					Intent i = new Intent();
					i.setClass(NavigatTabActivity.this, ImageActivity.class);
					i.putExtra("path", file.getAbsolutePath());
					startActivity(i);
				} else {
					ToastUtils.makeText(NavigatTabActivity.this,
							getString(R.string.nosdcard), 0).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so the tab host and
		// its tabs stay alive.
		moveTaskToBack(true);
	}

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings and logout appear only outside loginMode "5"; exit always appears. Item ids 0,
		// 1 and 2 are the cases of onOptionsItemSelected.
		if (!AppPreferences.getString(
						"loginMode", "0").equals("5")) {
			menu.add(0, 0, 0, getString(R.string.setting))
					.setIcon(R.drawable.setting);
			menu.add(0, 1, 1, getString(R.string.logout))
					.setIcon(R.drawable.logout);			
		}
		menu.add(0, 2, 2, getString(R.string.exite)).setIcon(
				R.drawable.quit);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case 0:
			Intent pre=new Intent(this, PreActivity.class);
			pre.putExtra("goPre", "menu2Pre");
			startActivity(pre);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case 1: {
			String body = "";

			// While a card copy is running, the logout dialog shows a different warning.
			if (ClipboardUtils.isCardCopying()) {
				body = getString(R.string.makesurelogout_whilecardcopy);
			} else {
				body = getString(R.string.makesurelogout);
			}
			new AlertDialogBuilder(this)
					.setTitle(getString(R.string.logout))
					.setMessage(body)
					.setNegativeButton(getString(R.string.cancel),new LogoutCancelListener(this))
					.setPositiveButton(getString(R.string.sure),
							new LogoutConfirmListener(this)).show();
		}
			break;
		case 2:
			new AlertDialogBuilder(this).setTitle(getString(R.string.exite))
					.setMessage(getString(R.string.makesureexite))
					.setNegativeButton(getString(R.string.cancel), new ExitCancelListener(this))
					.setPositiveButton(getString(R.string.sure), new ExitConfirmListener(this)).show();
			break;
		}
		// Gives false for every item after handling it.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	static void sendExitBroadcast(NavigatTabActivity activity) {
		// Screens that listen for this action close; ExitConfirmListener then finishes the tab
		// host.
		Logger.debug("EXITRECEIVER", "sendExitBroadcast");
		activity.sendBroadcast(new Intent("com.pellezo.card.broadcast.action.EXITRECEIVER"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start logs the network type and launches a new SyncThread.
		Analytics.onEventValue("10090",
				"" + CommonUtils.getNetworkType(NavigatTabActivity.this),
				NavigatTabActivity.this);
		// 启动同步程序
		SyncThread syncThread = new SyncThread(
				this.getApplicationContext());
		syncThread.start();
		
		// The my-card receiver is created and registered only once, when user info exists; the
		// field stays non-null after that, so later starts skip it.
		if(((JwApplication) getApplication()).userInfo != null && myCardUpdateReceiver == null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pellezo.card.action.update_mycard");
			myCardUpdateReceiver = new UpdateMycardReceiver(this);
			registerAppReceiver(myCardUpdateReceiver, filter);
		}
	}

	private BroadcastReceiver myCardUpdateReceiver;
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the static references if they were lost while this screen lived.
		if (NavigatTabActivity.instance == null) {
			NavigatTabActivity.instance = this;
			sInstanceself = this;
		}
		NewMessageBroadcast.clearNewMessages(userId);
		String alluid = AppPreferences.getString("userID",
				"000000000");
		String s = MessageDao
				.getUnreadMessageCount(alluid, null);
		// When the user's "_del_rmd" preference is "0", notices are counted with recommendations,
		// otherwise without. Example: "3" unread messages and "2" notices post a badge of 5.
		// Integer.valueOf throws NumberFormatException for a non-numeric string.
		String s2 = "0".equals(AppPreferences.getString(alluid + "_del_rmd", "0"))?MessageDao.getNoticeCount(alluid):MessageDao.getNoticeCountWithoutRecommend(alluid);
		int total = Integer.valueOf(s).intValue()+Integer.valueOf(s2).intValue();
		NavigatTabActivity.postBadgeCount(total);
		Logger.debug("lingling is testing", "onResume");
	}

	private void cancelNotification(final int notifyid) {
		// Acts only when both the notification and the manager fields are set.
		if ((notification != null) && (notificationManager != null)) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = null;

			notificationManager.cancel(notifyid);
		}
	}

	/**
	 * 游客模式用户若还没有管理员名片，则添加管理员名片；清理无效的聊天记录并计算消息总数
	 */
	private void initUserData() {
		// Outside loginMode "5" with a stored touristsModeUserID, the admin card with the fixed
		// sourceId is added when no such contact exists. A null query result skips this, and an
		// empty list triggers it.
		if (!AppPreferences.getString("loginMode", "0")
				.equals("5")) {;
			String deviceid = AppPreferences.getString(
					"touristsModeUserID", "0");
			if (!deviceid.equals("0")) {
				// 取到了touristsmodeUserID 有其中有没有包含系统cardid了
				// 如果有就不用再有用了，如果没有就把默认管理员加到里面
				List<Contact> adminList = ContactTable.query(this,
						null, "userid=" + userId + " and sourceId="
								+ "4568794", null);
				if (adminList != null && adminList.size() <= 0) {
					JwApplication.refreshData();
					ContactTable.addTouristCard(deviceid,
							AppPreferences.getString("userID", "000000000"),
							"4568794");
				}
			}
		}
		// The "_isShowLookWhoUse" preference is set to "true" only when it is missing; "no_crate"
		// is the default used to detect that.
		String showLookWhoKey=userId+"_isShowLookWhoUse";
		if("no_crate".equals(AppPreferences.getString(showLookWhoKey, "no_crate"))){
			AppPreferences.putString(showLookWhoKey, "true");
			AppPreferences.commit();
		}

		// 找到所有聊天对象，联系人不存在时删除其消息
		Cursor mc = MessageDao.queryMessageTargets(userId);
		if (mc != null) {
			String now = null;
			mc.moveToFirst();
			// Messages of a target are deleted when the target id is not "0", the media type in
			// the second column is neither greet nor greet reply, the third column is empty, and
			// no card row exists for that target. Each per-target cursor is closed within the
			// loop.
			while (mc.isAfterLast() == false) {
				now = "userid=" + userId + " AND targetId=" + mc.getString(0);
				Cursor rmc = CardDao.query(appContext, null, now, null, null);
				if (!"0".equals(mc.getString(0))&&!mc.getString(1).equals(
						String.valueOf(MediaType.MEDIA_GREET.ordinal()))
						&&!mc.getString(1).equals(
								String.valueOf(MediaType.MEDIA_GREET_REPLY.ordinal()))
								&& TextUtils.isEmpty(mc.getString(2))
								&& (rmc == null || rmc.getCount() <= 0)) {
					String where = "targetid=" + mc.getString(0) + " and userid="
							+ userId;
					ChatMessageStore.delete(appContext, where, null);
				}
				if (rmc != null) {
					rmc.close();
				}
				mc.moveToNext();
			}
			mc.close();
		}

		/*
		 * 计算消息总数
		 */
		String alluid = userId;
		String s = MessageDao.getUnreadMessageCount(alluid, null);
		String s2 = "0".equals(AppPreferences.getString(alluid + "_del_rmd", "0"))?MessageDao.getNoticeCount(alluid):MessageDao.getNoticeCountWithoutRecommend(alluid);
		int total = Integer.valueOf(s).intValue()+Integer.valueOf(s2).intValue();
		NavigatTabActivity.postBadgeCount(total);
	}

	
	/**
	 * Shows only a dot: the text is cleared, so the number passed in decides visibility alone.
	 */
	final void setNewCardBadge(int num){
		if(num > 0){
			newCardNumView.setVisibility(View.VISIBLE);
			newCardNumView.setText("");
		}else{
			newCardNumView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * IDs of new cards seen since the last visit to home. As a set, a repeated ID counts once:
	 * receiving [a, b] and then [b, c] gives 3.
	 */
	Set<String> pendingTags = new HashSet<String>();
	int pendingCount = 0;
	int pendingMessage = 0;

	/**
	 * Any tap more than 1200 ms after the previous one is allowed. The time is saved even for a
	 * refused tap, so steady tapping stays refused: with taps at 0, 1000 and 2000 ms after an
	 * allowed tap, both later taps are refused.
	 */
	private boolean isClickAllowed(){
		try{
			long timeNow = System.currentTimeMillis();
			if(timeNow - lastClickTime > 1200){
				lastClickTime = timeNow;
			}else{
				lastClickTime = timeNow;
				return false;
			}
		}catch(Exception e){
			
		}
		return true;
	}

	private String userName;
	@Override
	/**
	 * 接受消息时调用，携带接受到的intent参数
	 */
	protected void onNewIntent(Intent it) {
		Logger.debug("MainFragmentActivity", "intent NewMessageBroadcast.NEW_MESSAGE_ABOARD:"+it.getBooleanExtra("NEW_MESSAGE_ABOARD", false));
		Logger.debug("MainFragmentActivity", "onNewIntent called");
		// userId is read again from preferences, defaulting to "0", since the account may have
		// changed while the screen lived.
		userId=AppPreferences.getString("userID", "0");
		
		if(it != null && it.getBooleanExtra("NEW_MESSAGE_ABOARD", false)){
			if (AppPreferences.getString("loginMode", "0").equals("5")) {
				Intent cagi = new Intent(this, ChatActivity.class);
				cagi.putExtra("targetid", "0");
				this.startActivity(cagi);
			} else {
				changeTabTo("message");
			}
			// A tap on a recommendation notification is reported with status "2", its
			// RecommendType and any "newstype" extra.
			if (it.getBooleanExtra("Recommend", false)) {
				requestPushStatistics(appContext,userId,it.getStringExtra("RecommendType"),"2",it.getStringExtra("newstype"));
			}
			
			NewMessageBroadcast.clearNewMessages(userId);
		}
		// super.onNewIntent runs last, after the intent has been handled.
		super.onNewIntent(it);
	}
	
	
	public static void requestPushCreate(final Context activity,final String userId,final String type,
			final String status,final String newstype) {
		// The callback's receiver is passed to WorkHttpService, which sends the reply there;
		// newstype is added only when non-null.
		HttpRequestCallBack mCallback = new NewCardPushCallback(
				activity, false, false);
		Intent intent = new Intent(activity, WorkHttpService.class);
		intent.setAction("com.pellezo.card.action.push.create");
		intent.putExtra("com.pellezo.card.extras.receiver",
				mCallback == null ? null : mCallback.getReceiver());
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		intent.putExtra("status", status);
		if (newstype!=null) {
			intent.putExtra("newstype", newstype);
		}
		activity.startService(intent);
	}
	
	public static void requestPushStatistics(final Context activity, final String userId,
			final String type, final String status, final String newsType) {
		// Same request shape as requestPushCreate, with the statistics action.
		HttpRequestCallBack mCallback = new StatisticsPushCallback(activity,
				false, false);
		Intent intent = new Intent(activity, WorkHttpService.class);
		intent.setAction("com.pellezo.card.action.push.statistics");
		intent.putExtra("com.pellezo.card.extras.receiver",
				mCallback == null ? null : mCallback.getReceiver());
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		intent.putExtra("status", status);
		if (newsType != null) {
			intent.putExtra("newstype", newsType);
		}
		activity.startService(intent);
	}

	public static void setBackgroundVisible(boolean visibile){
		// Requires onCreate to have set backgroundView; showMaskView and closeMaskView check this
		// before calling.
		if(visibile){
			backgroundView.setVisibility(View.VISIBLE);
		}else{
			backgroundView.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * A single static slot: each call replaces the previous listener.
	 */
	static CloseActionMenuListener closeActionMenuListener;
	public static void setCloseActionMenuListener(CloseActionMenuListener listenter){
		closeActionMenuListener=listenter;
		Logger.debug("test actionmenu", "setCloseActionMenuListener");
	}


	


	/** Opens the tab host, from an activity or any other context. */
	public static void open(Context context) {
		Intent i = new Intent(context, NavigatTabActivity.class);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	/** Closes the live tab host, if any. */
	public static void close() {
		finishActivity();
	}

	/** Opens the tab host as the only screen of a new task, closing the screens before it. */
	public static void startActivityAndClosePre(Context context, Bundle inner) {
		startNavigatTab(context, inner);
	}

	/** The index of the current tab (0 is home); 0 without a live tab host. */
	public static int getCurrentTab() {
		if (instance == null || instance.tabHost == null) {
			return 0;
		}
		return instance.tabHost.getCurrentTab();
	}

	/** Shows the mask over the tab host (while a menu of a tab is open). */
	public static void showMaskView() {
		if (instance != null && backgroundView != null) {
			setBackgroundVisible(true);
		}
	}

	/**
	 * Hides the mask; does nothing without a live tab host or mask view.
	 */
	public static void closeMaskView() {
		if (instance != null && backgroundView != null) {
			setBackgroundVisible(false);
		}
	}

	/** Registers a receiver of the app's own broadcasts (not exported, as Android 14 requires). */
	final void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED is passed only from API 33, where the three-argument
		// registerReceiver is used; older versions use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/** Counts the unread chat messages and notices again and shows the total on the badge. */
	final void refreshMessageBadge() {
		// Uses the same formula as onResume, defaulting the user ID to "000000000".
		String alluid = AppPreferences.getString("userID", "000000000");
		String s = MessageDao.getUnreadMessageCount(alluid, null);
		String s2 = "0".equals(AppPreferences.getString(alluid + "_del_rmd", "0")) ? MessageDao.getNoticeCount(alluid) : MessageDao.getNoticeCountWithoutRecommend(alluid);
		postBadgeCount(Integer.valueOf(s).intValue() + Integer.valueOf(s2).intValue());
	}

	/** Reloads my card into the application after it changed. */
	final void reloadMyCard() {
		// Unlike onCreate, it never uses loadMultipleCard, and both stores are queried with the
		// card's own user ID.
		CardInfo ci = JwApplication.getMyCard();
		ci.setUserID(AppPreferences.getString("userID", "0"));
		if (CardDao2.getCardCount(this, ci.userID) > 0) {
			CardDao2.loadCard(this, ci);
		} else if (CardDao.getCardCount(this, ci.userID) > 0) {
			CardDao.loadCard(this, ci);
		} else {
			ci.allClean();
		}
		JwApplication.setMyCard(ci);
	}

	/** Hands the badge count (message what 10) to setMessageNum on the main thread. */
	static final class MainHandler extends Handler {
		MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages with another code or a non-Integer object are ignored.
			if (msg.what == 10 && msg.obj instanceof Integer) {
				setMessageNum((Integer) msg.obj);
			}
		}
	}

	/** Switches the live tab host to the tab. */
	static final class ChangeTabRunnable implements Runnable {
		private final String tag;

		ChangeTabRunnable(String tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// Checked again when the runnable runs, because the tab host may have been destroyed
			// after it was posted.
			if (instance != null) {
				instance.setCurrentTab(tag);
			}
		}
	}

	/** Shows or hides the bottom tab bar of the live tab host. */
	static final class TabBarVisibilityRunnable implements Runnable {
		private final boolean visible;

		TabBarVisibilityRunnable(boolean visible) {
			this.visible = visible;
		}

		@Override
		public void run() {
			if (instance != null) {
				hideTabBar(instance, !visible);
			}
		}
	}

	/**
	 * The card-entry module: a recognised card marks the home tab as having new cards, and newly
	 * fetched messages raise the message badge.
	 */
	static final class NavPresenter extends ActivityPresenter<AppListener> {
		private final NavigatTabActivity host;

		NavPresenter(Activity activity, NavigatTabActivity host) {
			super(activity, MessageService.ACTION_RECOGNIZE, NewMessageBroadcast.ACTION);
			this.host = host;
		}

		@Override
		protected AppListener toMessage(Intent intent) {
			return new AppListener(intent);
		}

		@Override
		protected void onMessage(AppListener message) {
			// A null card id marks a new-message broadcast, which triggers a full recount. Status
			// 4 adds the card to pendingTags; the dot is shown only when home is not the current
			// tab.
			if (message.getCardId() == null) {
				host.refreshMessageBadge();
			} else if (message.getStatus() == 4) {
				host.pendingTags.add(message.getCardId());
				if (!"home".equals(currentTab)) {
					host.setNewCardBadge(host.pendingTags.size());
				}
			}
		}
	}

	/** New cards mark the home tab while another tab is shown; a full quota shows the advice. */
	static final class NewCardReceiver extends BroadcastReceiver {
		private final NavigatTabActivity activity;

		NewCardReceiver(NavigatTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The overquota action shows dialog 106 and stops there.
			if ("com.pellezo.card.action.overquota".equals(intent.getAction())) {
				activity.showDialog(106);
				return;
			}
			ArrayList<String> ids = intent.getStringArrayListExtra("INTENT_KEY_NEW_CARD");
			if (ids != null) {
				activity.pendingTags.addAll(ids);
			}
			// The count is taken again even when the intent carried no IDs; home keeps the dot
			// hidden because visiting it counts the cards as seen.
			activity.pendingCount = activity.pendingTags.size();
			if (!"home".equals(currentTab)) {
				activity.setNewCardBadge(activity.pendingCount);
			}
		}
	}

	/**
	 * Reloads my card whenever the update_mycard broadcast arrives; registered in onStart.
	 */
	static final class UpdateMycardReceiver extends BroadcastReceiver {
		private final NavigatTabActivity activity;

		UpdateMycardReceiver(NavigatTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.reloadMyCard();
		}
	}

	/** Closes a dialog of the tab host; the base of the dialog listeners below. */
	static class DismissListener implements DialogInterface.OnClickListener {
		final NavigatTabActivity activity;

		DismissListener(NavigatTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static final class LowNetworkListener extends DismissListener {
		LowNetworkListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/** Completes my card now: the editor, or the upload/recognition prompt. */
	static class FixCardNowListener extends DismissListener {
		FixCardNowListener(NavigatTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			activity.checkMycardStatus();
		}
	}

	static final class FixCardLaterListener extends DismissListener {
		FixCardLaterListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/**
	 * Inherits the my-card check of FixCardNowListener after dismissing.
	 */
	static final class FixCardCompleteListener extends FixCardNowListener {
		FixCardCompleteListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/** The card quota is full: opens the account settings, where the quota is managed. */
	static final class AdviceTakeNowListener extends DismissListener {
		AdviceTakeNowListener(NavigatTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			Intent pre = new Intent(activity, PreActivity.class);
			pre.putExtra("goPre", "menu2Pre");
			activity.startActivity(pre);
		}
	}

	static final class PromptSureListener extends DismissListener {
		PromptSureListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/** A tourist is asked to register. */
	static final class TouristPromptListener extends DismissListener {
		TouristPromptListener(NavigatTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			RegisterActivity.start(activity, 2);
		}
	}

	static final class LogoutCancelListener extends DismissListener {
		LogoutCancelListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/** Logs the account out and leaves for the login screen. */
	static final class LogoutConfirmListener extends DismissListener {
		LogoutConfirmListener(NavigatTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			// Logout is left to LogoutDialog.loginOff, given this activity.
			LogoutDialog.loginOff(activity);
		}
	}

	static final class ExitCancelListener extends DismissListener {
		ExitCancelListener(NavigatTabActivity activity) {
			super(activity);
		}
	}

	/** Leaves the app: every screen listening for the exit broadcast closes, then the tab host. */
	static final class ExitConfirmListener extends DismissListener {
		ExitConfirmListener(NavigatTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			sendExitBroadcast(activity);
			activity.finish();
		}
	}

	/** Reply to the push "create" report; nothing to show. */
	static final class NewCardPushCallback extends HttpRequestCallBack {
		NewCardPushCallback(Context ctx, boolean isCreateDialog, boolean isCancellable) {
			super(ctx, isCreateDialog, isCancellable);
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			Logger.debug("push", "create reported");
		}
	}

	/** Reply to the push "statistics" report; nothing to show. */
	static final class StatisticsPushCallback extends HttpRequestCallBack {
		StatisticsPushCallback(Context ctx, boolean isCreateDialog, boolean isCancellable) {
			super(ctx, isCreateDialog, isCancellable);
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			Logger.debug("push", "statistics reported");
		}
	}

	/** Closes the action menu of a tab when the mask is tapped. */
	public interface CloseActionMenuListener {
		void closeActionMenu();
	}

}
