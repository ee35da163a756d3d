/*
 * Entry screen for the user's own card when none is saved yet: onStart forwards to
 * MyContactDetailActivityNew as soon as CardDao counts a card for the stored user id. onCreate
 * reads the user id and the card record once. Both buttons then apply the same test to that
 * record's isupload and issuccess codes. The result is a tip, an image result screen, or, when no
 * CardDao2 task is still busy, the editor or the camera. openCamera may first send the user
 * through TakeLeadActivity, and onActivityResult calls it again once the guide returns.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.ToastUtils;

public class MyCardInitActivity extends BaseActivity implements
		OnClickListener {

	private Context context=this;
	/**
	 * The user's card record, read once in onCreate; onClick treats null as no card and goes
	 * straight to the busy-task check.
	 */
	private CardInfo cardInfo;
	private String token;
	private String userId;
	private CommonUtils cardHelper;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycardinitial);

		cardHelper = new CommonUtils();
		// A missing user id falls back to "0"; this value keys both the card lookup below and the
		// card count in onStart.
		userId = AppPreferences.getString("userID","0");
		token = AppPreferences.getString("token", "");

		String userName =  AppPreferences.getString("username","");
		
		cardInfo = CardDao.getCard(getApplicationContext(), userId);

		Logger.log("****####userName ="+userName);
		
		Logger.log("printCardInfo()");
		Logger.log(cardInfo.toString());
		
		((Button) findViewById(R.id.btnTakePhoto)).setOnClickListener(this);
		((Button) findViewById(R.id.btnEdit)).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onDestroy(){
		Logger.log("onDestroy called");
		super.onDestroy();
	}

	@Override
	public void onStart(){
		// Runs on every start, not only the first, so once any card exists for this user the
		// screen forwards to the detail screen and finishes; super.onStart is still called
		// afterwards, as the framework requires.
		int count = CardDao.countCards(this, userId);
		if(count>0){
			startActivity(new Intent(this, MyContactDetailActivityNew.class));
			finish();
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Both buttons test the card's isupload and issuccess codes the same way; only the final
		// action differs: the editor for btnEdit, openCamera for btnTakePhoto.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btnEdit:
			if (cardInfo != null) {
				// Upload codes "0" and "4" only show the mycarduploadingtip message and open
				// nothing.
				if (cardInfo.isupload.equals("0")
						|| cardInfo.isupload.equals("4")) {
					DeviceUtils.showTip(this,
							getString(R.string.mycarduploadingtip),
							getString(R.string.prompt), R.string.i_know);
				} else {
					// Code "1" with issuccess "0" or "3" shows the mycardingtip message; the
					// return keeps the later branches from running.
					if (cardInfo.isupload.equals("1")
							&& (cardInfo.issuccess.equals("0") || cardInfo.issuccess.equals("3"))) {
						DeviceUtils.showTip(this,
								getString(R.string.mycardingtip),
								getString(R.string.prompt), R.string.i_know);
						return;
					}
					// Code "2" with issuccess "0" opens FailCheckImageActivity with the card's
					// ids, small image path and date; cardType "1" goes to every image screen
					// opened here.
					if (cardInfo.isupload.equals("2")
							&& cardInfo.issuccess.equals("0")) {
						Intent intent4 = new Intent(this,
								FailCheckImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("imageID", cardInfo.imageID);
						bundle.putString("path", cardInfo.imageSmallPath);
						bundle.putString("cardID", cardInfo.cardID);
						bundle.putString("cardType", "1");
						bundle.putString("time", cardInfo.getDateLine());
						intent4.putExtras(bundle);
						startActivity(intent4);
					} else if (cardInfo.isupload.equals("1")) {
						// Code "1" with issuccess "2" opens CheckImageActivity and also passes the
						// card's remark as errormsg.
						if (cardInfo.issuccess.equals("2")) {
							Intent intent2 = new Intent(this,
									CheckImageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imageID", cardInfo.getImageID());
							bundle.putString("time", cardInfo.getDateLine());
							bundle.putString("path", cardInfo.imageSmallPath);
							bundle.putString("errormsg", cardInfo.remark);
							bundle.putString("cardID", cardInfo.cardID);
							bundle.putString("cardType", "1");
							intent2.putExtras(bundle);
							startActivity(intent2);
						} else{
							// Any other code "1" state, for example issuccess "1", reaches the
							// busy check. A task counts as busy when its upload state is "0" or
							// "4", when its upload state is "1" with success state "0", or when
							// its success state is "3" whatever the upload state. The loop never
							// stops early; one busy task is enough to block.
							boolean isOtherUploading = false;
							for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
								if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
									isOtherUploading = true;
								}
							}
							if(isOtherUploading){
								DeviceUtils.showTip(this,
										getString(R.string.mycardiscarding),
										getString(R.string.prompt), R.string.i_know);
								return;
							}
							// With no busy task the editor opens with insert set to true.
							Intent intent1 = new Intent();
							intent1.putExtra("insert", true);
							intent1.setClass(this, MycardEditDetailActivity.class);
							startActivity(intent1);
						}
					} else {
						// Any other upload code, for example "2" with issuccess "1", gets the same
						// busy check and editor launch as above.
						boolean isOtherUploading = false;
						for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
							if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
								isOtherUploading = true;
							}
						}
						if(isOtherUploading){
							DeviceUtils.showTip(this,
									getString(R.string.mycardiscarding),
									getString(R.string.prompt), R.string.i_know);
							return;
						}
						Intent intent1 = new Intent();
						intent1.putExtra("insert", true);
						intent1.setClass(this, MycardEditDetailActivity.class);
						startActivity(intent1);
					}
				}
			} else {
				// With no card record the busy check still runs, because tasks are read separately
				// through CardDao2 by the userID preference.
				boolean isOtherUploading = false;
				for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
					if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
						isOtherUploading = true;
					}
				}
				if(isOtherUploading){
					DeviceUtils.showTip(this,
							getString(R.string.mycardiscarding),
							getString(R.string.prompt), R.string.i_know);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("insert", true);
				intent.setClass(this, MycardEditDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnTakePhoto:
			// Same decision as btnEdit; here the mycardingtip case is an else-if rather than an
			// early return, and every opening path ends in openCamera.
			if (cardInfo != null) {
				if (cardInfo.isupload.equals("0")
						|| cardInfo.isupload.equals("4")) {
					DeviceUtils.showTip(this,
							getString(R.string.mycarduploadingtip),
							getString(R.string.prompt), R.string.i_know);
				} else {
					if (cardInfo.isupload.equals("1")
							&& (cardInfo.issuccess.equals("0")|| cardInfo.issuccess.equals("3"))) {
						DeviceUtils.showTip(this,
								getString(R.string.mycardingtip),
								getString(R.string.prompt), R.string.i_know);
					} else if (cardInfo.isupload.equals("2")
							&& cardInfo.issuccess.equals("0")) {
						Intent intent4 = new Intent(this,
								FailCheckImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("imageID", cardInfo.imageID);
						bundle.putString("path", cardInfo.imageSmallPath);
						bundle.putString("cardID", cardInfo.cardID);
						bundle.putString("cardType", "1");
						bundle.putString("time", cardInfo.getDateLine());
						intent4.putExtras(bundle);
						startActivity(intent4);
					} else if (cardInfo.isupload.equals("1")) {
						if (cardInfo.issuccess.equals("2")) {
							Intent intent2 = new Intent(this,
									CheckImageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imageID", cardInfo.getImageID());
							bundle.putString("time", cardInfo.getDateLine());
							bundle.putString("path", cardInfo.imageSmallPath);
							bundle.putString("errormsg", cardInfo.remark);
							bundle.putString("cardID", cardInfo.cardID);
							bundle.putString("cardType", "1");
							intent2.putExtras(bundle);
							startActivity(intent2);
						} else {
							boolean isOtherUploading = false;
							for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
								if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
									isOtherUploading = true;
								}
							}
							if(isOtherUploading){
								DeviceUtils.showTip(this,
										getString(R.string.mycardiscarding),
										getString(R.string.prompt), R.string.i_know);
								return;
							}
							openCamera();
						}
					} else {
						boolean isOtherUploading = false;
						for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
							if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
								isOtherUploading = true;
							}
						}
						if(isOtherUploading){
							DeviceUtils.showTip(this,
									getString(R.string.mycardiscarding),
									getString(R.string.prompt), R.string.i_know);
							return;
						}
						openCamera();
					}
				}
			} else {

				boolean isOtherUploading = false;
				for (CardImageTask task : CardDao2.getCardTasks(getApplicationContext(), AppPreferences.getString("userID", ""))) {
					if (task!=null&&(task.getUploadState().equals("0") || task.getUploadState().equals("4") || (task.getUploadState().equals("1") && task.getSuccessState().equals("0")) || task.getSuccessState().equals("3"))) {
						isOtherUploading = true;
					}
				}
				if(isOtherUploading){
					DeviceUtils.showTip(this,
							getString(R.string.mycardiscarding),
							getString(R.string.prompt), R.string.i_know);
					return;
				}
				
				openCamera();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * A missing take preference defaults to "10", which skips the guide; only the exact value "0"
	 * routes through TakeLeadActivity first.
	 */
	private void openCamera(){

		// 判断是否需要拍摄引导
		if(AppPreferences.getString("take", "10").equals("0")){
			Intent intent = new Intent(this,TakeLeadActivity.class);
			intent.putExtra("INTENT_KEY_TAKE_MY_PHOTO", 10101);
			// The guide's result returns to onActivityResult under this request code, which calls
			// openCamera again and rereads the preference.
			startActivityForResult(intent,182828228);
			return;
		}		
		// The capture screen needs mounted external storage; otherwise a nosdcard toast shows and
		// nothing starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(this, MyCardImageActivity.class);
			startActivityForResult(intent, 100);
		} else {
			ToastUtils.makeText(this, getString(R.string.nosdcard), 0).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the guide's request code is handled, and its resultCode and data are ignored; a
		// result for request code 100 falls through the switch.
		switch(requestCode){
		case 182828228:
			openCamera();
			break;
		}
	}

}
