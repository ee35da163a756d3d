/*
 * Shows the signed-in user's own card as a list under a header, and lets the user replace the
 * photo, manage the Weibo binding and open related screens. The header holds the photo, names,
 * title, company and a completeness bar. Each resume reloads the card, merges the login name into
 * its mobile or email field, redraws the header, and rebuilds the shared items list that a new
 * CardDetailAdapter shows. Gallery picks are cropped square into cropOutputFile, and the crop is
 * handed to onPhotoResult's 1101 branch, which writes a JPEG, points the card at it, saves it and
 * posts change events. Bus events, server replies about the Weibo binding and Weibo screen results
 * rebuild or patch the list in place. Small static listener classes carry dialog, scroll and HTTP
 * callbacks back into the activity.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.adapter.CardDetailAdapter;
import com.pellezo.card.adapter.EntryClickListener;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.CardEntry;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.LocalImageItem;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.event.AppEvent;
import com.pellezo.card.event.PhotoUploadFailedEvent;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.FileUtils;
import com.pellezo.card.tool.ImageCacheTask;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;
import com.pellezo.card.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PictureActivity, whose pickFromGallery, createCameraFile, startCamera and startCrop
 * start the picture flows; results arrive here in onPhotoResult and onActivityResult. It also
 * implements EntryClickListener, whose onItemClick handles row taps by adapter position.
 */
public class MyCardDetailActivity extends PictureActivity implements View.OnClickListener, EntryClickListener {
	
	
    /**
     * Checked on pause and before every key and touch dispatch; a popup that is showing is
     * dismissed at those points.
     */
    PopupWindow popupWindow;
    /**
     * Row last tapped in onItemClick. The results for requests 15 and 16 write the new nickname
     * into this same entry, so it must still be the Weibo row when they return.
     */
    CardEntry selectedEntry;
    /**
     * Read from preferences with a default of "0". It is also the key under which the per-user
     * upload-photo reminder flag is kept.
     */
    String userId;
    
    /**
     * Reset at the start of each buildContactList. If one of these is still false after its
     * section, the matching "no info" row is added.
     */
    private boolean hasDetailInfo, hasContactInfo;
    /**
     * Recreated on every onResume over the same items list. Other code calls notifyDataSetChanged
     * on it after items is rebuilt, and checks it for null where that code may run before the
     * first resume.
     */
    CardDetailAdapter adapter;

    /**
     * Current card. onCreate and refreshCardInfo take it from JwApplication.getMyCard, and the
     * photo, Weibo and option-button handlers read and change it.
     */
    CardInfo card;
    /**
     * Rows shown in the list. buildContactList clears and refills this one instance, so the
     * adapter built on it sees each rebuild.
     */
    ArrayList<CardEntry> items;
    
	private ListView listView;
	
	/**
	 * Account type, read once in onCreate. buildContactList compares it with the AccountType
	 * constants to mark the user's own mobile or email row.
	 */
	private int userType;
	/**
	 * Created once in onCreate and passed as the output of every crop request, so each crop
	 * overwrites the last one. The 769 result decodes it.
	 */
	private File cropOutputFile;
	private boolean pendingPhoto = false;

    private WebImageView photoImage;
    /**
     * Holds the camera file, the previewed file, or the last JPEG written by the 1101 branch. That
     * branch deletes whatever file is held here before replacing it.
     */
    File photoFile;
    /**
     * Recycled and cleared in onDestroy. The 1101 branch of onPhotoResult uses a local variable of
     * the same name, so its bitmap is not stored here.
     */
    private Bitmap photoBitmap;
    /**
     * The activity itself, used for dialog builders, DAO calls and intents built inside listeners.
     */
    Context context = this;
    private View headerView;
    private View integrityLayout;
	
	private TextView nameView;
	private TextView nameEnView;
	private TextView titleView;
	private TextView companyView;
	private TextView percentIntegrity;
    private ProgressBar integrityProgress;
    private TextView tipLackView;
    /**
     * Login name from preferences. refreshCardInfo merges it into the card, and rows equal to it
     * open ModifyMobileActivity when tapped. buildContactList reads it again from preferences for
     * each mobile part.
     */
    private String username;
    LinearLayout titleBar;
	/**
	 * Records whether the title bar is shown, so ScrollListener animates only on a change and not
	 * on every scroll callback.
	 */
	boolean titleBarVisible;
    /**
     * First visible list position, written by ScrollListener on each scroll callback.
     */
    int scrollOffset;
    // 新浪微博的blog路径对应的url
    private String sinaBlogUrl = null;
    /**
     * Dismisses the popup only when one exists and is showing, so a tap with nothing open does
     * nothing.
     */
    private View.OnClickListener dismissPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };
    
    /**
     * Sets up the list with the inflated card header as its non-selectable first row, wires the
     * buttons and scroll handling, and registers on the event bus. Card data is not bound here;
     * onResume runs refreshCardInfo and builds the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_card_detail);
        
        userType = JwApplication.getInstance().getAccountType();
        items = new ArrayList<CardEntry>();
        
        userId = AppPreferences.getString("userID", "0");
        username = AppPreferences.getString("username", "");
        
        // The userID from preferences is written onto the card, so later DAO calls and the Sina
        // fetch use the same id. When no id is stored, this is "0".
        card = JwApplication.getMyCard();
        card.userID = userId;
        cropOutputFile = FileUtils.createTempFile();

        titleBar = (LinearLayout)findViewById(R.id.layout_titlebar_bg);
	    listView = (ListView)findViewById(android.R.id.list);
	    TextView headerTextView = (TextView)findViewById(R.id.header);
	    headerTextView.setText(R.string.mycard);
	    headerView = LayoutInflater.from(this).inflate(R.layout.topmycardview,null);
	    photoImage = (WebImageView)headerView.findViewById(R.id.photo_real);
	    photoImage.setOnClickListener(this);
	    photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    nameView =  (TextView)headerView.findViewById(R.id.condt_name);
	    nameEnView = (TextView)headerView.findViewById(R.id.condt_nameEn);
	    titleView = (TextView)headerView.findViewById(R.id.condt_title);
	   	companyView = (TextView)headerView.findViewById(R.id.condt_mcompany);
	   	TextView moreTextView = (TextView)headerView.findViewById(R.id.moreInfo);
	   	moreTextView.setVisibility(View.GONE);
	   	// Added before onResume calls setAdapter, and it takes list position 0, which
	   	// ScrollListener relies on. Passing false makes the header not selectable.
	   	listView.addHeaderView(headerView, null, false);
	   	
        ScrollListener listener = new ScrollListener(this);
        listView.setOnScrollListener(listener);

        Button rtButton = (Button)findViewById(R.id.btnReturn);
        rtButton.setOnClickListener(this);
        Button optButton = (Button)findViewById(R.id.btn_option);
        optButton.setOnClickListener(this);
        
        // Starts an ImageCacheTask for the card only when there is no cached path or the cached
        // file is gone, so an existing cache is reused.
        String imgCachePath = ImageCacheTask.getCachedPath(card.cardID);
        if (TextUtils.isEmpty(imgCachePath) || !new File(imgCachePath).exists()) {
            new ImageCacheTask(card).execute();
        }

        JwApplication.getInstance().setLoading(false);
        
        // Registered here and unregistered in onDestroy. While registered, onEventMainThread
        // receives AppEvent posts on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
        
    }

    /**
     * 显示或隐藏标题栏（带动画）
     */
    void toggleTitleBar(boolean show) {
        // Showing makes the bar visible before animating it in. Hiding starts the out animation
        // and sets GONE in the same call. In both cases the flag is kept in step for
        // ScrollListener.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_top);
        if (show) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.startAnimation(animation);
            titleBarVisible = true;
        } else {
            Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_top);
            titleBar.startAnimation(outAnimation);
            titleBar.setVisibility(View.GONE);
            titleBarVisible = false;
        }
    }
    
    /**
     * Handles every AppEvent posted on the bus. A PhotoUploadFailedEvent shows the failure toast
     * only when the stored "uploadphoto" status is "34", then resets the status to "0" so onResume
     * does not show it again. Every event, failed upload or not, reloads the card and refreshes
     * the adapter if one exists.
     */
    public void onEventMainThread(AppEvent event) {
		if (event instanceof PhotoUploadFailedEvent) {
			String nowStatus = AppPreferences.getString("uploadphoto","0");
			if (nowStatus.equals("34")) {
				ToastUtils.showToast(this, getString(R.string.updatephotofailed2));
				AppPreferences.putString("uploadphoto","0");
				AppPreferences.commit();
			}
		}
		refreshCardInfo();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Builds the photo source chooser for id 1, which a tap on the photo requests. The choices are
     * listed gallery first, then camera, matching the which values that PhotoSourceClickListener
     * tests. Any other id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialogView dialog = null;
        switch (id) {
            case 1:
                String[] choices = new String[] {
                        getString(R.string.localphoto), getString(R.string.takepic)
                };
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(getString(R.string.setphoto));
                builder.setItems(choices, new PhotoSourceClickListener(this));
                dialog = builder.create();
            default:
                break;
        }
        return dialog;
    }

    /**
     * Closes a popup that is showing so it does not stay attached while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Unregisters from the bus before the rest of teardown, so no later event is delivered to this
     * activity, then frees the field bitmap.
     */
    @Override
    public void onDestroy() {
        Logger.log("onDestroy called");
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    @Override
    public void onStart() {
        Logger.log("onStart called");
        super.onStart();
    }
    
    /**
     * Reloads the card from JwApplication. If CardDao reports it is not stored, or it is marked
     * deleted, the activity finishes instead. Otherwise the login name is merged into one contact
     * field and the header and rows are rebuilt. The merge changes only the in-memory card; this
     * method saves nothing.
     */
    private void refreshCardInfo() {
    	 card = JwApplication.getMyCard();
         boolean bExist = CardDao.exists(this, card);
         Logger.log("printCardInfo()");
         Logger.log(card.toString());
         Logger.log("bExist=" + bExist);
         if (bExist && !card.isDeleted()) {

             // An all-digit login name goes into the mobile field, anything else into email. It is
             // prepended with the "@@@" separator unless the field already contains it as a
             // substring. Example: username "12345" and mobile "678" give "12345@@@678", while
             // mobile "912345" is left alone because it contains "12345".
             if (!TextUtils.isEmpty(username) && username.matches("[0-9]*")) {

                 if (!TextUtils.isEmpty(card.mobile)) {
                     if (!card.mobile.contains(username)) {
                         card.mobile = username + "@@@" + card.mobile;
                     }

                 } else {
                     card.mobile = username;
                 }
             } else {
                 // An empty username also lands in this branch. A non-empty email contains "" and
                 // stays unchanged, and an empty email is set to the empty name.
                 if (!TextUtils.isEmpty(card.email)) {
                     if (!card.email.contains(username)) {
                         card.email = username + "@@@" + card.email;
                     }
                 } else {
                     card.email = username;
                 }
             }

             // Header first, then rows. buildContactList refills items without notifying the
             // adapter, so callers either notify it or create a new adapter.
             bindCardHeader();
             buildContactList();
         } else
             finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Same "34" check as onEventMainThread, for a failure recorded while this screen was not
        // listening. Resetting the status to "0" keeps the toast from being shown twice.
        String nowStatus = AppPreferences.getString("uploadphoto","0");
        if (nowStatus.equals("34")) {
        	ToastUtils.showToast(this, getString(R.string.updatephotofailed2));
			AppPreferences.putString("uploadphoto","0");
			AppPreferences.commit();
		}
        refreshCardInfo();
        
        

        // A new adapter on each resume, over the items that refreshCardInfo just rebuilt.
        adapter = new CardDetailAdapter(this, items, true);
        listView.setAdapter(adapter);
        // 判断个人卡片没有头像时提示上传头像
        boolean isLogin = ((JwApplication) getApplication()).isLoggedIn();
        if (isLogin) {
            CardInfo card = JwApplication.getMyCard();
            // The reminder is kept per user and defaults to true. It is switched off before
            // UploadPhotoActivity starts, so a card with no photo prompts once per user rather
            // than on every resume.
            boolean needUpload = AppPreferences.getBoolean(userId,"PREFFERENCE_KEY_REMIND_UPLOAD_HEAD",true);		
			if (TextUtils.isEmpty(card.photoLocalPath) && TextUtils.isEmpty(card.getPhotoRemotePath())  &&  needUpload) {
				AppPreferences.putBoolean(userId, "PREFFERENCE_KEY_REMIND_UPLOAD_HEAD",false);
				AppPreferences.commit();
				Intent intent = new Intent();
	            intent.setClass(this, UploadPhotoActivity.class);
	            startActivity(intent);
			}
        }
        
        // The static flag is cleared before the dialog is shown, so the dialog appears once each
        // time the flag is set. Agreeing goes to UpdateAgreeListener and cancelling goes to
        // UpdateCancelListener.
        if (MycardEditDetailActivity.showUpdateNotify) {
        	MycardEditDetailActivity.showUpdateNotify = false;

        	new AlertDialogBuilder(context)
			.setTitle(R.string.updatenotify)
			.setMessage(R.string.updatenotifydesc)
			.setPositiveButton(R.string.agreenotify, new UpdateAgreeListener(this))
        	.setNegativeButton(R.string.cancel, new UpdateCancelListener(this))
			.create().show();
        }
        
      //计算完善度
		 integrityLayout = headerView.findViewById(R.id.integrity_layout);
		 percentIntegrity = (TextView) headerView.findViewById(R.id.percent_integrity);
		 integrityProgress = (ProgressBar) headerView.findViewById(R.id.pb_integrity);
		 tipLackView = (TextView) headerView.findViewById(R.id.tip_lack);
		// The bar is hidden only when CommonUtils.isComplete accepts the card and a remote or
		// local photo path is set. Otherwise each missing part adds 20 to percent: name, phone,
		// company, title and photo. Phone counts as missing only when both mobile and email are
		// blank. The bar then shows 100 minus that sum.
		if(CommonUtils.isComplete(card) && (!TextUtils.isEmpty(card.getPhotoRemotePath()) || !TextUtils.isEmpty(card.getPhotoLocalPath()))){
			integrityLayout.setVisibility(View.GONE);
		}else{
			integrityLayout.setVisibility(View.VISIBLE);
			// Example: with name and photo missing and everything else filled, percent ends at 40,
			// so the bar and label show 60%. The tip is need_fill_in, then the Name string, then
			// and_upload_photo.
			int percent = 0;
			StringBuffer buffer = new StringBuffer();
			// 姓名
			if (TextUtils.isEmpty(card.getName())
					|| TextUtils.isEmpty(card.getName().trim())) {
				percent = percent + 20;
				buffer.append(getString(R.string.Name) + "、");
			}
			// 电话
			if ((TextUtils.isEmpty(card.getMobile()) || TextUtils
					.isEmpty(card.getMobile().trim()))
					&& (TextUtils.isEmpty(card.getEmail()) || TextUtils
							.isEmpty(card.getEmail().trim()))) {
				percent = percent + 20;
				buffer.append(getString(R.string.Mobile) + "、");
			}
			// 公司
			if (TextUtils.isEmpty(card.getCompany())
					|| TextUtils.isEmpty(card.getCompany().trim())) {
				percent = percent + 20;
				buffer.append(getString(R.string.Company) + "、");
			}
			// 职位
			if (TextUtils.isEmpty(card.getPosition())
					|| TextUtils.isEmpty(card.getPosition().trim())) {
				percent = percent + 20;
				buffer.append(getString(R.string.Title));
			}
			// Every name except Title is appended with a trailing "、", so the last one is trimmed.
			// Example: name and company missing give "Name、Company、", which becomes
			// "Name、Company". When Title is last, there is nothing to trim.
			String lackString = buffer.toString();
			if(lackString.endsWith("、")){
				lackString = lackString.substring(0, lackString.length()-1);
				
			}
			String tip;
			// percent can still be 0 here only when all four text parts are filled. In that case
			// the tip starts with the plain need string, and the photo text is appended in its
			// form without "and".
			if (percent > 0) {
				tip = getString(R.string.need_fill_in) + lackString;
			}else
				tip = getString(R.string.need);
			
			// 头像
			if (TextUtils.isEmpty(card.getPhotoRemotePath())
					&& TextUtils.isEmpty(card.getPhotoLocalPath())) {
				if (percent > 0) {
					tip += getString(R.string.and_upload_photo);
				}else
					tip += getString(R.string.uploadphoto);
				
				// Added after the tip is chosen, so the earlier percent > 0 tests count only the
				// four text parts.
				percent = percent + 20;
			}
			
			// With all five parts missing, percent is 100 and the bar shows 0%.
			percentIntegrity.setText((100 - percent) + "%");
			integrityProgress.setProgress(100 - percent);
			tipLackView.setText(tip);
			
		}
    }
    
    /**
     * Fills the header in order: photo, then the combined name fields, then title and company.
     * Only the first "@@@" part of position and company is shown. An exception while setting the
     * views is caught and printed, leaving the header as far as it got.
     */
    private void bindCardHeader() {
        CardInfo card = JwApplication.getMyCard();
        // A local file that exists is used before the remote URL. With neither, the default avatar
        // resource is shown.
        if (!TextUtils.isEmpty(card.photoLocalPath) && new File(card.photoLocalPath).exists()) {
            Bitmap bm = BitmapFactory.decodeFile(card.photoLocalPath);
            photoImage.setImageBitmap(bm);
            photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
        	if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
        		photoImage.loadImage(card.getPhotoRemotePath(), ImageOptions.DefaultImage);
            } else {
            	photoImage.setImageResource(R.drawable.d_touxiang);
            }
        }
        // Overwrites card.name with the Chinese name followed by the three English parts, each
        // after a space. Example: last "A", first "B" and English "C", "D", "E" give "AB C D E".
        card.name = card.lastName + card.firstName + " " + card.enFirstName
		+ " " + card.enMiddleName + " " + card.enLastName;
        
        // The default of one empty string keeps index 0 valid when position or company is null.
        String[] posStrings = new String[]{""};
    	if(card.position != null) {
    		posStrings =  card.position.split("@@@");
    	}
    	String[] compStrings = new String[]{""};
		if(card.company != null) {
			compStrings = card.company.split("@@@");
    	}
    	String chineseName = "";
    	if (!TextUtils.isEmpty(card.lastName + card.firstName)) {
    		chineseName = card.lastName + card.firstName;
		}
    	// This reads this.card while the rest of the method reads the local card. refreshCardInfo
    	// assigns this.card from getMyCard just before calling here. Only the last part is
    	// trimmed, so "John" with no middle or last name gives "John " with a trailing space, and
    	// that space counts in the length check below.
    	String enName = (TextUtils.isEmpty(this.card.enFirstName) ? "" : (this.card.enFirstName + " ")) 
    	+ (TextUtils.isEmpty(this.card.enMiddleName) ? "" : (this.card.enMiddleName + " "))
    	+ ((TextUtils.isEmpty(this.card.enLastName) ? "" : this.card.enLastName).trim());
    	try {
			if (!TextUtils.isEmpty(chineseName)) {//chineseName存在
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(chineseName);
				if (!TextUtils.isEmpty(enName)) {
					// Short names share one line. When the Chinese and English lengths sum to 7 or
					// less, both go in nameView and title and company use 15dip. Example: "AB" and
					// "John" sum to 6 and show as "AB John". "AB" and "John Smith" sum to 12, so
					// the English name moves to nameEnView and title and company drop to 12dip.
					if (chineseName.length() + enName.length() <= 7) {
						nameView.setText(chineseName + " "+ enName);
						nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
						nameEnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
						companyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);	
						nameEnView.setVisibility(View.GONE);
					}else {
						nameView.setVisibility(View.VISIBLE);
						nameEnView.setVisibility(View.VISIBLE);
						nameEnView.setText(enName);
						nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
						nameEnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
						companyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);	
					}
					//处理职位公司
					if (!TextUtils.isEmpty(posStrings[0])) {//职位存在
						titleView.setVisibility(View.VISIBLE);
						companyView.setVisibility(View.GONE);
						titleView.setText(posStrings[0]);
						titleView.setSingleLine(true);
						if (!TextUtils.isEmpty(compStrings[0])) {//公司存在
							companyView.setVisibility(View.VISIBLE);
							companyView.setText(compStrings[0]);
							companyView.setSingleLine(true);
						}else {//公司不存在
							companyView.setVisibility(View.GONE);
						}
					}else {
						if (!TextUtils.isEmpty(compStrings[0])) {//公司存在
							titleView.setVisibility(View.GONE);
							companyView.setVisibility(View.VISIBLE);
							companyView.setText(compStrings[0]);
							companyView.setSingleLine(true);
						}else {
							titleView.setVisibility(View.GONE);
							companyView.setVisibility(View.GONE);
						}
					}
				}else {
					// Chinese name only: the full-size text is used. A title or company shown
					// alone may wrap to two lines; when both are present, each keeps one line.
					nameEnView.setVisibility(View.GONE);
					nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					nameEnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
					companyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);	
					//处理职位公司
					if (!TextUtils.isEmpty(posStrings[0]) && TextUtils.isEmpty(compStrings[0])) {//职位存在，公司不存在
						titleView.setVisibility(View.VISIBLE);
						companyView.setVisibility(View.GONE);
						titleView.setText(posStrings[0]);
						titleView.setMaxLines(2);
					}else if (TextUtils.isEmpty(posStrings[0]) && !TextUtils.isEmpty(compStrings[0])) {//职位不存在，公司存在
						titleView.setVisibility(View.GONE);
						companyView.setVisibility(View.VISIBLE);
						companyView.setText(compStrings[0]);
						companyView.setMaxLines(2);
					}else if (!TextUtils.isEmpty(posStrings[0]) && !TextUtils.isEmpty(compStrings[0])) {//公司，职位都存在
						titleView.setVisibility(View.VISIBLE);
						companyView.setVisibility(View.VISIBLE);
						titleView.setText(posStrings[0]);
						companyView.setText(compStrings[0]);
						titleView.setSingleLine(true);
						companyView.setSingleLine(true);
					}else if (TextUtils.isEmpty(posStrings[0]) && TextUtils.isEmpty(compStrings[0])) {//公司，职位都不存在
						titleView.setVisibility(View.GONE);
						companyView.setVisibility(View.GONE);
					}
				}
			}else {//chineseName不存在
				nameView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(enName)) {//chineseName不存在，enName存在
					nameEnView.setVisibility(View.VISIBLE);
					nameEnView.setText(enName);
					nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					nameEnView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
					companyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				}else {
					// With no name at all, the text sizes are not reset, so they stay as the last
					// bind left them.
					nameEnView.setVisibility(View.GONE);
				}
				//处理职位公司
				if (!TextUtils.isEmpty(posStrings[0]) && TextUtils.isEmpty(compStrings[0])) {//职位存在，公司不存在
					titleView.setVisibility(View.VISIBLE);
					companyView.setVisibility(View.GONE);
					titleView.setText(posStrings[0]);
					titleView.setMaxLines(2);
				}else if (TextUtils.isEmpty(posStrings[0]) && !TextUtils.isEmpty(compStrings[0])) {//职位不存在，公司存在
					titleView.setVisibility(View.GONE);
					companyView.setVisibility(View.VISIBLE);
					companyView.setText(compStrings[0]);
					companyView.setMaxLines(2);
				}else if (!TextUtils.isEmpty(posStrings[0]) && !TextUtils.isEmpty(compStrings[0])) {//公司，职位都存在
					titleView.setVisibility(View.VISIBLE);
					companyView.setVisibility(View.VISIBLE);
					titleView.setText(posStrings[0]);
					companyView.setText(compStrings[0]);
					titleView.setSingleLine(true);
					companyView.setSingleLine(true);
				}else if (TextUtils.isEmpty(posStrings[0]) && TextUtils.isEmpty(compStrings[0])) {//公司，职位都不存在
					titleView.setVisibility(View.GONE);
					companyView.setVisibility(View.GONE);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 生成名片明细列表
     */
    public final void buildContactList() {
    	// Rebuilds items in a fixed order. The contact section is a header, mobiles, company
    	// phones, home phone, emails, and a footer if none of those was added. The detail section
    	// is a header, titles, companies, related company, departments, addresses, industry,
    	// Weibo, blog, IM, school, birthday, website, fax, and a footer if none of those was
    	// added.
    	CardInfo cardInfo = card; 
    	
        if (items != null || items.isEmpty())
            items.clear();        
      hasContactInfo = false;
      hasDetailInfo = false;        
        // 联系方式
        // header
        CardEntry headerEntry = new CardEntry();
        headerEntry.label = getString(R.string.contact_info);
        items.add(headerEntry);
    	// mobile
    	String[] mobiles = cardInfo.mobile.split("@@@");
      for (int i=0; i<mobiles.length; i++) {
          if (!TextUtils.isEmpty(mobiles[i])) {
              CardEntry entry = new CardEntry();
              // Re-reads the login name from preferences for each mobile part and updates the
              // field that onItemClick later compares against.
              username = AppPreferences.getString("username", "");
              entry.label = getString(R.string.lbMobile);
              entry.group = getString(R.string.contact_info);        
          entry.value = mobiles[i];
          boolean isCurrentUser = entry.value.equals(username) || entry.value.equals("+86" + username);
          if(isCurrentUser && (userType == AccountType.MOBILE || userType == AccountType.SINA_MOBILE)){
            entry.state = 1;
          } else {
            entry.state = -1;
          }
            items.add(entry);
            if (!hasContactInfo)
                hasContactInfo = true;
          }
      }

    	// companyPhone
      if (!TextUtils.isEmpty(cardInfo.phoneCompany)) {
          String[] cphones = cardInfo.phoneCompany.split("@@@");
          for (int i = 0; i < cphones.length; i++) {
          	String cphoneStr = cphones[i].trim();
          	// Each part is trimmed before the test, and a part that is only "+86" is skipped. The
          	// row stores the untrimmed part.
          	if(!TextUtils.isEmpty(cphoneStr) && !cphoneStr.equals("+86")){
          		CardEntry entry = new CardEntry();
          		entry.label = getString(R.string.lbPhone);
          		entry.group = getString(R.string.contact_info);            
          		entry.value = cphones[i];
          		entry.state = -1;
          		items.add(entry);
          		if (!hasContactInfo)
          			hasContactInfo = true;
          	}
          }
      }
    	// homePhone
      if (!TextUtils.isEmpty(cardInfo.phoneHome)) {
          // Home phone is a single value and is not split.
          CardEntry entry = new CardEntry();
          entry.label = getString(R.string.lbPhone);
          entry.group = getString(R.string.contact_info);            
      entry.value = cardInfo.phoneHome;
      entry.state = -1;
          items.add(entry);
          if (!hasContactInfo)
              hasContactInfo = true;
      }
    	// email
    	if (!TextUtils.isEmpty(cardInfo.email)) {
    		String[]emails = cardInfo.email.split("@@@");
      for (int i=0; i<emails.length; i++) {
      	if(!TextUtils.isEmpty(emails[i].trim())){
              CardEntry entry = new CardEntry();
              entry.label = getString(R.string.lbEmail);
              entry.group = getString(R.string.contact_info);        
              entry.value = emails[i];
              entry.state = -1;
              // 判断是否为本人的Email
              if((entry.value).equals(username) && (userType == AccountType.EMAIL || userType == AccountType.SINA_EMAIL)){

                entry.state = 1;
              }      
              items.add(entry);
              if (!hasContactInfo)
                  hasContactInfo = true;
            }
      }
    	} 
        // footer        
        if (!hasContactInfo) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.no_contact_info);
            items.add(entry);        
        }        
        // 其它信息
        // header        
        CardEntry headerEntry2 = new CardEntry();
        headerEntry2.label = getString(R.string.detail_info);
        items.add(headerEntry2);        
        // title
        String[] titles0 = cardInfo.position.split("@@@");
    	for (int i=0; i<titles0.length; i++) {
    		if(!TextUtils.isEmpty(titles0[i].trim())){
	            CardEntry entry = new CardEntry();
	            entry.label = getString(R.string.lbTitle);        	
	            entry.value = titles0[i];
	            entry.state = -1;
	            entry.kind=1;
	            items.add(entry);
	            if (!hasDetailInfo)
	                hasDetailInfo = true;
    		}
    	}
        // company
    	String[] comp = cardInfo.company.split("@@@");
    	for (int i=0; i<comp.length; i++) {
    		if(!TextUtils.isEmpty(comp[i].trim())){
	            CardEntry entry = new CardEntry();
	            entry.label = getString(R.string.lbCompany);        	
	            entry.value = comp[i];
	            entry.state = -1;
	            entry.kind=2;
	            items.add(entry);
	            if (!hasDetailInfo)
	                hasDetailInfo = true;
    		}
    	}
        // relatedCompany
    	if (!TextUtils.isEmpty(cardInfo.relatedCompany)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbRelatedCompany);        	
            entry.value = cardInfo.relatedCompany;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
        // dep
    	if (!TextUtils.isEmpty(cardInfo.dep)) {
    		// Every department part becomes a row, blank ones included, since these parts are not
    		// trimmed or tested.
    		String[] deps = cardInfo.dep.split("@@@");
    		for (int i=0; i<deps.length; i++) {
	            CardEntry entry = new CardEntry();
	            entry.label = getString(R.string.lbDep);        	
	            entry.value = deps[i];
	            entry.kind=3;
	            entry.state = -1;
	            items.add(entry);
	            if (!hasDetailInfo)
	                hasDetailInfo = true;
    		}        
    	}
        // address        
    	String[] address = cardInfo.address.split("@@@");
    	for (int i=0; i<address.length; i++) {
    		if(!TextUtils.isEmpty(address[i].trim())){
    			CardEntry entry = new CardEntry();
    			entry.label = getString(R.string.lbAddress);        	
    			entry.value = address[i];
    			entry.state = -1;
    			entry.kind=8;
    			items.add(entry);
    			if (!hasDetailInfo)
    				hasDetailInfo = true;
    		}
    	}
    	// industry
    	if (!TextUtils.isEmpty(cardInfo.industry)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbIndustry);        	
            entry.value = cardInfo.industry;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
    	// sinaWeibo
		String sinaweiboUrl = cardInfo.sns;
		boolean notAction = "{}".equals(sinaweiboUrl)
				|| "[]".equals(sinaweiboUrl) || "".equals(sinaweiboUrl)
				|| "null".equals(sinaweiboUrl);
		if (notAction) {
			int accountType = JwApplication.getInstance().getAccountType();
			if (accountType == AccountType.SINA_MOBILE || accountType == AccountType.SINA_EMAIL) {
				String userID = cardInfo.userID;
				CardService.fetchSnsInfo(context, userID, new SnsFetchCallback(
						this, context, false, false));
			}
		}
    	// Decides the Weibo row. Null, empty, "{}" and "[]" give the unbound row at once. Any
    	// other value is parsed: its "sinaweibo" string is parsed again as JSON, and nickname and
    	// url are read from that. Example: sns "null" passes this test, parsing it throws
    	// JSONException, and the catch adds the same unbound row.
    	if (TextUtils.isEmpty(cardInfo.sns) || "{}".equals(cardInfo.sns) || "[]".equals(cardInfo.sns)) {
			CardEntry entry = new CardEntry();
			entry.value = getString(R.string.weibo) + getString(R.string.no_bind);
			entry.label = getString(R.string.weibo);
			entry.kind  = 14;
			entry.state = 1;
			items.add(entry);
			if (!hasDetailInfo)
				hasDetailInfo = true;
        }else{
			try {
				CardEntry entry = new CardEntry();
				JSONObject Obj = new JSONObject(cardInfo.sns);
				String sinaWeiboBind = Obj.optString("sinaweibo");
				// When the "sinaweibo" key is missing, optString yields "". Parsing "" throws,
				// which also ends in the unbound row.
				Obj = new JSONObject(sinaWeiboBind);
				String sinaWeiboName = Obj.optString("nickname");
				// With no nickname, the row shows the tap-to-fetch text, and onItemClick matches
				// that exact text.
				if(!TextUtils.isEmpty(sinaWeiboName)){
					entry.value = "@" + sinaWeiboName;
				} else{
					entry.value = getString(R.string.click_get_nickName);
				}
				// Stored for onItemClick, which takes the text after the last "/" of this url as
				// the user id when the tap-to-fetch row is tapped.
				sinaBlogUrl = Obj.optString("url");
				entry.value = entry.value.trim();
				entry.label = getString(R.string.weibo);
				entry.kind  = 14;
				entry.state = 1;
				items.add(entry);
				if (!hasDetailInfo)
					hasDetailInfo = true;
			} catch (JSONException e) {
				CardEntry entry = new CardEntry();
				entry.value = getString(R.string.weibo) + getString(R.string.no_bind);
				entry.label = getString(R.string.weibo);
				entry.kind  = 14;
				entry.state = 1;
				items.add(entry);
				if (!hasDetailInfo)
					hasDetailInfo = true;
			}
		}
		
		// The blog row reuses the Weibo label without setting kind or state. Its text is neither
		// the unbound nor the fetch text, so in onItemClick it opens the Weibo options dialog.
		if (!TextUtils.isEmpty(cardInfo.sinaBlog)) {
    		CardEntry entry = new CardEntry();
            entry.label = getString(R.string.weibo);        	
            entry.value =  cardInfo.sinaBlog;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
		}
    	// im
    	if (!TextUtils.isEmpty(cardInfo.im)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbIM);        	
            entry.value = cardInfo.im;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
        // school
    	if (!TextUtils.isEmpty(cardInfo.school)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbSchool);        	
            entry.value = cardInfo.school;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
    	// birthday
    	if (!TextUtils.isEmpty(cardInfo.birthday)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbBirthday);        	
            entry.value = cardInfo.birthday;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
        // webSite
    	if (!TextUtils.isEmpty(cardInfo.webSite)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbWebsite);        	
            entry.value = cardInfo.webSite;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
    	// fax
    	if (!TextUtils.isEmpty(cardInfo.fax)) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.lbFax);        	
            entry.value = cardInfo.fax;
            entry.state = -1;
            items.add(entry);
            if (!hasDetailInfo)
                hasDetailInfo = true;
    	}
     // footer        
        if (!hasDetailInfo) {
            CardEntry entry = new CardEntry();
            entry.label = getString(R.string.no_detail_info);
            items.add(entry);        
        }
    }

    /**
     * The back button and down_part close the screen, the photo opens the source chooser, and the
     * option button routes on the card's isupload and issuccess strings.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReturn:
            case R.id.down_part:
                Logger.log("R.id.btnReturn clicked");
                finish();
                break;
            case R.id.photo_real:
                showDialog(1);
                break;
            case R.id.btn_option:
    		Logger.log("R.id.btn_option clicked");
    		// The checks run in order and each match returns, so only the first matching pair
    		// acts. Example: isupload "1" with issuccess "3" shows the in-progress tip; "2" with
    		// "0" opens FailCheckImageActivity; "1" with "2" opens CheckImageActivity with the
    		// remark as its error message. A pair that no test matches does nothing.
    		if (card.isupload.equals("0") || card.isupload.equals("4")) {
    			DeviceUtils.showAlert(this,
    					getString(R.string.mycarduploadingtip),
    					getString(R.string.prompt), R.string.i_know);
    			return;
    		}
    		if (card.isupload.equals("1")
    				&& (card.issuccess.equals("0") || card.issuccess
    						.equals("3"))) {
    			DeviceUtils.showAlert(this,
    					getString(R.string.mycardingtip),
    					getString(R.string.prompt), R.string.i_know);
    			return;
    		}
    		if (card.isupload.equals("2") && card.issuccess.equals("0")) {
    			Intent intent = new Intent(this,
    					FailCheckImageActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("imageID", card.imageID);
    			bundle.putString("path", card.imageSmallPath);
    			bundle.putString("cardID", card.cardID);
    			bundle.putString("cardType", "1");
    			bundle.putString("time", card.getDateLine());
    			intent.putExtras(bundle);
    			startActivity(intent);
    			return;
    		}
    		if (card.isupload.equals("1") && card.issuccess.equals("2")) {
    			Intent intent = new Intent(this, CheckImageActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("imageID", card.getImageID());
    			bundle.putString("time", card.getDateLine());
    			bundle.putString("path", card.imageSmallPath);
    			bundle.putString("errormsg", card.remark);
    			bundle.putString("cardID", card.cardID);
    			bundle.putString("cardType", "1");
    			intent.putExtras(bundle);
    			startActivity(intent);
    			return;
    		}
    		if (card.isupload.equals("1")
    				&& card.issuccess.equals("1")) {
    			// With isupload "1" and issuccess "1", the edit screen opens only if none of this
    			// user's image tasks is pending. A task counts as pending when its upload state is
    			// "0" or "4", when its state is "1" with result "0", or when its result is "3"
    			// whatever its state.
    			boolean isloading = false;
    			ArrayList<CardImageTask> CardImageTasks = CardDao2.getImageTasks(
						getApplicationContext(), card.userID);
				for (CardImageTask cardimagetask : CardImageTasks) {
					if(cardimagetask != null){
						if(cardimagetask.getUploadState().equals("0") || 
								cardimagetask.getUploadState().equals("4") || 
								(cardimagetask.getUploadState().equals("1") && 
										cardimagetask.getUploadResult().equals("0")) || 
										cardimagetask.getUploadResult().equals("3")){
							isloading = true;
						}
					}
				}
				if(isloading){
					DeviceUtils.showAlert(this,
	    					getString(R.string.mycardiscarding),
	    					getString(R.string.prompt), R.string.i_know);
	    			return;
				}else{
					Intent intent = new Intent();
					intent.putExtra("showun", true);
	    			intent.setClass(this,MycardEditDetailActivity.class);
	    			startActivity(intent);
	    			return;
				}
    			
    		}

    		break;
    	default:
            break;
        }
    }

    /**
     * 创建拍照文件并启动相机
     */
    void takePhoto(Context context) {
        // createCameraFile may return null, and then the camera is not started. The 1102 passed
        // here is the same action that onPhotoResult's camera branch handles.
        photoFile = createCameraFile(context);
        if (photoFile != null) {
            startCamera(photoFile, 1102, 1000, 2, 512, 512);
        }
    }

    /**
     * Every key event, down or up, first closes a popup that is showing, then is dispatched as
     * usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 如果popupWindow存在，先关闭popupWindow
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public final void onPhotoResult(int action, Object src) {
        if (src == null) {
            return;
        }
        switch (action) {
            case 513:
                if (src instanceof Uri) {
                    // Asks for a square 320x320 JPEG crop written to cropOutputFile rather than
                    // returned as data. The result comes back to onActivityResult as 769.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType((Uri)src, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 320);
                    intent.putExtra("outputY", 320);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("scale", true);
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("return-data", false);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(cropOutputFile));
                    startActivityForResult(intent, 769);
                }
                break;
            case 1101:
                Logger.log("PHOTO_PICKED_WITH_DATA");

                // The bitmap is written only when external storage is mounted, at JPEG quality
                // 100, under a fresh name in Constants.PHOTO_DIR, creating the folder if needed.
                // Otherwise a no-SD-card toast is shown and the card is unchanged.
                Bitmap photoBitmap = (Bitmap) src;
                String strFileName = "";

                strFileName = CommonUtils.createFileName() + ".jpg";
                String path = Environment.getExternalStorageState();
                if (path.equals(Environment.MEDIA_MOUNTED)) {
                    // 图片要先存放在手机里面
                    File file = new File(Constants.PHOTO_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File tempFile = new File(file, strFileName);
                    try {
                        FileOutputStream out = new FileOutputStream(tempFile);
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        // Once the new file is written, the file previously held in photoFile is
                        // deleted, whether it came from the camera, the preview or an earlier
                        // save.
                        if (photoFile != null) {
                            Logger.log("delete old file bDelete=" + photoFile.delete());
                        }
                        photoFile = tempFile;
                        photoFile = new File(photoFile.getAbsolutePath());
                        // The card is pointed at the local file, its remote path is set to "-1",
                        // doPhotochange is called, and the card is saved. The PHOTO_CHANGED and
                        // MY_CARD_CHANGED events are posted only after the save.
                        card.photoLocalPath = photoFile.getAbsolutePath();
                        Logger.log("new File name=" + photoFile.getAbsolutePath());
                        card.setPhotoRemotePath("-1");
                        card.doPhotochange();
                        CardDao.update(context, card);
                        de.greenrobot.event.EventBus.getDefault().post(
                                new CardEvent(
                                        CardEvent.PHOTO_CHANGED));
                        de.greenrobot.event.EventBus.getDefault().post(
                                new CardEvent(
                                        CardEvent.MY_CARD_CHANGED));
                        // MessageService is started only when CommonUtils reports a login.
                        if (CommonUtils.isLoggedIn(this)) {
                            // 开启service
                            startService(new Intent(this,
                                    MessageService.class));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure shows the same failure toast used for uploads. The card
                        // is left as it was, since it is changed only after the file is closed.
                        ToastUtils.showToast(this, getString(R.string.updatephotofailed2));
                    }
                } else {
                    ToastUtils.showToast(this, getString(R.string.nosdcard));
                }

                break;

            case 1102:
                Logger.log("PHOTO_TAKE_PHOTO");

                // The camera File replaces photoFile and is shown in ImagePreview. The chosen path
                // comes back as request 1105.
                photoFile = (File) src;
                try {
                    if (photoFile != null) {
                        Logger.log("mFile=" + photoFile.getAbsolutePath());
                        Intent previewIntent = new Intent(this,
                                ImagePreview.class);
                        previewIntent.putExtra("imageUri", photoFile
                                .getAbsolutePath());
                        startActivityForResult(previewIntent,
                                1105);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 513:
                Logger.event("Picture", "0x201");
                if (resultCode == RESULT_OK) {

                    // The picker returns a bundle under "data" holding an "images" list. Only the
                    // first item's mediaId is used, to build a media content URI for the same
                    // 320x320 crop as in onPhotoResult.
                    Bundle bundle = data.getBundleExtra("data");
                    ArrayList<LocalImageItem> selImages = bundle
                            .getParcelableArrayList("images");

                    Intent src = new Intent("com.android.camera.action.CROP");
                    src.setDataAndType(Uri.parse("content://media/external/images/media/"
                            + selImages.get(0).mediaId), "image/*");
                    src.putExtra("crop", "true");
                    src.putExtra("aspectX", 1);
                    src.putExtra("aspectY", 1);
                    src.putExtra("outputX", 320);
                    src.putExtra("outputY", 320);
                    src.putExtra("scaleUpIfNeeded", true);
                    src.putExtra("scale", true);
                    src.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    src.putExtra("return-data", false);

                    src.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(cropOutputFile));
                    startActivityForResult(src, 769);

                }
                break;
            case 769:
                Logger.event("Picture", "0x301");

                if (resultCode == RESULT_OK) {
                    // 如果是直接从相册获取
                    Bitmap d = BitmapFactory.decodeFile(cropOutputFile
                            .getAbsolutePath());
                    if (d != null) {
                        onPhotoResult(1101, d);
                    } else {
                        Logger.event("Picture", "data null");
                    }

                }
                break;

            // 选择照片预览的结果
            case 1105:
                if (data != null) {
                    String filePath = data.getStringExtra("filepath");
                    // The previewed file becomes photoFile and is passed to startCrop together
                    // with 1101 and 1002.
                    if (filePath != null) {
                            photoFile = new File(filePath);
                            startCrop(Uri.fromFile(photoFile), 1101,
                                    1002);
                    } else {
                        Logger.log("Common.PREVIEW_IMAGE filePath null");
                    }
                } else {
                    Logger.log("Common.PREVIEW_IMAGE data null");
                }
                break;
            case 15://weibo
            	// After a successful bind, the nickname stored in preferences under "weiboName"
            	// plus userID is shown in the tapped row. It is also formatted into the sns_json
            	// template with an empty url and stored on the card and through CardDao.
            	if(data!=null && "success".equals(data.getStringExtra("result"))){
            		String name = AppPreferences.getString("weiboName"+card.userID, "");
            		selectedEntry.value = "@"+name;
                    adapter.notifyDataSetChanged();
                    
                    String sinaweiboName = String.format(getString(R.string.sns_json),
            				name, "");
                    card.sns = sinaweiboName;
    		    	CardDao.updateSns(context, card.userID, sinaweiboName);
            	}
                break;
            case 16://weibo modify Account
            	// Same update as request 15, applied after the bound account is changed.
            	if(data!=null && "success".equals(data.getStringExtra("result"))){
            		String name = AppPreferences.getString("weiboName"+card.userID, "");
            		selectedEntry.value = "@"+name;
                    adapter.notifyDataSetChanged();
                    
                    String sinaweiboName = String.format(getString(R.string.sns_json),
            				name, "");
                    card.sns = sinaweiboName;
    		    	CardDao.updateSns(context, card.userID, sinaweiboName);
            	}
                break;
            case 17://获取新浪微博用户名称
            	// On success, the fetched name is stored the same way. The list is then rebuilt
            	// from the updated card and a success toast is shown.
            	if(data != null){
					String result = data.getStringExtra("result");
					if(result != null && result.equals("success")){
						String name = AppPreferences.getString("weiboName"+card.userID, "");
						String sinaweiboName = String.format(getString(R.string.sns_json),
		        				name, "");
		                card.sns = sinaweiboName;
		    	    	CardDao.updateSns(context, card.userID, sinaweiboName);
		    	    	buildContactList();//更新联系人信息列表数据源
		    	    	ToastUtils.showSuccessToast(context, getString(R.string.success_get_nickName));
					}
				}
                break;
            default:
                break;
        }
    }

    /**
     * Any ACTION_UP closes a popup that is showing before the touch is dispatched. If normal
     * dispatch throws, the exception is printed and the event is reported as handled (true).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((popupWindow != null) && popupWindow.isShowing()) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    popupWindow.dismiss();
                    break;
                default:
                break;
            }
        }
        boolean ret = true;
        try {
            ret = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final void onItemClick(int position) {
        if (position == -1) {
            return;
        }
        Object obj = adapter.getItem(position);
        if (obj instanceof CardEntry) {
            selectedEntry = (CardEntry)obj;
            if (selectedEntry == null){
                return;
            }
            Logger.log("entry.label=" + selectedEntry.label);
            Logger.log("position=" + position);

            if (selectedEntry.label.equals(getString(R.string.lbCheckCollected))) {
                Logger.log("R.string.lbCheckCollected clicked");
            } else if (selectedEntry.label.equals(getString(R.string.lbMobile))
                    && (selectedEntry.value.equals(username) || selectedEntry.value.equals("+86"+username))) {//修改手机号
	        		startActivity(new Intent(context, ModifyMobileActivity.class));
            // 新浪微博绑定/解绑事件
            } else if(selectedEntry.label.equals(getString(R.string.weibo))) {
				//新浪微博绑定
            	if((getString(R.string.weibo) + getString(R.string.no_bind)).equals(selectedEntry.value)){
            		Intent intent = new Intent(context, OauthActivity4Scope.class);
                    intent.putExtra("weibo_action", "bind_weibo");
            		this.startActivityForResult(intent, 15);
				} else if(getString(R.string.click_get_nickName).equals(selectedEntry.value)){
					// Example: a url ending in "/abc" gives "abc". With no "/", lastIndexOf
					// returns -1 and the whole url is used.
					String sinaWbUserId = sinaBlogUrl.substring(sinaBlogUrl.lastIndexOf("/")+1, sinaBlogUrl.length());
					Logger.debug("test", "sinaWbUserId" + sinaWbUserId);
					Intent intent1 = new Intent(context, OauthActivity4Scope.class);
                    intent1.putExtra("weibo_action", "get_wbName");
                    intent1.putExtra("sinaWbUserId", sinaWbUserId);
            		this.startActivityForResult(intent1, 17);
            	}else if(!TextUtils.isEmpty(selectedEntry.value)){
            		// Unbind is offered only when the "register_forthird_setPassword" preference
            		// is "1"; otherwise the dialog has only modify and cancel. This local items
            		// array shadows the list field.
            		String setPW = AppPreferences.getString(
					"register_forthird_setPassword", null);
					String[] items = null;
					if (setPW != null && setPW.equals("1")) {
						items = new String[]{
								getString(R.string.modify_weibo),
								getString(R.string.unbind_weibo),
								getString(R.string.cancel) };
					} else {
						items = new String[]{ getString(R.string.modify_weibo),
								getString(R.string.cancel) };
					}

					AlertDialogBuilder builderw = new AlertDialogBuilder(this);
					builderw.setTitle(getString(R.string.sinaWeibo));

					if (setPW != null && setPW.equals("1")) {
						CommonUtils.showDialog(
								this,
								builderw.setItems(items,
										new WeiboOptionListener(this)).create());
					} else {
						CommonUtils.showDialog(
								this,
								builderw.setItems(items,
										new WeiboModifyOnlyListener(this))
										.create());
					}
					
            	}
            } else if (selectedEntry.label.equals(getString(R.string.lbEmail))
                    && selectedEntry.value.equals(username)) {//修改邮箱
	                // Reached only when the email equals the login name. Other email rows go on to
	                // the length check below.
	                startActivity(new Intent(context, ModifyMobileActivity.class));
            } else if(selectedEntry.label.equals(getString(R.string.lbTitle))){
            	try {
					// Values are measured in GBK bytes, where each Chinese character takes two
					// bytes and each ASCII character one. Example: ten Chinese characters make 20
					// bytes. Only values longer than AccountType.MAX_TEXT_BYTES open a dialog with
					// the full text; shorter rows do nothing when tapped.
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Title))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new TitleSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            } else if(selectedEntry.label.equals(getString(R.string.lbEmail))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Email))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new EmailSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbCompany))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Company))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new CompanySureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbDep))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Dep))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new DepSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbAddress))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						// The address dialog passes no listener for its button, unlike the other
						// text rows.
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Address))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), null).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbWebsite))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Website))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new WebsiteSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbFax))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.Fax))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new FaxSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbIndustry))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.industry))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new IndustrySureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbIM))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.IM))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new ImSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbSchool))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.school))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new SchoolSureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbRelatedCompany))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.relatedCompany))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new RelatedCompanySureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }else if(selectedEntry.label.equals(getString(R.string.lbBirthday))){
            	try {
					if(selectedEntry.value.getBytes("GBK").length > AccountType.MAX_TEXT_BYTES) {//过长信息点击显示
						new AlertDialogBuilder(this)
		    			.setTitle(getString(R.string.birthday))
		    			.setMessage(selectedEntry.value)
		    			.setPositiveButton(getString(R.string.sure), new BirthdaySureListener(this)).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Shows the title bar once the list is scrolled past its header, hides it back at the top. */
    static final class ScrollListener implements AbsListView.OnScrollListener {
        private final MyCardDetailActivity activity;

        ScrollListener(MyCardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header is position 0, so a first visible position above 0 means it has scrolled
            // off and the bar is shown; coming back to 0 hides the bar. Checking the visibility
            // flag first keeps the animation from restarting on every callback.
            activity.scrollOffset = firstVisibleItem;
            if (firstVisibleItem > 0 && !activity.titleBarVisible) {
                activity.toggleTitleBar(true);
            } else if (firstVisibleItem == 0 && activity.titleBarVisible) {
                activity.toggleTitleBar(false);
            }
        }
    }

    /** My photo from the gallery (0) or the camera (1). */
    static final class PhotoSourceClickListener implements DialogInterface.OnClickListener {
        private final MyCardDetailActivity activity;

        PhotoSourceClickListener(MyCardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before either flow starts. which 0 is the gallery and 1 is
            // the camera, in the order onCreateDialog lists them.
            dialog.dismiss();
            if (which == 0) {
                activity.pickFromGallery(null, 1101, 1001, 2);
            } else if (which == 1) {
                activity.takePhoto(activity);
            }
        }
    }

    /** The Weibo binding fetched from the server: stored on my card and shown in the list. */
    static final class SnsFetchCallback extends HttpRequestCallBack {
        private final MyCardDetailActivity activity;

        SnsFetchCallback(MyCardDetailActivity activity, Context context, boolean isCreateDialog,
                boolean isCancellable) {
            super(context, isCreateDialog, isCancellable);
            this.activity = activity;
        }

        @Override
        public void onSuccessReceive(BaseResponse resultData) {
            // Missing data, empty values and the placeholders "{}", "[]" and "null" are ignored.
            // As a result the list is rebuilt only for a real value, and that rebuild starts no
            // new fetch. Example: data with sns "{}" returns at once. Nothing is applied once the
            // activity is finishing. Otherwise the value is stored on the card and through
            // CardDao, and the list is rebuilt and refreshed.
            JSONObject data = resultData.getJson().optJSONObject("data");
            String sns = data == null ? "" : data.optString("sns");
            if (TextUtils.isEmpty(sns) || "{}".equals(sns) || "[]".equals(sns) || "null".equals(sns)
                    || activity.isFinishing()) {
                return;
            }
            activity.card.sns = sns;
            CardDao.updateSns(mContext, activity.card.userID, sns);
            activity.buildContactList();
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Modify, unbind or cancel, for a Weibo account bound to an account with a password. */
    static final class WeiboOptionListener implements DialogInterface.OnClickListener {
        private final MyCardDetailActivity activity;

        WeiboOptionListener(MyCardDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == 0) {
                MyCardDialogs.modifyWeibo(activity);
            } else if (which == 1) {
                activity.card.sns = "{}";
                CardDao.updateSns(activity, activity.card.userID, "{}");
                activity.buildContactList();
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /** Modify or cancel. */
    static final class WeiboModifyOnlyListener extends MyCardDialogs.WeiboModifyListener {
        WeiboModifyOnlyListener(MyCardDetailActivity activity) {
            super(activity);
        }
    }

    /** Agreeing to tell my contacts about the edited card: the service's sync asks the server to tell them. */
    static final class UpdateAgreeListener extends MyCardDialogs.UpdateAgreeListener {
        UpdateAgreeListener(MyCardDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * This and the following listeners take the activity to match their call sites but do not keep
     * it. What their buttons do comes from CloseDialogListener.
     */
    static final class UpdateCancelListener extends CloseDialogListener {
        UpdateCancelListener(MyCardDetailActivity activity) {
        }
    }

    static final class TitleSureListener extends CloseDialogListener {
        TitleSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class EmailSureListener extends CloseDialogListener {
        EmailSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class CompanySureListener extends CloseDialogListener {
        CompanySureListener(MyCardDetailActivity activity) {
        }
    }

    static final class DepSureListener extends CloseDialogListener {
        DepSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class WebsiteSureListener extends CloseDialogListener {
        WebsiteSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class FaxSureListener extends CloseDialogListener {
        FaxSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class IndustrySureListener extends CloseDialogListener {
        IndustrySureListener(MyCardDetailActivity activity) {
        }
    }

    static final class ImSureListener extends CloseDialogListener {
        ImSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class SchoolSureListener extends CloseDialogListener {
        SchoolSureListener(MyCardDetailActivity activity) {
        }
    }

    static final class RelatedCompanySureListener extends CloseDialogListener {
        RelatedCompanySureListener(MyCardDetailActivity activity) {
        }
    }

    static final class BirthdaySureListener extends CloseDialogListener {
        BirthdaySureListener(MyCardDetailActivity activity) {
        }
    }
}
