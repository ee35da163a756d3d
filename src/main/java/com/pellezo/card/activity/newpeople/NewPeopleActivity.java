/*
 * Lists contacts returned by getJWUser, sorted by index name, with an entry row that opens
 * LocalContactActivity when contacts can be read. Loads run in doBackground and are started by
 * notRunStartResume, by broadcasts and by ContactServer's change callback. handlerMessage fills
 * the list and asks ContactServer for the status of the people shown. The mIs flag makes a reload
 * that came from ContactServer's callback skip that status request, so a status change does not
 * start another round. A missing contact permission is reported on resume and on tapping the entry
 * row, and the prompt's right button opens the app settings page.
 */
package com.pellezo.card.activity.newpeople;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellezo.card.R;
import com.pellezo.card.controller.home.NetworkController;
import com.pellezo.card.controller.newpeople.NewPeopleController;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.service.ContactServer;
import com.pellezo.card.ui.newpeople.NewPeopleListView;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNBroadcastActivity;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.model.BroadcastModel;
import com.yn.framework.review.YNLinearLayout;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.SystemUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewPeopleActivity extends YNBroadcastActivity {
	private YNLinearLayout mLocalContactLayout;
	private NewPeopleListView mNewPeopleListView;
	private NewPeopleController mController;
	private List<NewPeopleModel> mModels;
	/**
	 * True only between a ContactServer change callback and the handlerMessage of the reload that
	 * callback started.
	 */
	private boolean mIs = false;
	private NetworkController mNetworkController;
	private ContactServer mContactServer;
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_new_people,
				R.string.jw_new_people);
		
		// Records the page display with both analytics services.
		MobclickAgent.onEvent(this, UmengKey.NEW_CONTACTS_PAGE_DISPLAY);
		BaiduStatServiceUtil.onEvent(this, BaiduKey.NEW_CONTACTS_PAGE_DISPLAY);
	}

	@Override
	protected String getAction() {
		// The class's toString text serves as the action name given to the broadcast base class.
		return NewPeopleActivity.class.toString();
	}
	
	@Override
	protected void initTopBarView(){
		super.initTopBarView();
		mBarView.closeLeftView();
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new NewPeopleController(this);
		mNetworkController = new NetworkController(this);
		// initView calls initNetwork on mNetworkController, so these objects must be built here
		// first.
		mContactServer = new ContactServer();
		mContactServer.setOnGuiListener(new ContactServer.OnGuiListener() {
			
			@Override
			public void change(boolean is) {
				mIs = true;
				startThreadRun();
			}
		});
	}
	
	@Override
	protected void initView(){
		super.initView();
		mNewPeopleListView = (NewPeopleListView) findViewById(R.id.list);
		mLocalContactLayout = (YNLinearLayout) findViewById(R.id.local_contact);
		mNetworkController.initNetwork();
	}
	
	@Override
	protected void setViewData(){
		super.setViewData();
		mLocalContactLayout.setOnBackListener(new OnYNBackListener(){
			@Override
			public boolean checkParams() {
				// When contacts cannot be read, shows the settings prompt and returns true instead
				// of running the base check.
				if(!PermissionsChecker.isCheckReadContact()){
					showRemindBox(new String[]{"取消","去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录","无法访问通讯录");
					return true;
				}
				return super.checkParams();
			}

			@Override
			public boolean onItemClick(View view, int position, Object data) {
				startActivity(new Intent(NewPeopleActivity.this, LocalContactActivity.class));
				return true;
			}
		});
	}
	
	@Override
	protected void onBroadcastInfo(BroadcastModel model){
		super.onBroadcastInfo(model);
		// Every broadcast reloads the list.
		startThreadRun();
	}
	
	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	@Override
	protected Object doBackground(Object... params) {
		mModels = mController.getJWUser();
		sortList();
		return mModels;
	}
	
	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		mNewPeopleListView.setAdapter(mModels);
		// Skipped when this reload came from ContactServer's own callback; the flag is then reset
		// so the next reload asks again.
		if(!mIs){
			mContactServer.getNewPeopleStatus(true, mModels);
		}
		mIs = false;
	}
	
	@Override
	protected void onRemindBoxRightButtonClick(int type) {
		super.onRemindBoxRightButtonClick(type);
		// The permission prompt's right button opens this app's system settings page.
		SystemUtil.startAppDetailSettingActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mNetworkController.onResume();
		MobclickAgent.onEvent(this, UmengKey.NEW_CONTACTS);
		BaiduStatServiceUtil.onEvent(this, BaiduKey.NEW_CONTACTS);
		
		// Checked on every resume, so the prompt returns each time the user comes back without
		// granting the permission.
		if(!PermissionsChecker.isCheckReadContact()){
			showRemindBox(new String[]{"取消","去设置"}, "请在设置中打开通讯录权限，以保存联系人到手机通讯录","无法访问通讯录");
		}
	}
	
	@Override
	protected void notRunStartResume(){
		super.notRunStartResume();
		startThreadRun();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mNetworkController != null)mNetworkController.onDestroy();
	}
	
	@Override
	public void showLoadDataNullView(){
		super.showLoadDataNullView();
	}
	
	public static void open(Context context){		
		context.startActivity(new Intent(context,NewPeopleActivity.class));
	}
	
	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, the parent's task is sent to the background
		// instead of finishing this screen.
		if (getParent() != null) {
			getParent().moveTaskToBack(true);
			} else {
				finish();
		 } 
     }
	
	private void sortList(){
		Collections.sort(mModels, new Comparator<NewPeopleModel>() {

			@Override
			public int compare(NewPeopleModel lhs, NewPeopleModel rhs) {
				// Same case-sensitive index-name order as the local contact list.
				return lhs.getIndexName().compareTo(rhs.getIndexName());
			}
		});
	}
}
