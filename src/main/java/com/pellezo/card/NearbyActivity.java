/*
 * Finds people near the user's current position and lists them page by page. Once the inherited
 * locating reports a location, onLocated sends the coordinates to WorkHttpService as an lbsnear
 * request. LocateCallBack then resets paging and asks for page 0, and each NearbyPageCallBack
 * hands its parsed contacts to onContactsLoaded. After that, onLoadComplete picks between the list
 * and the retry view. The locating flag shared with the base class decides that pick, and
 * dialogState's step chooses the progress dialog's text. The static nested callbacks and listeners
 * each hold the activity and act on its fields.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.ServiceCallBack;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.renren.mobile.rmsdk.locate.RenRenLocation;

import org.json.JSONObject;

import java.util.List;

public class NearbyActivity extends BaseFindContactActivity implements View.OnClickListener {

	private String longitude;
	private String latitude;
	RelativeLayout networkView;
	RelativeLayout emptyView;
	ServiceCallBack locateCallback;
	ServiceCallBack pageCallback;
	List<ResponseContactBean> contacts;
	Button backButton;
	Button retryButton;
	/**
	 * Holds the step read in onPrepareDialog: 1 while locating, 2 while the first page is fetched;
	 * before any step is set getInt returns 0, which shows the locating text.
	 */
	Bundle dialogState;
	
	/**
	 * Own copy of the userID preference, default "0", used only as the key for the ishide setting
	 * in addContact.
	 */
	private String userId3;

	@Override
	public final void initViews() {
		setContentView(R.layout.find_contacts);
		listView=getListView();
	}

	@Override
	public final void loadData() {
		backButton = (Button)findViewById(R.id.btn_back);
		networkView = (RelativeLayout) findViewById(R.id.network_view);  
		retryButton = (Button)findViewById(R.id.btn_retry);
		loadMoreText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		userId3 = AppPreferences.getString("userID", "0");
		retryButton.setOnClickListener(this);
		
		emptyView=(RelativeLayout) findViewById(R.id.empty_view);

		dialogState=new Bundle();
		
		try {
			// Logs each permission the app requests; if the package is not found, only the stack
			// trace is printed and locating still starts.
			String[] permissions=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (String permisson : permissions) {
				Logger.log(permisson);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		startLocate();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 100:
			ProgressDialog progressDialog=new ProgressDialog(this);
			dialog=progressDialog;
			progressDialog.setMessage(getString(R.string.locating));
			progressDialog.setOnCancelListener(new CancelLocateListener(this));
			break;
		case 101:
			dialog=new AlertDialogBuilder(this)
			.setTitle(R.string.title_clear_position)
			.setMessage(R.string.message_confirm_clear_position)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.sure,new ClearPositionListener(this))
			.create();
			dialog.setCancelable(false);
			break;

		case 102:
			dialog=new AlertDialogBuilder(this)
			.setTitle(R.string.prompt)
			.setMessage(R.string.message_cleared)
			.setPositiveButton(R.string.i_know,new ClearedConfirmListener(this))
			.create();
			dialog.setCancelable(false);
			break;
		case 103:
			dialog = new AlertDialogBuilder(this)
				.setTitle(R.string.hide_mode)
				.setMessage(R.string.hide_closed_dialog)
				.setPositiveButton(android.R.string.ok,new HideModeListener(this))
				.create();
			dialog.setCancelable(true);
			break;
		
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 100:
			if (dialogState.getInt("step")==2) {
				((ProgressDialog)dialog).setMessage(getString(R.string.near_searching));
			}else {
				((ProgressDialog)dialog).setMessage(getString(R.string.locating));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStop(){

		super.onStop();
	}

	// 取消正在进行的定位和分页请求
	static void cancelRequests(NearbyActivity activity) {
		if (activity.locateCallback != null) {
			activity.locateCallback.cancel();
		}
		if (activity.pageCallback != null) {
			activity.pageCallback.cancel();
		}
	}
	
	@Override
	public final void onLocateStarted() {
		// Step 1 is stored before showDialog so onPrepareDialog picks the locating text;
		// isFinishing keeps a dialog from opening on a closing screen.
		dialogState.putInt("step", 1);
		if (!isFinishing()) {
			showDialog(100);
		}
	}

	@Override  
	public final void onLocated(RenRenLocation loc) {    
		// The coordinates are kept as strings because they travel as intent extras, both here and
		// on every page request.
		longitude=String.valueOf(loc.longitude);
		latitude=String.valueOf(loc.latitude);
		Logger.log("lon : "+longitude+", lat :"+latitude);		
		HttpRequestCallBack callBack = new LocateCallBack(this, this,false,false);
		
		Intent intent = new Intent(this, WorkHttpService.class);
		intent.setAction("com.pellezo.card.http.action.lbsnear");
		intent.putExtra("com.pellezo.card.extras.receiver", callBack == null ? null : callBack.getReceiver());
		intent.putExtra("com.pellezo.card.extras.retry", true);
		intent.putExtra("userId", userId);
		intent.putExtra("lon", longitude);
		intent.putExtra("lat", latitude);
		startService(intent);
		// Kept so cancelRequests can cancel it when the progress dialog is cancelled.
		locateCallback=callBack;
	}
	
	@Override
	public final void onLoadComplete() {
		// The progress dialog is discarded, not hidden, so the next showDialog(100) builds a new
		// one. With locating false, meaning locating or the first page failed, the retry view
		// replaces the list; otherwise the list shows, with emptyView whenever it holds no
		// contacts.
		removeDialog(100);
		if (!locating) {
			networkView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			footerView.setVisibility(View.GONE);
			listView.setEmptyView(emptyView);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void loadPage(int page) {
		// The callback records the paging state itself: its constructor reads pageIndex to decide
		// reload and stores itself in pageCallback.
		HttpRequestCallBack callBack = new NearbyPageCallBack(this, this,false,false);
		Intent intent = new Intent(this, WorkHttpService.class);
		intent.setAction("com.pellezo.card.http.action.nearpage");
		intent.putExtra("com.pellezo.card.extras.receiver", callBack == null ? null : callBack.getReceiver());
		intent.putExtra("userId", userId);
		intent.putExtra("lon", longitude);
		intent.putExtra("lat", latitude);
		intent.putExtra("page", page);
		startService(intent);
	}

	// 请求服务器清除当前用户的位置
	static void erasePosition(NearbyActivity activity) {
		String userId = activity.userId;
		// Reached from the positive button of dialog 101; success shows dialog 102.
		HttpRequestCallBack callBack = new ErasePositionCallBack(activity, activity, true, true);
		Intent intent = new Intent(activity, WorkHttpService.class);
		intent.setAction("com.pellezo.card.http.action.eraseposition");
		intent.putExtra("com.pellezo.card.extras.receiver", callBack == null ? null : callBack.getReceiver());
		intent.putExtra("userId", userId);
		activity.startService(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			// overridePendingTransition must follow finish for the slide-out animation to apply.
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			break;
		case R.id.btn_retry:
			// Retry restarts locating from scratch, not just the page request.
			networkView.setVisibility(View.GONE);
			startLocate();
			break;
		case R.id.load_more:
			showLoading();
			break;
		}
		
	}
	
	@Override
	protected final void onNetworkUnavailable() {
		if(!isFinishing()){
			showDialog(100);
		}
		// backButton serves only as the handler for the delay: after one second
		// SearchDelayRunnable sets locating false, and onLoadComplete removes the progress dialog
		// and shows the retry view.
		backButton.postDelayed(new SearchDelayRunnable(this), 1000);
	}

	@Override
	public final void addContact(ResponseContactBean bean) {
		
		// An ishide value of 0 for this user shows dialog 103 and sends no request; a missing
		// value (-1) or any other value sends the add request.
		if(AppPreferences.getInt(userId3, "ishide", -1) == 0){
			showDialog(103);
		}else{
			requestAddContact(bean);
		}
	}

	/** My position was stored: the first page of people near it is asked for. */
	static class LocateCallBack extends HttpRequestCallBack {
		private final NearbyActivity activity;

		LocateCallBack(NearbyActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// Step 2 comes before showDialog(100) so onPrepareDialog swaps in near_searching.
			// pageIndex is reset before loadPage so the new page callback treats the result as a
			// reload.
			activity.dialogState.putInt("step", 2);
			if (!activity.isFinishing()) {
				activity.showDialog(100);
			}
			activity.pageIndex = 0;
			activity.loadPage(0);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// Every failure, including server and IO errors routed here with null, ends in the
			// retry view.
			activity.locating = false;
			activity.onLoadComplete();
		}

		@Override
		public void onServerError(Exception error) {
			onFailureReceive(null);
		}

		@Override
		public void onIoError(Exception error) {
			onFailureReceive(null);
		}
	}

	/** A page of people nearby: page 0 replaces the list, later pages are appended. */
	static class NearbyPageCallBack extends HttpRequestCallBack {
		private final NearbyActivity activity;
		private final boolean reload;

		NearbyPageCallBack(NearbyActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			// Captured at construction: with pageIndex 0, as LocateCallBack sets it, the result
			// replaces the list; any later index appends.
			reload = activity.pageIndex == 0;
			activity.pageCallback = this;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// A missing data object or list reaches parseList as null.
			JSONObject data = resultData.getJson().optJSONObject("data");
			activity.contacts = ResponseContactBean.parseList(data == null ? null : data.optJSONArray("list"));
			activity.onContactsLoaded(activity.contacts, reload);
			activity.onLoadComplete();
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			// A failed first page shows the retry view; a failed later page restores the load-more
			// text, hides the spinner and toasts a network error.
			activity.loading = false;
			if (reload) {
				activity.locating = false;
				activity.onLoadComplete();
			} else {
				activity.loadMoreText.setVisibility(View.VISIBLE);
				activity.loadingView.setVisibility(View.GONE);
				ToastUtils.showNetworkError(activity.getApplicationContext());
			}
		}

		@Override
		public void onServerError(Exception error) {
			onFailureReceive(null);
		}

		@Override
		public void onIoError(Exception error) {
			onFailureReceive(null);
		}
	}

	/** My position was cleared on the server. */
	static class ErasePositionCallBack extends ToastErrorCallBack {
		private final NearbyActivity activity;

		ErasePositionCallBack(NearbyActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			if (!activity.isFinishing()) {
				activity.showDialog(102);
			}
		}
	}

	/** The progress dialog was cancelled: locating and the requests stop. */
	static class CancelLocateListener implements DialogInterface.OnCancelListener {
		private final NearbyActivity activity;

		CancelLocateListener(NearbyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Locating and both requests stop; the retry view shows only when the adapter is still
			// empty, otherwise the list already shown stays.
			activity.stopLocate();
			cancelRequests(activity);
			if (activity.adapter.getCount() == 0) {
				activity.locating = false;
				activity.onLoadComplete();
			}
		}
	}

	static class ClearPositionListener implements DialogInterface.OnClickListener {
		private final NearbyActivity activity;

		ClearPositionListener(NearbyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			erasePosition(activity);
		}
	}

	/** After my position was cleared the screen closes. */
	static class ClearedConfirmListener implements DialogInterface.OnClickListener {
		private final NearbyActivity activity;

		ClearedConfirmListener(NearbyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	static class HideModeListener extends CloseDialogListener {
		HideModeListener(NearbyActivity activity) {
		}
	}

	/** Offline: the progress dialog goes and the retry view shows. */
	static class SearchDelayRunnable implements Runnable {
		private final NearbyActivity activity;

		SearchDelayRunnable(NearbyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The delayed run can fire after the screen began closing; it then does nothing.
			if (activity.isFinishing()) {
				return;
			}
			activity.locating = false;
			activity.onLoadComplete();
		}
	}
}
