/*
 * Base screen for finding people nearby: a subclass builds the views and does the loading, while
 * this class runs the location lookup with a time limit, the paged list with its load-more footer,
 * row clicks that open detail screens, and add-contact requests. A row's state is its bean's type:
 * 1 not a contact, 2 request sent, 3 already a contact, 6 request in progress; clicks, activity
 * results and request replies change it and then refresh the adapter. onCreate calls initViews
 * before it looks up the list and ends with loadData, and subclasses hand each page of results to
 * onContactsLoaded.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardConstants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.StringUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.util.CountdownTimer;
import com.pellezo.card.widget.WebImageView;
import com.renren.mobile.rmsdk.locate.RenRenLocation;
import com.renren.mobile.rmsdk.locate.RenRenLocationManager;
import com.renren.mobile.rmsdk.locate.listener.RenRenLocationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseFindContactActivity extends BaseCompletedInfoActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	Activity activity = this;
	MyAdapter adapter;
	RenRenLocationManager locationManager;
	/**
	 * 下一次要加载的页码
	 */
	int pageIndex;
	/**
	 * True from the moment a page is scheduled until onContactsLoaded runs; it keeps a pull from
	 * asking for the same page twice.
	 */
	boolean loading;
	/**
	 * Kept up to date by onScroll, not read elsewhere in this class.
	 */
	int lastVisiblePosition;
	/**
	 * Compared with the footer's bottom edge on screen to tell that the list has been pulled to
	 * its end.
	 */
	private int screenHeight;
	/**
	 * Finger y at the last down event; deltaY is the move since then, negative when the finger
	 * goes up.
	 */
	float downY;
	float deltaY;
	/**
	 * "0" when no user id is stored.
	 */
	String userId;
	
	/**
	 * 是否继续加载
	 */
	boolean hasMore;
	ListView listView;
	RelativeLayout footerView;
	TextView loadMoreText;
	View loadingView;
 	/**
 	 * The bean of the last clicked row; onActivityResult writes the detail screen's answer back
 	 * into it.
 	 */
 	ResponseContactBean selectedContact;
 	CardInfo cardRecord;
 	/**
 	 * Static, so it holds the class of the most recently created screen, and every instance reads
 	 * that one value.
 	 */
 	private static String  currentClassName;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs before the list view is looked up and given its footer and adapter.
		initViews();
		userId = AppPreferences.getString("userID", "0");
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		listView = getListView();

		footerView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.footer_load_more, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
		loadingView = footerView.findViewById(R.id.loading);

		// The footer is added before setAdapter and cannot be selected. It is removed once no more
		// pages remain, and added back when a reload has more.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);
		
		// The list argument is not used; the adapter starts empty.
		adapter = new MyAdapter(this,null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		locationManager = RenRenLocationManager.getInstance(this.getApplicationContext());
		// Page 0 is the first to load; onContactsLoaded moves the index on.
		pageIndex = 0;
		currentClassName = this.getClass().getName();
		loadData();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	public abstract void initViews();
	public abstract void loadData();
	public abstract void loadPage(int page);
	public abstract void addContact(ResponseContactBean bean);
	public abstract void onLoadComplete();

	/** No position could be had: the screen shows its failed state. */
	public void onLocateFailed() {
		// Cleared so a later timer finish also reports failure.
		locating = false;
		onLoadComplete();
	}
	
	/**
	 * Gives locating 30 seconds; the one-second ticks do nothing.
	 */
	CountdownTimer locateTimer = new LocateTimer(this, 30000L, 1000L);

	protected abstract void onNetworkUnavailable();
	/**
	 * change the locate status when start loading
	 */
	public abstract void onLocateStarted();
	/**
	 * change the locate status when a location is received
	 */
	public abstract void onLocated(RenRenLocation lastPosition);
	
	public final void startLocate() {
		if(CommonUtils.isNetworkAvailable(getApplicationContext())){
			Logger.debug("lbs", "start locate");
			// Adds 100 to the previous fix's accuracy before new fixes arrive.
			if (lastLocation != null)
				lastLocation.accuracy = lastLocation.accuracy + 100;
			locateCount = 0;
			// Reset so that, unless a fix arrives, the timer's finish reports failure.
			locating = false;
			try {
				locationManager.startLocateContinues(
						4, locationListener);
				// If starting the updates throws, neither onLocateStarted nor the timer runs, so
				// no failure is reported either.
				onLocateStarted();
				locateTimer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			// Without a network, locating does not start and the subclass is told instead.
			onNetworkUnavailable();
		}
		
	}
	
	public final void stopLocate(){
		// Stops both the updates and the timer, so the timer's finish cannot report failure
		// afterwards.
		locationManager.stopLocateContinues(locationListener);
		locateTimer.cancel();
	}
	

	/**
	 * True once a fix has arrived since the last start; the timer reads it to tell success from
	 * failure.
	 */
	boolean locating;
	RenRenLocation lastLocation;
	/**
	 * Counts fixes since the last start; the listener stops locating at the first one.
	 */
	int locateCount = 0;
	RenRenLocationListener locationListener = new LocateListener(this);
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's adapter, which counts the footer, so position maps to the right bean and the
		// unselectable footer is never clicked.
		Adapter listAdapter = parent.getAdapter();
		final ResponseContactBean bean = (ResponseContactBean) listAdapter.getItem(position);
		selectedContact = bean;
		Intent intent;
		Bundle bundle = new Bundle();

		final Button addToContact = (Button) view.findViewById(R.id.btn_add_to_contact);
		final TextView status = (TextView) view.findViewById(R.id.status);
		// Type 2 opens the contact screen with reqStatus "1", type 3 the stored card, and any
		// other type the contact screen with reqStatus "0".
		switch (bean.getType()) {
		case 2: // request sent
			intent = new Intent(getApplicationContext(),ContactDetailActivity.class);
			putContactExtras(bundle,bean);
			bundle.putString("name", selectedContact.getName());
			bundle.putString("cmp", selectedContact.getCompany());
			bundle.putString("pos", selectedContact.getTitle());
			bundle.putString("targetId", selectedContact.getUid());
			bundle.putString("reqStatus", "1");
			bundle.putInt("isHide", AppPreferences.getInt(userId,"ishide", -1));
			bundle.putInt("type", MessageActivity.typeEditInfo);
			bundle.putBoolean("ENTER_FROM_NEARBYACTIVITY", true);
			intent.putExtras(bundle);
			// Request code 0 brings the answer back to onActivityResult.
			startActivityForResult(intent,0);
			break;
		case 3: // already a contact
			CardInfo card = CardDao.findCard(BaseFindContactActivity.this, userId, bean.getUid());
			// The row only counts as a contact if a stored, undeleted card with an id exists here;
			// otherwise it falls back to type 1 and shows its add button.
			if(card == null || !"true".equals(card.store) || TextUtils.isEmpty(card.cardID) || card.isDeleted()){
				selectedContact.setType(1);
				bean.setType(1);
				status.setVisibility(View.GONE);
				addToContact.setVisibility(View.VISIBLE);
				intent = new Intent(getApplicationContext(),ContactDetailActivity.class);
				putContactExtras(bundle,bean);
				bundle.putString("targetId", bean.getUid());
				bundle.putString("reqStatus", "0");
				bundle.putInt("isHide", AppPreferences.getInt(userId,"ishide", -1));
				bundle.putInt("type", MessageActivity.typeEditInfo);
				bundle.putBoolean("ENTER_FROM_NEARBYACTIVITY", true);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				return;
			}
			intent = new Intent(this, CardDetailActivity.class);
			intent.putExtra("cardId", card.cardID);
			intent.putExtra("userId", userId);
			intent.putExtra("targetId", bean.getUid());
			intent.putExtra("fcount", card.collected);
			intent.putExtra("actType", "1");
			startActivityForResult(intent, 0);
			break;
		default:
			intent = new Intent(getApplicationContext(),ContactDetailActivity.class);
			putContactExtras(bundle,bean);
			bundle.putString("name", selectedContact.getName());
			bundle.putString("cmp", selectedContact.getCompany());
			bundle.putString("pos", selectedContact.getTitle());
			bundle.putString("targetId", selectedContact.getUid());
			bundle.putString("reqStatus", "0");
			bundle.putInt("isHide", AppPreferences.getInt(userId,"ishide", -1));
			bundle.putInt("type", MessageActivity.typeEditInfo);
			bundle.putBoolean("ENTER_FROM_NEARBYACTIVITY", true);
			intent.putExtras(bundle);
			startActivityForResult(intent,0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK && data != null){
				if(selectedContact != null){
					// "1" maps to sent (2), "2" to contact (3) and "0" to not a contact (1); any
					// other value leaves the type as it was.
					String reqStatus = data.getStringExtra("reqstatus");
					if(reqStatus != null){
						if(reqStatus.equals("1")){
							selectedContact.setType(2);
						}else if(reqStatus.equals("2")){
							selectedContact.setType(3);
						}else if(reqStatus.equals("0")){
							selectedContact.setType(1);
						}
					}
					
					String picPath = data.getStringExtra("pic");
					String name = data.getStringExtra("name");
					
					// A new picture or name replaces the row's only when it is not empty.
					if(!TextUtils.isEmpty(picPath) || !TextUtils.isEmpty(name)){
						if(!TextUtils.isEmpty(picPath))
							if(selectedContact != null) selectedContact.setImg(picPath);
						if(!TextUtils.isEmpty(name))
							if(selectedContact != null) selectedContact.setName(name);
					}
					// Runs after any OK result, so the row shows its new state at once.
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	private void putContactExtras(Bundle bundle,ResponseContactBean bean){
		// The type 2 and default branches then overwrite name, cmp and pos with the same bean's
		// values and always set pos.
		bundle.putString("userId", userId);
		bundle.putString("name", bean.getName());
		bundle.putString("cmp", bean.getCompany());
		bundle.putString("picpath", bean.getImg());
		bundle.putBoolean("transValue", true);
		// The position title is added here only when the latest screen's class name contains
		// "ShakeActivity".
		if(currentClassName.contains("ShakeActivity")){
			bundle.putString("pos", bean.getTitle());
		}
	}

	public final void onContactsLoaded(List<ResponseContactBean> data, boolean reload) {

		// one extra item means there is another page
		if (data != null && data.size() == 21) {
			hasMore = true;
			data = data.subList(0, 20);
		} else {
			hasMore = false;
		}

		if (reload) {
			// A reload replaces the list and makes page 1 the next to fetch; otherwise rows are
			// appended and the index advances, so after pages 0 and 1 it is 2.
			adapter.setContacts(data);
			pageIndex = 1;
		} else {
			adapter.appendContacts(data);
			pageIndex++;
		}

		// With no more pages the footer is removed. Otherwise it is added back if it was removed, and
		// the load-more text is shown again in place of the spinner.
		if (!hasMore) {
			// Hiding and removing the footer stops dispatchTouchEvent from asking for more, since
			// its text is no longer on screen.
			footerView.setVisibility(View.GONE);
			listView.removeFooterView(footerView);
		} else {
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(footerView, null, false);
			footerView.setVisibility(View.VISIBLE);
			loadMoreText.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		// Clears the flag set when the page was asked for.
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		// Each scroll state is ignored except idle, which is only logged.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			Logger.debug("onScrollStateChanged", "SCROLL_STATE_IDLE:");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}

	}

	protected final void showLoading() {
		// Swaps the load-more text for the spinner, then asks the subclass for the next page.
		loadMoreText.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadPage(pageIndex);
		loading = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: first visible 5, 8 visible, 1 header gives 5 + 8 - 1 - 1 = 11.
		lastVisiblePosition = firstVisibleItem + visibleItemCount - 1
				- listView.getHeaderViewsCount();

	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with a slide-out animation and is consumed.
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 发出请求添加联系人
	 */
	public final void requestAddContact(final ResponseContactBean selectedBean) {
		// Type 6 shows the row's spinner until the callback sets the final type.
		selectedBean.setType(6);
		adapter.notifyDataSetChanged();
		String this_source;
		// Both branches choose the same source.
		if(currentClassName.contains("ShakeActivity")){
			this_source = CardConstants.SOURCE_NEARBY;
		}else{
			this_source = CardConstants.SOURCE_NEARBY;
		}
		// Both values are escaped before they go into the query text.
		cardRecord = CardDao.queryCard(getApplicationContext(),"userid=" + DatabaseUtils.sqlEscapeString(String.valueOf(AppPreferences.getString("userID", "0"))) + " AND targetId=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedBean.getUid())));
		CardService.requestContactAdd(getApplicationContext(), AppPreferences.getString(
				"userID", "0"), selectedBean.getUid(),  String.valueOf(-1), true, true,this_source, selectedBean.getMeters(), null, 
				new ContactRequestCallback(this, getApplicationContext(), false,false, selectedBean));
	}
	
	/**
	 * Watches every move on the screen, not only list scrolls. A new page is requested 300 ms
	 * later when the load-more text is visible, the footer's bottom edge equals the screen height
	 * exactly, the finger moves up, and nothing is loading; loading is set at once, so later moves
	 * do not ask for the same page again.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        int y=(int)ev.getY();
        switch(ev.getAction()){
        case MotionEvent.ACTION_DOWN: 
        	downY = y;
        	deltaY = 0;
        	break;
        case MotionEvent.ACTION_MOVE:
        	// Negative when the finger has moved up since the down event.
        	deltaY = y - downY;
        	if (listView != null && footerView != null) {
        		if (loadMoreText.getVisibility() == View.VISIBLE) {
	        		int[] location = new int[2];
	        		footerView.getLocationOnScreen(location);
	        		int loc = location[1] + footerView.getHeight();
	        		// footer reached the bottom of the screen while pulling up
	        		if (screenHeight == loc && !loading && deltaY < 0) {
	        			loading = true;
	        			// The page is asked for 300 ms later on the list's thread, while loading
	        			// is already true.
	        			listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								showLoading();
							}
						}, 300L);
	        		}
	        	}
        	}
            break;
        case MotionEvent.ACTION_UP: 
            break;
        } 

        // The event always continues on to the views, so scrolling is unaffected.
        return super.dispatchTouchEvent(ev); 
	}

	/** Locating gave up after its time: stops it, and fails when no position came. */
	static class LocateTimer extends CountdownTimer {
		private final BaseFindContactActivity activity;

		LocateTimer(BaseFindContactActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Stops the updates straight through the manager; the timer itself has already run
			// out.
			activity.locationManager.stopLocateContinues(activity.locationListener);
			// locating is true only if a fix arrived, and then the listener has already stopped
			// everything.
			if (!activity.locating) {
				activity.onLocateFailed();
			}
		}
	}

	/** The position fixes: the first one is used. */
	static class LocateListener implements RenRenLocationListener {
		private final BaseFindContactActivity activity;

		LocateListener(BaseFindContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(RenRenLocation location) {
			// A closing screen ignores late fixes.
			if (activity.isFinishing()) {
				return;
			}
			activity.locateCount++;
			activity.lastLocation = location;
			// locating is set before stopLocate, which also cancels the timer, so no failure
			// follows a fix.
			activity.locating = true;
			activity.stopLocate();
			// The subclass gets only this first fix, since updates stop here.
			activity.onLocated(location);
		}

		@Override
		public void onLocateFailed(int errorCode) {
			if (activity.isFinishing()) {
				return;
			}
			// Stops the timer too, so the failure is reported only once.
			activity.stopLocate();
			activity.locating = false;
			activity.onLocateFailed();
		}
	}

	/** Reply to an add-contact request: the row shows "request sent", or its state before. */
	static class ContactRequestCallback extends HttpRequestCallBack {
		private final BaseFindContactActivity activity;
		private final ResponseContactBean bean;

		ContactRequestCallback(BaseFindContactActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, ResponseContactBean bean) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			this.bean = bean;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// The row shows "request sent".
			bean.setType(2);
			ToastUtils.show(activity.getApplicationContext(), activity.getString(R.string.toast_request_sent));
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// 21: already contacts
			bean.setType("21".equals(resultData.getStatus()) ? 3 : 1);
			ToastUtils.show(activity.getApplicationContext(), resultData.getMessage());
		}

		@Override
		public void onServerError(Exception error) {
			// A server or I/O error puts the add button back and shows a network error.
			bean.setType(1);
			ToastUtils.showNetworkError(activity.getApplicationContext());
		}

		@Override
		public void onIoError(Exception error) {
			onServerError(error);
		}

		@Override
		public void onFinally() {
			super.onFinally();
			// Runs after every reply, so the row leaves its in-progress state.
			activity.adapter.notifyDataSetChanged();
		}
	}

	static class MyAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * The uids of the rows in contacts, used to skip duplicates.
		 */
		final HashSet<String> contactIds;
		final List<ResponseContactBean> contacts;
		LayoutInflater inflater;
		/**
		 * Weak, so the adapter does not keep a closed screen alive; clicks check it before use.
		 */
		private WeakReference<BaseFindContactActivity> activityRef;
		/**
		 * Set to true and not changed here, so each row shows its distance.
		 */
		boolean showDistance;
	
		public MyAdapter(BaseFindContactActivity context, List<ResponseContactBean> list) {
			activityRef = new WeakReference<BaseFindContactActivity>(context);
			inflater = LayoutInflater.from(context);
			contacts = new ArrayList<ResponseContactBean>();
			contactIds = new HashSet<String>();
			showDistance = true;
		}
	
		/**
		 * Rows whose uid is already present, from this page or earlier ones, are skipped, so
		 * overlapping pages do not duplicate rows. Null data adds nothing.
		 */
		public final void appendContacts(List<ResponseContactBean> data) {
			if (data == null)
				return;
			for (ResponseContactBean contact : data) {
				if (!contactIds.contains(contact.getUid())) {
					contactIds.add(contact.getUid());
					contacts.add(contact);
				}
			}
				// Refreshes the list even when every row was a duplicate.
				notifyDataSetChanged();
		}

		public final void setContacts(List<ResponseContactBean> data) {
			// Both collections are cleared together, so a reload drops all earlier uids, and null
			// data leaves an empty list.
			this.contacts.clear();
			this.contactIds.clear();
			if (data == null) {
				notifyDataSetChanged();
				return;
			}
			// Duplicates within the one page are skipped too, keeping the first row for each uid.
			for (ResponseContactBean contact : data) {
				if (!contactIds.contains(contact.getUid())) {
					contactIds.add(contact.getUid());
					contacts.add(contact);
				}
			}
				notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id.
			return position;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_add_to_contact:
				// A user who is not logged in gets the login prompt instead of a request.
				if(!CommonUtils.isLoggedIn()){
					DeviceUtils.showLoginPrompt(activityRef.get());
				}else{
					// The tag is the row's bean, set on each bind in getView.
					ResponseContactBean bean = (ResponseContactBean) v.getTag();
					if(activityRef.get() != null)
						activityRef.get().addContact(bean);
				}
				break;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ResponseContactBean bean = (ResponseContactBean) getItem(position);
			ContactViewHolder vh;

			// A new row view is built and its holder kept as its tag; recycled rows reuse that
			// holder, and the click listener is attached only once.
			if (convertView == null) {
				vh = new ContactViewHolder();
				convertView = inflater.inflate(R.layout.item_lbs_contact, null);
				vh.statusText = (TextView) convertView.findViewById(R.id.status);
				vh.avatar = (WebImageView) convertView.findViewById(R.id.avatar);
				vh.nameText = (TextView) convertView.findViewById(R.id.name);
				vh.nameText.getPaint().setFakeBoldText(true);
				vh.titleText = (TextView) convertView.findViewById(R.id.title);
				vh.companyText = (TextView) convertView.findViewById(R.id.company);
				vh.distanceText = (TextView) convertView.findViewById(R.id.distance);
				vh.addButton = (Button) convertView.findViewById(R.id.btn_add_to_contact);
				vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				vh.addButton.setOnClickListener(this);

				convertView.setTag(vh);
			} else {
				vh = (ContactViewHolder) convertView.getTag();
			}
		
			// Set on every bind, because a recycled button may still hold a different row's bean.
			vh.addButton.setTag(bean);
			// Any other type leaves the status, button and spinner as the recycled row had them.
			switch(bean.getType()){
			case 2: // request sent
				vh.addButton.setVisibility(View.GONE);
				vh.progressBar.setVisibility(View.GONE);
				vh.statusText.setVisibility(View.VISIBLE);
				vh.statusText.setText(R.string.status_request_sended);
				break;
			case 3: // already a contact
				vh.statusText.setVisibility(View.VISIBLE);
				vh.addButton.setVisibility(View.GONE);
				vh.progressBar.setVisibility(View.GONE);
				vh.statusText.setText(R.string.status_contacted);
				break;
			case 6: // add request in progress
				vh.progressBar.setVisibility(View.VISIBLE);
				vh.statusText.setVisibility(View.GONE);
				vh.addButton.setVisibility(View.GONE);
				break;
			case 1: // not a contact
				vh.addButton.setVisibility(View.VISIBLE);
				vh.progressBar.setVisibility(View.GONE);
				vh.statusText.setVisibility(View.GONE);
				break;
			}
			vh.nameText.setText(bean.getName());
			vh.avatar.load(bean.getImg(), ImageOptions.DEFAULT);
			// Missing title or company show as empty text, so recycled rows do not keep old
			// values.
			String title = StringUtils.nullToEmpty(bean.getTitle());
			String cmp = StringUtils.nullToEmpty(bean.getCompany());
			vh.titleText.setText(title);
			vh.companyText.setText(cmp);
			if (showDistance) {
				vh.distanceText.setVisibility(View.VISIBLE);
				vh.distanceText.setText(bean.getDistance());
			} else {
				vh.distanceText.setVisibility(View.GONE);
			}

			return convertView;
		}

		/** Row views of a found person. */
		static class ContactViewHolder {
			/**
			 * Holds a row's child views so that binding needs no lookups.
			 */
			TextView statusText;
			WebImageView avatar;
			TextView nameText;
			TextView titleText;
			TextView companyText;
			TextView distanceText;
			Button addButton;
			ProgressBar progressBar;
		}
	}

}
