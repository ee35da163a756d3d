/*
 * Shows one stored card: onCreate builds a header view (photo, names, title, company, collect
 * count) into a single-page pager, loadCardData turns the card's fields into a sectioned entry
 * list, and initViews fills the header. Background work reports back through DetailHandler by
 * message code: DetailLoader re-reads the card from CardDao (0), UpdateTask runs a server sync and
 * then asks for a reload (1), and run() fetches the collect count (2). The bottom button opens a
 * chat for stored cards, or else an exchange dialog whose server answer goes to
 * ContactRequestHandler. Leaving through back or the return button hands count, request status,
 * photo and name back to the caller as a result.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardEntry;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.ContactTable;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.network.JsonRequest;
import com.pellezo.card.sync.SyncThread;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.SizeHelper;
import com.pellezo.card.tool.StringUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;
import com.pellezo.card.widget.WebImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CardDetailActivity extends CardDetailBaseActivity implements DialogInterface.OnCancelListener, Runnable
{
	/**
	 * Message code for the collect-count result; run() sends it and DetailHandler matches it next
	 * to the literal codes 0 and 1, so it must stay distinct from them.
	 */
	private static final int		GET_COLLECT_NUM_ENSD		= 2;

	protected TextView				nameText;																	// 显示名字
	protected TextView				nameEnText;																	// 显示名字
	protected TextView				titleText;																	// 显示职位
	protected TextView				companyText;																// 显示公司

	protected TextView				collectNumText;
	// 名片收藏数进度条
	ProgressBar						collectNumProgress;
	RelativeLayout					collectNumLayout;
	/**
	 * The activity itself, used as the context for database calls and toasts.
	 */
	Context							context2					= this;
	// TopBar
	View							topView;

	/**
	 * Current user id read from preferences in onCreate (default "0"); it scopes preference keys,
	 * database updates and server requests.
	 */
	String							userId2;
	// 收藏数弹窗
	PopupWindow						collectNumPopup;

	/**
	 * Created in onCreate before any background thread starts; DetailLoader, UpdateTask and run()
	 * all post their results here.
	 */
	Handler							handler;

	/**
	 * Company as it was on the first onStart, captured before any reload replaces the card.
	 */
	private String					initialCompany;

	protected boolean				initialized					= true;

	// 是否需要检查更新
	private boolean					needUpdateCheck				= false;
	/**
	 * Lets onStart record initialCompany once per instance rather than on every return to the
	 * screen.
	 */
	private boolean					firstStart					= true;

	/**
	 * Kept so onCancel can stop the sync when the user dismisses its progress dialog.
	 */
	private UpdateTask				updateTask;
	private final String			placeholderId				= "9999";
	TextView						popupCollectNumText;

	/**
	 * Recomputed by each loadCardData call; false after the contact rows means a "no contact info"
	 * row is added.
	 */
	private boolean					hasContact					= false;
	/**
	 * Same for the detail section; false adds a single "no detail info" row.
	 */
	private boolean					hasDetail					= false;
	/**
	 * Sized by scale(20) in onCreate and used only to measure the displayed name when placing the
	 * collect-count badge.
	 */
	private Paint					textPaint;
	private SizeHelper				sizeHelper;
	/**
	 * Set and dismissed by UpdateTask; it is cancellable and reports cancellation to onCancel.
	 */
	ProgressDialog					progressDialog;
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	private RelativeLayout detailLayout;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive string events posted on the bus.
		EventBus.getDefault().register(this);
		sizeHelper = SizeHelper.get(this);
		textPaint = new Paint();
		textPaint.setTextSize(sizeHelper.scale(20.0F));
		// Collect count passed in by the caller; 0 when absent, which onStart treats as not yet
		// known.
		count = intentExtras.getInt("fcount", 0);
		userId2 = AppPreferences.getString("userID", "0");
		Logger.debug("mCard.userID=" + card.userID + ", mCard.cardID=" + card.cardID);
		// The handler must exist before onStart starts DetailLoader or the count thread, both of
		// which post to it.
		handler = new DetailHandler(this);
		topView = LayoutInflater.from(this).inflate(R.layout.topview, null);
		cardImage = (WebImageView) topView.findViewById(R.id.photo);

		nameText = (TextView) topView.findViewById(R.id.name);
		nameEnText = (TextView) topView.findViewById(R.id.nameEn);
		titleText = (TextView) topView.findViewById(R.id.title);
		companyText = (TextView) topView.findViewById(R.id.mcompany);

		collectNumProgress = (ProgressBar) topView.findViewById(R.id.collect_num_load);
		collectNumLayout = (RelativeLayout) topView.findViewById(R.id.layout_collect_num);

		recognizeStatusView = topView.findViewById(R.id.tip_layout);
		statusText = (TextView) topView.findViewById(R.id.tip);
		statusIcon = (ImageView) topView.findViewById(R.id.complete_saw_tooth);
		retryButton = (Button) topView.findViewById(R.id.btn_upload_again);
		retryButton.setOnClickListener(this);
		recognizeFailedButton = (Button) topView.findViewById(R.id.btn_reshoot);
		recognizeFailedButton.setOnClickListener(this);
		actionButton = (Button) topView.findViewById(R.id.btn_cancel);
		actionButton.setOnClickListener(this);


		imagePager = (ViewPager) findViewById(R.id.vp_card_baseinfo);
		// actType "2" hides the base-info block and leaves the pager without an adapter; any other
		// value, including none, shows the header as the pager's only page.
		if (intentExtras.getString("actType") != null && intentExtras.getString("actType").equals("2"))
		{
			findViewById(R.id.ll_baseinfo).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.ll_baseinfo).setVisibility(View.VISIBLE);
			List<View> topViews = new LinkedList<View>();
			topViews.add(topView);
			imagePagerAdapter = new HeaderPagerAdapter(this, topViews);
			imagePager.setAdapter((PagerAdapter) imagePagerAdapter);
		}
		collectNumText = (TextView) topView.findViewById(R.id.collect_num);
		collectNumLayout.setOnClickListener(this);

		
		
		bottomFirstButton.setOnClickListener(this);
		// Opened from the merge screens: a quit button takes the card out of its merge group.
		if (intentExtras.getBoolean("showQuitBtn", false))
		{
			View quit = findViewById(R.id.btn_quit_merge);
			quit.setVisibility(View.VISIBLE);
			quit.setOnClickListener(this);
		}
		// Arms the one-time sync check that the next onStart consumes.
		needUpdateCheck = true;
		
		detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);

	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			// Dialog 100 tells the user no original image is available.
			case 100:
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				AlertDialogView dia = builder.setTitleRes(R.string.prompt).setMessageRes(R.string.no_origin_img).setPositiveButtonRes(R.string.i_know, null).create();
				return dia;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// A card that was not found or has been deleted closes the screen before anything reads
		// it.
		if (!cardFound || card.isDeleted())
		{
			finish();
			return;
		}

		if (firstStart)
		{
			initialCompany = card.getCompany();
			firstStart = false;
		}

		// The flag is cleared first, so the sync check runs once per onCreate even when onStart is
		// called again.
		if (needUpdateCheck)
		{
			needUpdateCheck = false;

			// Sync runs only when CardDao reports the card needs an update and either the card is
			// flagged as updated or the caller passed updatemessage, and then only for stored
			// cards with a network connection.
			if (CardDao.needsUpdate(this, card) && (card.isUpdate() || intentExtras.getBoolean("updatemessage", false)))
			{
				// Sync.
				if ("true".equals(card.getStore()))
				{
					if (CommonUtils.isNetworkConnected(context2))
					{
						updateTask = new UpdateTask(this);
						updateTask.execute(card.getUserID(), card.getCardID());
					}
					else
					{
						ToastUtils.showToastWithIcon(getApplicationContext(), this.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
					}
				}
			}
		}
		// Each start re-reads the card in the background; the result arrives as message 0 and
		// refreshes the view.
		new DetailLoader(this).start();
		// Target ids "-1", "0" or empty mean there is no count to show: count becomes -1 and the
		// badge is hidden, so the returned fcount is -1 as well.
		if ("-1".equals(card.getTargetId()) || "0".equals(card.getTargetId()) || "".equals(card.getTargetId()))
		{
			count = -1;
			collectNumLayout.setVisibility(View.GONE);
		}
		else
		{
			collectNumText.setVisibility(View.VISIBLE);
			// A count of 0 or -1 is treated as unknown and the spinner shows until message 2
			// arrives; a positive cached count is shown at once and then refreshed by the same
			// background fetch started below.
			if (count == -1 || count == 0)
			{
				collectNumText.setVisibility(View.INVISIBLE);
				collectNumProgress.setVisibility(View.VISIBLE);
			}
			else
			{
				refreshCollectCount();
			}
			
			//更新收藏数
			new Thread(this).start();
		}
		// Opening a card marked new clears the mark both in memory and in the database, then tells
		// listeners the card data changed.
		if ("1".equals(card.getIsnew()))
		{
			card.setIsnew("0");
			CardDao.updateSyncState(context2, card.getCardID(), userId2, card.getSync() + "", "0");
			EventBus.getDefault().post(new CardEvent(CardEvent.CARD_CHANGED));
		}
	}


	@Override
	protected final void refreshDetail()
	{ 
		super.refreshDetail();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Drops queued handler messages so no reload or count update runs against the
			// finishing activity.
			handler.removeCallbacksAndMessages(null);
			Intent intent = new Intent();
			intent.putExtra("fcount", count);
			// A stored card reports request status "2" to the caller regardless of its own
			// reqStatus.
			if (card.store.equals("true"))
			{
				intent.putExtra("reqstatus", "2");
			}
			else
			{
				intent.putExtra("reqstatus", card.reqStatus);
			}
			intent.putExtra("pic", card.getPhotoRemotePath());
			intent.putExtra("name", StringUtils.getDisplayName(card));
			putPhotoRecognizedExtra(intent);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		// Only back is consumed; other keys return false.
		return false;
	}


	private void putPhotoRecognizedExtra(Intent intent)
	{
		try
		{
			// The extra is considered only until the import guide has been shown for this user.
			if (!AppPreferences.getBoolean(userId2, "showed_guide_import_card", false))
			{
				// An image id that is empty, "-1" or "0" counts as no image.
				boolean isHasImage = !(TextUtils.isEmpty(card.getImageID()) || card.getImageID().equals("-1") || card.getImageID().equals("0"));
				Logger.info("*********", "is has card image:" + isHasImage + ",----imageID:" + card.getImageID());
				long firstStartTime = AppPreferences.getLong(userId2, "app_first_start_time", 0L);
				// Example: a card dateline of 200 with a first-start time of 100 adds the extra; a
				// dateline of 50 does not.
				if (isHasImage && ((Long.valueOf(card.getDateLine()) > firstStartTime)))
				{
					intent.putExtra("new_card_of_photo_recognized", true);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while reading preferences or card fields lands here and simply leaves
			// the extra off the intent.
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		// Runs on the thread started in onStart, so the network call in getCollectCount stays off
		// the main thread; the handler then updates views on the main thread.
		count = getCollectCount();
		handler.sendEmptyMessage(GET_COLLECT_NUM_ENSD);
	}

	// 用后台加载的名片刷新详情
	static void applyLoadedCard(CardDetailActivity activity, CardInfo loadedCard)
	{
		// Order matters: loadCardData rebuilds detailEntries from the new card before the adapter
		// is given the list, then the header fields and image pager are redrawn from the same
		// card.
		activity.card = loadedCard;
		activity.loadCardData();
		activity.detailAdapter.setEntries(activity.detailEntries);
		activity.refreshFields();
		activity.initImagePager(activity.card, activity.topView);
	}

	static void postCardChanged(CardDetailActivity activity)
	{
		// Called for message 1 after a sync so other screens reload their card data.
		EventBus.getDefault().post(new CardEvent(CardEvent.CARD_CHANGED));
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Null until onStart starts a sync; cancel(true) also interrupts the running sync.
		if (updateTask != null)
		{
			updateTask.cancel(true);
		}
	}


	@Override
	public final void loadCardData()
	{
		CardInfo card = this.card;
		
		// The list is reused across reloads, so old entries are cleared before rebuilding.
		if (detailEntries != null && !detailEntries.isEmpty())
			detailEntries.clear();

		// Section headers carry only a label; their rows carry the header's label as group. The
		// signature gets its own section ahead of the contacts.
		if (!TextUtils.isEmpty(card.signature))
		{
			// 个性签名
			CardEntry entry = new CardEntry();
			entry.label = getString(R.string.signature);
			detailEntries.add(entry);
			
			entry = new CardEntry();
			entry.label = "";
			entry.group = getString(R.string.signature);
			entry.value = card.signature;
			detailEntries.add(entry);
		}

		hasContact = false;
		hasDetail = false;
		CardEntry entry;
		// The contact section header is added for every card; the fallback row below keeps it from
		// being empty.
		entry = new CardEntry(); // 联系方式
		entry.label = getString(R.string.contact_info);
		detailEntries.add(entry);
		
		// Multi-valued fields are joined with "@@@". Example: "a@@@+86@@@ " yields only "a", since
		// blank pieces and a bare "+86" are skipped; the row keeps the untrimmed piece.
		String[] mobile = card.mobile.split("@@@");
		for (int i = 0; i < mobile.length; i++)
		{
			String s = mobile[i].trim();
			if (TextUtils.isEmpty(s) || s.equals("+86"))
				continue;

			entry = new CardEntry();
			entry.label = getString(R.string.lbMobile);
			entry.group = getString(R.string.contact_info);
			entry.value = mobile[i];
			// Rows become tappable, with an action icon, only while enabled is set.
			if (enabled)
			{
				entry.clickable = 1; // 拨号
				entry.iconResId = R.drawable.lianxiren_dianhua;
			}
			detailEntries.add(entry);
			hasContact = true;
		}
		if (!TextUtils.isEmpty(card.phoneCompany))
		{
			mobile = card.phoneCompany.split("@@@");
			for (int i = 0; i < mobile.length; i++)
			{
				String s = mobile[i].trim();
				if (TextUtils.isEmpty(s) || s.equals("+86"))
					continue;

				entry = new CardEntry();
				entry.label = getString(R.string.lbPhone); // 固定电话或公司电话
				entry.group = getString(R.string.contact_info);
				entry.value = mobile[i];
				if (enabled)
				{
					entry.clickable = 1; // 拨号
					entry.iconResId = R.drawable.lianxiren_dianhua;
				}
				detailEntries.add(entry);
				hasContact = true;
			}
		}
		// Home phone is taken as one value, without splitting.
		if (!TextUtils.isEmpty(card.phoneHome))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.lbPhone);
			entry.group = getString(R.string.contact_info);
			entry.value = card.phoneHome;
			if (enabled)
			{
				entry.clickable = 1; // 拨号
				entry.iconResId = R.drawable.lianxiren_dianhua;
			}
			detailEntries.add(entry);
			hasContact = true;
		}
		if (!TextUtils.isEmpty(card.email))
		{
			String[] email = card.email.split("@@@");
			for (int i = 0; i < email.length; i++)
			{
				String s = email[i].trim();
				if (TextUtils.isEmpty(s))
					continue;

				entry = new CardEntry();
				entry.label = getString(R.string.lbEmail);
				entry.group = getString(R.string.contact_info);
				entry.value = email[i];
				if (enabled)
				{
					entry.clickable = 1; // 邮件
					entry.iconResId = R.drawable.lianxiren_youjian;
				}
				detailEntries.add(entry);
				hasContact = true;
			}
		}

		// Guarantees the contact section has at least one row.
		if (!hasContact)
		{
			entry = new CardEntry();
			entry.group = getString(R.string.contact_info);
			entry.label = getString(R.string.no_contact_info);
			entry.value = getString(R.string.no_contact_info);
			detailEntries.add(entry);
		}

		// 详细信息
		entry = new CardEntry();
		entry.label = getString(R.string.detail_info);
		detailEntries.add(entry);

		// 职称
		String[] position = card.position.split("@@@");
		// Title, company, department and address rows get kind codes 1, 2, 3 and 8 and no group.
		for (int i = 0; i < position.length; i++)
		{
			String s = position[i].trim();
			if (TextUtils.isEmpty(s))
				continue;

			entry = new CardEntry();
			entry.label = getString(R.string.lbTitle);
			entry.value = position[i];
			entry.kind = 1;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}
		
		// 工作单位/公司
		String[] com = card.company.split("@@@");
		for (int i = 0; i < com.length; i++)
		{
			String s = com[i].trim();
			if (TextUtils.isEmpty(s))
				continue;

			entry = new CardEntry();
			entry.label = getString(R.string.lbCompany);
			entry.value = com[i];
			if (enabled)
			{
				entry.clickable = 1;
				entry.iconResId = R.drawable.lianxiren_wangzhi; // 浏览器
			}
			entry.kind = 2;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}
		
		if (!TextUtils.isEmpty(card.dep)) {
			// Every piece of the department string becomes a row, blank pieces included.
			com = card.dep.split("@@@"); 
			for (int i = 0; i < com.length; i++) {
				entry = new CardEntry();
				entry.label = getString(R.string.lbDep);
				entry.value = com[i];
				entry.kind = 3;
				detailEntries.add(entry);
				if (!hasDetail)
					hasDetail = true;
			}
		}
		
		
		String[] addres = card.address.split("@@@");
		for(int i = 0; i < addres.length; i++) {
			String s = addres[i].trim();
			if(TextUtils.isEmpty(s))
				continue;
			entry = new CardEntry();
			entry.label = getString(R.string.lbAddress);
			entry.value = addres[i];
			if (enabled)
			{
				entry.clickable = 1;
				entry.iconResId = R.drawable.lianxiren_dizhi;
			}
			entry.kind = 8;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}

		// 所属行业
		if (!TextUtils.isEmpty(card.industry))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.lbIndustry);
			entry.value = card.industry;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}
		
		
		//微博帐号
		if (card.store.equals("true") && !TextUtils.isEmpty(card.sns) && !"{}".equals(card.sns) && !"[]".equals(card.sns))
		{
			// Shown only for stored cards. The sns JSON's "sinaweibo" member is itself a JSON
			// string that is parsed again; a missing or empty nickname throws, the catch drops the
			// row, and hasDetail stays as it was.
			try
			{
				entry = new CardEntry();
				String weiboInfoStr = new JSONObject(card.sns).optString("sinaweibo");
				JSONObject weiboInfoJson = new JSONObject(weiboInfoStr);
				String weiboNickname = weiboInfoJson.optString("nickname");
				if (TextUtils.isEmpty(weiboNickname))
				{
					throw new JSONException("weibo is empty");
				}
				entry.value = '@' + weiboNickname;
				// The profile url goes into pendingCardId; a value without one stores an empty
				// string.
				pendingCardId = weiboInfoJson.optString("url");
				entry.value = '@' + weiboNickname.trim();
				if (enabled)
				{
					entry.clickable = 1; // 浏览器
				}
				entry.kind = 14;
				detailEntries.add(entry);
				if (!hasDetail)
					hasDetail = true;
				// The label is set after the add and still shows, because the list holds this same
				// entry object.
				entry.label = getString(R.string.weibo);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// 新浪微博
		if (!TextUtils.isEmpty(card.sinaBlog))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.weibo);
			entry.value = card.sinaBlog;

			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}

		// IM
		if (!TextUtils.isEmpty(card.im))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.lbIM);
			entry.value = card.im;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}

		// 毕业院校
		if (!TextUtils.isEmpty(card.school))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.lbSchool);
			entry.value = card.school;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}

		// 生日
		if (!TextUtils.isEmpty(card.birthday))
		{
			entry = new CardEntry();
			entry.label = getString(R.string.lbBirthday);
			entry.value = card.birthday;
			detailEntries.add(entry);
			if (!hasDetail)
				hasDetail = true;
		}

		// 网站
		if (!TextUtils.isEmpty(card.webSite))
		{
			String[] webSite = card.webSite.split("@@@");
			for (int i = 0; i < webSite.length; i++)
			{
				String s = webSite[i].trim();
				if (TextUtils.isEmpty(s))
					continue;

				entry = new CardEntry();
				entry.label = getString(R.string.lbWebsite);
				entry.value = webSite[i];
				if (enabled)
				{
					entry.clickable = 1;
					entry.iconResId = R.drawable.lianxiren_wangzhi; // 浏览器
				}
				detailEntries.add(entry);
				if (!hasDetail)
					hasDetail = true;
			}
		}

		// 传真
		if (!TextUtils.isEmpty(card.fax))
		{
			// Fax rows store the trimmed piece, while the other split fields keep the raw piece.
			String[] mobile2 = card.fax.split("@@@");
			for (int i = 0; i < mobile2.length; i++)
			{
				String s = mobile2[i].trim();
				if (TextUtils.isEmpty(s))
					continue;

				entry = new CardEntry();
				entry.label = getString(R.string.lbFax);
				entry.value = s;
				detailEntries.add(entry);
				if (!hasDetail)
					hasDetail = true;
			}
		}


		// Guarantees the detail section has at least one row.
		if (!hasDetail)
		{
			entry = new CardEntry();
			entry.label = getString(R.string.no_detail_info);
			detailEntries.add(entry);
		}
	}

	@Override
	public final void initViews()
	{
		CardInfo card = this.card;

		initImagePager(card, topView);
		// A target id of "0" hides the option button and the collect count.
		if (card.getTargetId().equals("0"))
		{
			optionButton.setVisibility(View.INVISIBLE);
			collectNumText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(card.getPhotoRemotePath()))
		{
			cardImage.loadImage(card.getPhotoRemotePath(), ImageOptions.AVATAR);
		}
		else
		{
			cardImage.setImageResource(R.drawable.d_touxiang);
		}
		// Overwrites card.name with last plus first name followed by the three English parts,
		// separated by spaces even when parts are empty.
		card.name = card.lastName + card.firstName + " " + card.enFirstName + " " + card.enMiddleName + " " + card.enLastName;
		this.targetId = card.targetId;
		String[] position = card.position.split("@@@");
		String[] company = card.company.split("@@@");
		String name = "";
		String enName = "";
		if (!TextUtils.isEmpty(card.lastName + card.firstName))
		{
			name = card.lastName + card.firstName;
		}
		// Each present English part is followed by a space, and the trim applies only to the
		// last-name part. Example: first "John", no middle, last "Smith" gives "John Smith".
		enName = (TextUtils.isEmpty(card.enFirstName) ? "" : card.enFirstName + " ") + (TextUtils.isEmpty(card.enMiddleName) ? "" : card.enMiddleName + " ")
				+ (TextUtils.isEmpty(card.enLastName) ? "" : card.enLastName).trim();
		// Precedence is native name, then English name; with neither, no name is shown and the
		// title bar text is left as it was.
		if (!TextUtils.isEmpty(name))
		{
			titleBarName.setText(name);
			nameText.setText(name);
			nameText.setVisibility(View.VISIBLE);
			nameEnText.setVisibility(View.GONE);
		}
		else if (!TextUtils.isEmpty(enName))
		{
			titleBarName.setText(enName);
			nameEnText.setText(enName);
			nameEnText.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
		}
		else
		{
			nameText.setVisibility(View.GONE);
		}
		// The count badge sits right of the visible name: the name's width under textPaint plus
		// scale(15), capped at screen width minus scale(150). E.g. a name measuring 120 with
		// scale(15)=30 gives 150; on a 720 screen with scale(150)=300 the cap is 420. With no name
		// shown, the margin is just scale(15).
		RelativeLayout.LayoutParams collectParams = (RelativeLayout.LayoutParams) collectNumLayout.getLayoutParams();
		if (nameText.getVisibility() == View.VISIBLE)
		{
			collectParams.leftMargin = (int) (textPaint.measureText(nameText.getText().toString()) + sizeHelper.scale(15.0F));
		}
		else
		{
			collectParams.leftMargin = (int) (textPaint.measureText(enName) + sizeHelper.scale(15.0F));
		}
		int maxValue = sizeHelper.getScreenWidth() - sizeHelper.scale(150.0F);
		if (collectParams.leftMargin > maxValue)
		{
			collectParams.leftMargin = maxValue;
		}
		collectNumLayout.setLayoutParams(collectParams);

		String title = "";
		String cCompany = "";
		// Only the first title piece and the first company piece reach the header.
		if (position != null && position.length > 0)
		{
			title = position[0];
		}
		if (company != null && company.length > 0)
		{
			cCompany = company[0];
		}
		// If only one of title and company is present, it gets up to two lines and the other is
		// hidden; both present share one line each; neither present just clears both texts.
		if (TextUtils.isEmpty(title))
		{
			if (TextUtils.isEmpty(cCompany))
			{
				companyText.setText("");
				titleText.setText("");
			}
			else
			{
				companyText.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				companyText.setMaxLines(2);
				companyText.setText(cCompany);
			}
		}
		else
		{
			if (TextUtils.isEmpty(cCompany))
			{
				titleText.setVisibility(View.VISIBLE);
				companyText.setVisibility(View.GONE);
				titleText.setMaxLines(2);
				titleText.setText(title);
			}
			else
			{
				titleText.setVisibility(View.VISIBLE);
				companyText.setVisibility(View.VISIBLE);
				companyText.setSingleLine(true);
				titleText.setSingleLine(true);
				titleText.setText(title);
				companyText.setText(cCompany);
			}
		}
	}

	private int getCollectCount()
	{
		// Starts from the current count, so any failure returns the old value unchanged.
		int counts = count;
		try
		{
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", userId2);
			param.put("targetId", targetId);
			JsonRequest jsonRequest = new JsonRequest("http://mobile.api.example/fcardscount", param, "POST", "JSON");
			if (jsonRequest.getError() == null)
			{
				// Only result code "0" with a non-empty body counts; the body is parsed as the
				// count and also saved through CardDao. A non-numeric body throws, is caught, and
				// keeps the old count without saving.
				if ("0".equals(jsonRequest.getResultCode()))
				{
					String countStr = jsonRequest.getResultBody();
					if (!TextUtils.isEmpty(countStr))
					{
						counts = Integer.valueOf(countStr);
						CardDao.updateCollectCount(context2, card.getCardID(), card.getUserID(), countStr);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return counts;
	}

	public void onEventMainThread(String event)
	{
		if ("update_news_view".equals(event))
		{
			// The card's update_news_view flag is removed when this event arrives, if it is set.
			if (AppPreferences.getBoolean(card.getCardID(), "update_news_view", false))
			{
				AppPreferences.remove(card.getCardID(), "update_news_view");
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.btnReturn:
				Logger.debug("R.id.btnReturn clicked");
				// Remove pending messages in handler.
				if (handler.hasMessages(0))
				{
					// Clears pending reload messages (0 and 1) before leaving; a pending count
					// message may still arrive, but the handler ignores finishing activities.
					handler.removeMessages(0);
				}
				if (handler.hasMessages(1))
				{
					handler.removeMessages(1);
				}

				// Same result extras as the back key in onKeyDown; the two paths must be kept in
				// step.
				intent.putExtra("fcount", count);
				if (card.store.equals("true"))
				{
					intent.putExtra("reqstatus", "2");
				}
				else
				{
					intent.putExtra("reqstatus", card.reqStatus);
				}
				intent.putExtra("pic", card.getPhotoRemotePath());
				intent.putExtra("name", StringUtils.getDisplayName(card));
				putPhotoRecognizedExtra(intent);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_layout_bottom_first: // 换名片或聊天
				// 正在提取名片过程中，不进行点击操作
				if (isRecognizing)
				{
					// Taps are refused while isRecognizing is set.
					ToastUtils.makeToast(this, getString(R.string.cards_are_recognition), 1).show();
					return;
				}
				// A second tap in quick succession does nothing further.
				if (CommonUtils.isFastDoubleClick())
				{
					break;
				}
				// Login mode "5" on a card whose target is not "0" goes to registration (request
				// code 1) instead.
				if (AppPreferences.getString("loginMode", "0")
						.equals("5")
						&& !"0".equals(card.getTargetId()))
				{
					RegisterActivity.launch(this, 1);
					return;
				}
				// Stored card: a target of "-1" shows a notice; otherwise a network connection is
				// required and the chat opens with target id, display name, photo url and card id,
				// for a result with request code 0.
				if ("true".equals(card.getStore()))
				{
					if ("-1".equals(this.targetId))
					{
						String text = this.getResources().getString(R.string.looknoticemessage);
						String title = this.getResources().getString(R.string.looknoticetitle);
						DeviceUtils.showNoticeDialog(this, text, title, R.string.i_know);
						return;
					}

					if (CommonUtils.isNetworkConnected(this) == false)
					{
						ToastUtils.showToastWithIcon(context2, context2.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
						return;
					}
					Intent goCardToChat = new Intent(this, ChatActivity.class);
					Bundle goCardToChatBundle = new Bundle();
					goCardToChatBundle.putString("targetid", card.targetId);
					goCardToChatBundle.putString("name", StringUtils.getDisplayName(card));
					goCardToChatBundle.putString("otherphotourl", card.photoRemotePath);
					goCardToChatBundle.putString("cardId", card.cardID);
					goCardToChat.putExtras(goCardToChatBundle);
					startActivityForResult(goCardToChat, 0);
				}
				else
				{
					// Non-stored card: both target branches behave alike, where reqStatus "1"
					// (request already sent) gets a toast and anything else opens the exchange
					// dialog.
					if ("-1".equals(this.targetId))
					{
						final String NUMBERFORMAT = "^(\\+)?[0-9]+$";
						Pattern p = Pattern.compile(NUMBERFORMAT);
						String phone = card.getMobile().split("@@@")[0].trim();
						Matcher matcher = p.matcher(phone);

						if (card != null && "1".equals(card.getReqStatus()))
						{
							ToastUtils.showToast(this, this.getResources().getString(R.string.btn_chat_al));

						}
						else
						{
							showExchangeDialog();
						}

					}
					else
					{
						if (card != null && "1".equals(card.getReqStatus()))
						{
							ToastUtils.showToast(this, this.getResources().getString(R.string.btn_chat_al));

						}
						else
						{
							showExchangeDialog();
						}
					}
				}
				break;
			case R.id.btn_quit_merge:
				// The merge screen drops the card at this position from its group.
				intent.putExtra("position", intentExtras.getInt("position", -1));
				// Returns the position from the launching intent, or -1 if it was not given.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.layout_collect_num:
				// The popup opens only while the count text is visible.
				if (collectNumText.getVisibility() == View.VISIBLE)
				{
					final int collectCount = count;
					final TextView collectNumView = (TextView) findViewById(R.id.collect_num);
					LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popView = lay.inflate(R.layout.collect_num, null);
					popupCollectNumText = (TextView) popView.findViewById(R.id.collectnum_tv);
					popupCollectNumText.setText(String.format(getString(R.string.collect_number), String.valueOf(collectCount)));
					// One PopupWindow is created lazily and reused; later taps only swap in a
					// freshly inflated content view with the current count.
					if (collectNumPopup == null)
					{
						collectNumPopup = new PopupWindow(popView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
					}
					else
					{
						collectNumPopup.setContentView(popView);
					}
					collectNumPopup.setOutsideTouchable(false);
					collectNumPopup.setAnimationStyle(R.style.PopupAnimation);
					collectNumPopup.update();
					collectNumPopup.setTouchable(false);
					collectNumPopup.setFocusable(true);
					collectNumPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black));
					collectNumPopup.showAsDropDown(collectNumView);
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	// 更新联系人来源名称
	static void updateSourceName(CardDetailActivity activity, String sourceId, String sourceName)
	{
		// Both values must be non-empty; the update touches only ContactTable rows of the current
		// user with that source id.
		if (!TextUtils.isEmpty(sourceId) && !TextUtils.isEmpty(sourceName))
		{
			String where = "userid=? and sourceId=?";
			String[] whereArgs = new String[] { activity.userId2, sourceId };
			ContentValues values = new ContentValues();
			values.put("sourceName", sourceName);
			ContactTable.update(activity.context2, values, where, whereArgs);
		}
	}


	@Override
	public final boolean updateRecognizeState()
	{
		boolean needContinue = super.updateRecognizeState();
		// needContinue from the base class is true while recognition is still running; the bottom
		// button stays disabled until it ends.
		if (needContinue)
		{
			// 正在提取名片，则不可点击换名片或聊天
			bottomFirstButton.setEnabled(false);
			bottomFirstButton.setTextColor(getResources().getColor(R.color.grey_btn_disable));
		}
		else
		{
			bottomFirstButton.setEnabled(true);
			bottomFirstButton.setTextColor(0xffffffff);
			bottomFirstButton.setEnabled(true);
		}
		if ("-1".equals(card.getTargetId()) || TextUtils.isEmpty(card.getTargetId()))
		{
			bottomFirstButton.setText(R.string.btn_chat);

		}
		else if ("true".equals(card.getStore()) || "2".equals(card.getReqStatus()))
		{
			bottomFirstButton.setText(R.string.btn_chat);
		}
		else if (card.reqStatus.equals("0") || TextUtils.isEmpty(card.reqStatus))
		{
			bottomFirstButton.setText(R.string.btn_chat);
		}
		else if (card.reqStatus.equals("1"))
		{
			bottomFirstButton.setText(R.string.btn_chat);
		}
		// showSaveSuccess is true only when the card has no raw contact id and ContactHelper finds
		// no raw contact (a negative id).
		if(TextUtils.isEmpty(card.contactRawId) && Integer.parseInt(ContactHelper.getRawContactId(card, contentResolver)) < 0 )
		{
			showSaveSuccess = true;
		}
		else 
		{
			showSaveSuccess = false;
		}
		return needContinue;
	}

	private void showExchangeDialog()
	{
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(getString(R.string.card_dialog_prompt));
		builder.setNegativeButton(getString(R.string.cancel), null);
		// The positive button runs ExchangeClickListener; the dialog cannot be dismissed by
		// touching outside it.
		builder.setPositiveButton(getString(R.string.card_exchange), new ExchangeClickListener(this));
		AlertDialogView dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		CommonUtils.showDialog(this, dialog);
	}



	final void refreshCollectCount()
	{
		// Shows count through CommonUtils.formatCollectCount.
		collectNumText.setText(CommonUtils.formatCollectCount(String.valueOf(count), this));
	}

	// 打开请求已发送页面
	static void showRequestSent(CardDetailActivity activity)
	{
		// Opens the request-sent page for this card; ContactRequestHandler calls it once the
		// server accepts a request.
		Intent intent = new Intent(activity, AddContactFinishActivity.class);
		intent.putExtra("cardId", activity.card.getCardID());
		intent.putExtra("title", activity.getString(R.string.add_contact_request));
		intent.putExtra("text", activity.getString(R.string.hasbeensent));
		activity.startActivity(intent);
	}

	protected final void sendRequest(String requestUrl, String staffId, String rawContactId, String version, String operation)
	{
		// Uses the same ContactRequestHandler as the exchange dialog, so success also marks the
		// request sent and opens the request-sent page.
		CardService.request(this, requestUrl, staffId, rawContactId, true, true, version, "", operation, new ContactRequestHandler(this, this, true, true));
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While the count popup is showing, a touch only dismisses it and is reported as handled
		// without reaching any view; exceptions from normal dispatch are swallowed and the touch
		// still reports handled.
		boolean sup = true;
		if (collectNumPopup != null && collectNumPopup.isShowing())
		{
			collectNumPopup.dismiss();
		}
		else
		{
			try
			{
				sup = super.dispatchTouchEvent(ev);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return sup;
	}
 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Releasing back closes the popup; the event still goes on to normal dispatch.
		if (collectNumPopup != null && collectNumPopup.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			collectNumPopup.dismiss();
		}
		return super.dispatchKeyEvent(event);
	}

	/** Message 0: a card loaded by DetailLoader (obj); 1: the sync finished; 2: the collect count arrived. */
	static class DetailHandler extends Handler
	{
		/**
		 * A weak reference so queued messages do not keep a destroyed activity alive; messages for
		 * a gone or finishing activity are dropped.
		 */
		private final java.lang.ref.WeakReference<CardDetailActivity> ref;

		DetailHandler(CardDetailActivity activity)
		{
			ref = new java.lang.ref.WeakReference<CardDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			CardDetailActivity activity = ref.get();
			if (activity == null || activity.isFinishing())
			{
				return;
			}
			switch (msg.what)
			{
				case 0:
					applyLoadedCard(activity, (CardInfo) msg.obj);
					break;
				case 1:
					postCardChanged(activity);
					// After a sync, listeners are told and the card is re-read, which comes back
					// as message 0.
					new DetailLoader(activity).start();
					break;
				case GET_COLLECT_NUM_ENSD:
					activity.collectNumProgress.setVisibility(View.GONE);
					// The spinner goes away either way; the count text appears only for a positive
					// count.
					if (activity.count > 0)
					{
						activity.collectNumText.setVisibility(View.VISIBLE);
						activity.refreshCollectCount();
					}
					break;
			}
		}
	}

	/** Reads the card again off the main thread and hands it to the handler (message 0). */
	static class DetailLoader extends Thread
	{
		private final CardDetailActivity activity;
		private final String cardId;
		private final String userId;

		DetailLoader(CardDetailActivity activity)
		{
			this.activity = activity;
			// Ids are copied on the main thread so the background read does not touch
			// activity.card.
			this.cardId = activity.card.getCardID();
			this.userId = activity.card.getUserID();
		}

		@Override
		public void run()
		{
			CardInfo loaded = new CardInfo();
			loaded.setCardID(cardId);
			loaded.setUserID(userId);
			// Queries into a fresh CardInfo; nothing is posted when the card is missing or
			// deleted, so the screen keeps its current data.
			if (CardDao.queryCard(activity, loaded) && !loaded.isDeleted())
			{
				activity.handler.obtainMessage(0, loaded).sendToTarget();
			}
		}
	}

	/** Syncs the cards with the server (params: userId, cardId), then reloads this one (message 1). */
	static class UpdateTask extends AsyncTask<String, Void, Void>
	{
		private final CardDetailActivity activity;

		UpdateTask(CardDetailActivity activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			if (!activity.isFinishing())
			{
				// Cancellable, with the activity as cancel listener, so dismissing it cancels this
				// task through onCancel; skipped when the activity is already finishing.
				activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.later), true, true, activity);
			}
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// The sync runs on the task's worker thread by calling run() directly rather than
			// starting another thread.
			new SyncThread(activity.getApplicationContext()).run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Guarded because no dialog is created when the activity was already finishing.
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			// Message 1 triggers the change event and a fresh DetailLoader.
			activity.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * "Exchange": asks the card's owner for an exchange of cards; an owner without an account
	 * (target "-1") gets an invitation instead.
	 */
	static class ExchangeClickListener implements DialogInterface.OnClickListener
	{
		private final CardDetailActivity activity;

		ExchangeClickListener(CardDetailActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The network is checked after the dialog closes; without it a toast is shown and
			// nothing is sent.
			dialog.dismiss();
			if (!CommonUtils.isNetworkConnected(activity))
			{
				ToastUtils.showToastWithIcon(activity, activity.getString(R.string.network_isslow), R.drawable.toast_fail, 0);
				return;
			}
			ContactRequestHandler callBack = new ContactRequestHandler(activity, activity, true, true);
			// A "-1" or empty target sends an invitation for this card; otherwise an exchange
			// request goes to the target id with source "card_detail".
			if ("-1".equals(activity.targetId) || TextUtils.isEmpty(activity.targetId))
			{
				CardService.sendInvite(activity, activity.userId2, activity.card.getCardID(), callBack);
			}
			else
			{
				CardService.requestExchange(activity, activity.userId2, activity.targetId, "-1", true, true,
						"card_detail", "", null, callBack);
			}
		}
	}

	/** The server's answer to the exchange request: on success the "request sent" page opens. */
	static class ContactRequestHandler extends HttpRequestCallBack
	{
		private final CardDetailActivity activity;

		ContactRequestHandler(CardDetailActivity activity, Context ctx, boolean isCreateDialog, boolean isCancellable)
		{
			// The flags are passed to HttpRequestCallBack; onCreateDialog supplies the progress
			// dialog it shows.
			super(ctx, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog()
		{
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.later));
			return dialog;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData)
		{
			// Marks the request as sent in memory, so the next tap on the bottom button shows a
			// toast rather than another exchange dialog.
			activity.card.reqStatus = "1";
			showRequestSent(activity);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData)
		{
			// Failure responses show the server's message; server and IO errors both show the
			// generic network error.
			ToastUtils.showToast(activity, resultData.getMessage());
		}

		@Override
		public void onServerError(Exception error)
		{
			ToastUtils.showNetworkError(activity);
		}

		@Override
		public void onIoError(Exception error)
		{
			ToastUtils.showNetworkError(activity);
		}
	}
}
