/*
 * Shows the signed-in user's own card page: photo, names, company, title, signature, three counts
 * and a QR code, with entries to edit, share, photograph the paper card and open related lists.
 * onCreate wires the views and attaches a DetailLoader, so recognition broadcasts from
 * MessageService call refreshCard. onResume also calls refreshCard, which reads the card from
 * JwApplication and the local card database and closes the page if the card is missing or deleted.
 * Until UiHandler2 marks the data as loaded, each onResume starts a RefreshThread that fetches
 * rank and counts from the server, stores them and posts message 1 so the counts are redrawn on
 * the main thread. Photos from the gallery or camera go through preview and a square crop into
 * onPictureResult with code 1101, which saves the JPEG, updates the card and posts change events.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.ActivityPresenter;
import com.pellezo.card.app.AppListener;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.config.Constants;
import com.pellezo.card.entity.CardImageTask;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.LocalImageItem;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.network.ApiRequest;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Analytics;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.ImageFileUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.QrCodeHelper;
import com.pellezo.card.tool.ShareTextBuilder;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.wechat.WeChatHelper;
import com.pellezo.card.widget.WebImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The codes this class passes to startCamera (1102) and to pickFromGallery and startCrop (1101)
 * are the same ones onPictureResult switches on. Clicks on every wired view arrive in the single
 * onClick switch, which is guarded against fast repeated taps.
 */
public class MyContactDetailActivity extends PictureActivity implements View.OnClickListener {

    private Button         returnButton;
    private RelativeLayout detailLayout;            // 点击个人详情Layout
    private LinearLayout   cardLayout;
    private RelativeLayout messageExchangeLayout;
    private RelativeLayout scanMeLayout;
    private RelativeLayout titleBarLayout;
    private WebImageView   photoView;

    private TextView       nameText, nameEnText, bestoredText, titleText, companyText;
    /**
     * Company as read on the first refreshCard after creation; firstLoad keeps later refreshes
     * from overwriting it, and the company shown on screen comes from a local variable in
     * refreshCard instead.
     */
    private String         company;
    /**
     * Read once in onCreate with a default of "0"; used for the local database count queries,
     * while the server requests use the card's own user id.
     */
    String                 userId;
    private TextView       signatureText;

    /**
     * Latest photo file, set by takePhoto, the camera result, the preview result and the saved
     * JPEG; code 1101 deletes the file it currently points to before replacing it.
     */
    File                   photoFile;
    /**
     * Output target of the two crop intents built in this class; created once in onCreate and
     * decoded again when request 769 returns.
     */
    private File           cropFile;
    /**
     * Counts kept as decimal strings: filled by refreshCard from the local database or the card,
     * overwritten by loadCardCounts on the background thread, and drawn by updateCountViews.
     */
    String                 cardCount, contactCount, storeCount;
    private SharedPreferences prefs;

    /**
     * Editor of the "range" preferences; in this class only loadRank writes through it.
     */
    SharedPreferences.Editor          prefsEditor;
    /**
     * Null until the first scan-me tap; the scanme case discards a popup that is no longer showing
     * and builds a new one.
     */
    PopupWindow                       qrPopup;
    /**
     * Replaced by JwApplication.getMyCard() on every refreshCard; the empty CardInfo is only the
     * starting value.
     */
    CardInfo                          card                          = new CardInfo();
    /**
     * These four rank strings are handed to CardRangeActivity; they stay "0" until loadRank
     * receives status "0" from the server.
     */
    String                            ownerCount                    = "0";
    String                            nextCount                     = "0";
    String                            curPercent                    = "0";
    String                            nextPercent                   = "0";
    LinearLayout                      titleBarBg;

    Context                           appContext;
    public Handler                    handler;
    /**
     * Mirrors whether the floating title bar is visible, so ScrollTouchListener animates only when
     * the state must change.
     */
    boolean                           titleBarShown;
    private int                       unusedCount                   = 0;

    /**
     * Set by UiHandler2 once the first RefreshThread has finished; while it is false, every
     * onResume starts another thread.
     */
    boolean                           dataLoaded = false;
    private ActivityPresenter<AppListener> dataLoader;

    private String signature;

    /**
     * Guards the one-time capture of company in refreshCard.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Attached here and detached in onDestroy, so recognition broadcasts from MessageService
        // reach refreshCard while the activity lives.
        dataLoader = new DetailLoader(this, this);
        dataLoader.attach();
        setContentView(R.layout.my_contact_detail);

        appContext = getApplicationContext();
        // The "range" file holds the rank values saved by loadRank.
        prefs = getSharedPreferences("range", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        userId = AppPreferences.getString( "userID", "0");

        // Built on the main thread, so messages sent from RefreshThread are handled there and may
        // update views.
        handler = new UiHandler2(this);
        JwApplication.getInstance().setNeedRefresh(false);

        returnButton = (Button) findViewById(R.id.condt_btnReturn);
        returnButton.setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);

        photoView = (WebImageView) findViewById(R.id.photo_real);
        photoView.setOnClickListener(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ((RelativeLayout) findViewById(R.id.RL_mycard_detail)).setOnClickListener(this);
        detailLayout = (RelativeLayout) findViewById(R.id.my_detail);
        detailLayout.setOnClickListener(this);

        cardLayout = (LinearLayout) findViewById(R.id.card_LinearLayout);

        nameText = (TextView) findViewById(R.id.condt_name);
        nameEnText = (TextView) findViewById(R.id.condt_nameEn);
        companyText = (TextView) findViewById(R.id.condt_mcompany);
        titleText = (TextView) findViewById(R.id.condt_title);
        bestoredText = (TextView) findViewById(R.id.bestored_tv);
        messageExchangeLayout = (RelativeLayout) findViewById(R.id.cdt_messageexchange);

        signatureText = (TextView) findViewById(R.id.card_sign);

        RelativeLayout layoutDownParm = (RelativeLayout) findViewById(R.id.down_part);
        titleBarBg = (LinearLayout) findViewById(R.id.layout_titlebar_bg);
        titleBarLayout = (RelativeLayout) findViewById(R.id.condt_title_bar);
        
        // The WeChat icon appears only when WeChat is installed; onResume repeats the check so an
        // install made in the meantime is picked up.
        if (WeChatHelper.getInstance().isWeChatInstalled()) {
        	findViewById(R.id.wechat_image).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.wechat_image).setVisibility(View.GONE);
        }

        scanMeLayout = (RelativeLayout) findViewById(R.id.scanme);
        scanMeLayout.setOnClickListener(this);
        layoutDownParm.setOnClickListener(this);
        findViewById(R.id.card_num_layout).setOnClickListener(this);
        findViewById(R.id.contact_num_layout).setOnClickListener(this);
        findViewById(R.id.collected_num_layout).setOnClickListener(this);
        findViewById(R.id.swap_card_with_near_people).setOnClickListener(this);
        findViewById(R.id.see_who_in).setOnClickListener(this);
        findViewById(R.id.take_my_photo).setOnClickListener(this);
        findViewById(R.id.share_my_card).setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Drives the floating title bar from the scroll position on each touch of the scroll view.
        scrollView.setOnTouchListener(new ScrollTouchListener(this,scrollView));
        
        // Created once so both crop paths write to and read from the same file.
        cropFile = ImageFileUtils.createCropFile();
    }

    /**
     * Tapping anywhere on the full-screen QR view closes it.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (qrPopup != null && qrPopup.isShowing()) {
                qrPopup.dismiss();
            }
        }
    };

    // 显示或隐藏标题栏
    void showTitleBar(boolean show) {
        Animation inAnimation = AnimationUtils.loadAnimation(appContext, R.anim.in_from_top);
        if (show) {
            titleBarBg.setVisibility(View.VISIBLE);
            titleBarBg.startAnimation(inAnimation);
            titleBarShown = true;
        } else {
            // On hide, the out animation starts before the view goes GONE; the flag is set in both
            // branches so repeated touches at the same scroll position cause no new animation.
            Animation outAnimation = AnimationUtils.loadAnimation(appContext, R.anim.out_from_top);
            titleBarBg.startAnimation(outAnimation);
            titleBarBg.setVisibility(View.GONE);
            titleBarShown = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { // 阻止键盘弹起
        // Each time the window regains focus, the soft keyboard is hidden for the view that holds
        // focus; with no focused view nothing is done.
        if (hasFocus) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && (getCurrentFocus() != null)) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter so no more broadcasts call refreshCard after the activity is
        // destroyed.
        if (dataLoader != null) {
            dataLoader.detach();
        }
        super.onDestroy();
    }

    /**
     * Counts above 10000 are shown in truncated units of ten thousand: "25000" gives 2 followed by
     * the ten_thousand string, while "10000" itself is shown as is. An empty or null count leaves
     * its view unchanged; a non-empty one must parse as an int.
     */
    final void updateCountViews() {
        if (!TextUtils.isEmpty(cardCount)) {
            if (Integer.valueOf(cardCount) > 10000) {
                int ran = Integer.valueOf(cardCount) / 10000;
                ((TextView) findViewById(R.id.condt_card_num)).setText("" + ran + getString(R.string.ten_thousand));
            } else
                ((TextView) findViewById(R.id.condt_card_num)).setText(cardCount);
        }
        if (!TextUtils.isEmpty(contactCount)) {
            if (Integer.valueOf(contactCount) > 10000) {
                int ran = Integer.valueOf(contactCount) / 10000;
                ((TextView) findViewById(R.id.condt_contact_num)).setText(ran + getString(R.string.ten_thousand));
            } else
                ((TextView) findViewById(R.id.condt_contact_num)).setText(contactCount);
        }
        if (!TextUtils.isEmpty(storeCount)) {
            if (Integer.valueOf(storeCount) > 10000) {
                int ran = Integer.valueOf(storeCount) / 10000;
                ((TextView) findViewById(R.id.condt_store_num)).setText(ran + getString(R.string.ten_thousand));
            } else
                ((TextView) findViewById(R.id.condt_store_num)).setText(storeCount);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume brings in edits made on other pages, such as the detail or
        // signature screens.
        refreshCard();
        if (WeChatHelper.getInstance().isWeChatInstalled()) {
        	findViewById(R.id.wechat_image).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.wechat_image).setVisibility(View.GONE);
        }
        // Re-enables the photo tap that the photo_real case disables, so the photo viewer opens at
        // most once until the user comes back to this page.
        AppPreferences.putBoolean("can_click_photo", true);
        AppPreferences.commit();//提交数据
        // Rank and counts are fetched from the server until one load has completed.
        if (!dataLoaded) {
            new RefreshThread(this).start();
        }
        if (MycardEditDetailActivity.showUpdateNotify) {
            // The static flag is cleared before the dialog is built, so the question is asked once
            // for each time the flag is set.
            MycardEditDetailActivity.showUpdateNotify = false;
            new AlertDialogBuilder(this).setTitle(R.string.updatenotify)
                    .setMessage(R.string.updatenotifydesc)
                    .setPositiveButton(R.string.agreenotify, new AgreeNotifyListener(this))
                    .setNegativeButton(R.string.cancel, new CancelNotifyListener(this))
                    .create().show();
        }
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        // A QR popup left open would outlive the visible page, so it is closed on pause.
        if (qrPopup != null && qrPopup.isShowing())
            qrPopup.dismiss();
    }
    
    @Override
    public void onBackPressed() {
        // When this page is hosted inside a parent activity, back is handed to the parent instead
        // of closing only this page.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            finish();
        }
    }

    final void refreshCard() {
        // Everything shown here comes from the card held by JwApplication, so a change made there
        // elsewhere appears on the next call.
        card = JwApplication.getMyCard();
        // A card that is not in the local database, or is marked deleted, closes the page and
        // nothing else in this method runs.
        if (!CardDao.exists(getApplicationContext(), card) || card.isDeleted())
        {
            finish();
        } else {
        	
        	if(firstLoad){
        		company = card.getCompany();
        		firstLoad = false;
        	}
        	
        	//### 头像事件 start
        	String path = card.photoLocalPath;

            // Photo source order: an existing local file, then the remote URL, then the default
            // avatar drawable.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photoView.setImageBitmap(bitmap);
            }else if(!TextUtils.isEmpty(card.getPhotoRemotePath())){
            	photoView.loadImage(card.getPhotoRemotePath(), ImageOptions.avatarOptions);
            } else {
               		photoView.setImageResource(R.drawable.d_touxiang);
            }
        	//### 头像事件 end
        	
            String[] companyList = {""};
            // Company and position may hold several entries joined by "@@@"; only the first is
            // shown, and a null field gives an empty string.
            if (null != card.company) {
                companyList = card.company.split("@@@");
            }
            
            String[] possition = {""};
            if (null != card.position) {
                possition = card.position.split("@@@");
            }
            
            String company = companyList[0];
            String title = possition[0];
            String name = card.lastName + card.firstName;
            String nameEn = "";

            // English name is built as "first middle last" with single spaces; the last name is
            // trimmed, and missing parts are skipped.
            if (!TextUtils.isEmpty(card.enFirstName)){
                nameEn += card.enFirstName + " ";
            }
            if (!TextUtils.isEmpty(card.enMiddleName)){
                nameEn += card.enMiddleName + " ";
            }
            if (!TextUtils.isEmpty(card.enLastName)){
                nameEn += (card.enLastName).trim();
            }
            
            if (!TextUtils.isEmpty(name)) {
    			nameText.setVisibility(View.VISIBLE);
    			nameText.setText(name);
    			if(!TextUtils.isEmpty(nameEn)){
    				// Short names share one line: a 3-character name with a 4-character English
    				// name gives 7, so nameText shows both and title and company stay at 15dp; at
    				// 8 or more characters the English name moves to its own line and title and
    				// company shrink to 12dp.
    				if(name.length()+nameEn.length()<=7){
    					nameText.setText(name+" "+nameEn);
    					nameEnText.setVisibility(View.GONE);
    					nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
    					nameEnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
    					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
    					companyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
    				}else{
    					nameEnText.setVisibility(View.VISIBLE);
    					nameText.setVisibility(View.VISIBLE);
    					nameEnText.setText(nameEn);
    					nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
    					nameEnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
    					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
    					companyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
    				}
    			} else {
    				nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
					nameEnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
					companyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
    				nameEnText.setVisibility(View.GONE);
    			}
            } else {
    			// With no Chinese-style name, only nameEnText is used; it is made visible even
    			// when the English name is empty as well.
    			if(!TextUtils.isEmpty(nameEn)){
    				nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
					nameEnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
					companyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
    				nameEnText.setText(nameEn);
    				nameText.setVisibility(View.GONE);
    			}
    			nameEnText.setVisibility(View.VISIBLE);
            }
            
			companyText.setMaxLines(2);
			companyText.setText(company);
			titleText.setSingleLine(true);
            titleText.setText(title);
            
            // A non-empty signature is highlighted; an empty string shows the hint text in the
            // hint color; a null signature leaves the view as it was.
            if (!TextUtils.isEmpty(card.signature)) {
            	signatureText.setText(card.signature);
            	signatureText.setTextColor(getResources().getColor(R.color.high_light));
            } else if(card.signature!=null && card.signature.length()==0){
            	signatureText.setText(getString(R.string.nosignhint));
            	signatureText.setTextColor(getResources().getColor(R.color.beizhu_hint));
            	 
            }

            // 初始化各项Count
            cardCount = String.valueOf(CardDao.getCardCount( appContext, userId));
            // When the card carries no stored card count, the contact count comes from the local
            // database and the stored count is one less, floored at zero: 5 gives 4, 0 gives 0.
            if (card.getfCardsCount() == 0) {
                int temp = CardDao.getContactCount(appContext, userId, "-1");
                contactCount = String.valueOf(temp);
                storeCount = String.valueOf(Math.max(temp-1, 0));
            } else {
                contactCount = String.valueOf(card.getfContactCount());
                storeCount = String.valueOf(card.getfContactedCount());
            }
            signature = card.getSignature().trim();
            updateCountViews();
            
            // 手机号为空时使用登录用户名
            if(JwApplication.getInstance().getAccountType()==AccountType.MOBILE
    				&&TextUtils.isEmpty(card.mobile.trim())){
            	// Only the in-memory card object gets the login name as mobile, so later code
            	// given this card, such as the QR generation below, receives it.
            	card.mobile = AppPreferences.getString("username", "");
    		}
            
            // The QR image is generated when its path is empty or the file is missing; showQrPopup
            // decodes the image from this same path.
            String qrPath = QrCodeHelper.getQrPath(card.cardID);
            if(TextUtils.isEmpty(qrPath) || !new File(qrPath).exists()) {
            	new QrCodeHelper(card).generate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped.
        if (CommonUtils.isFastClick()) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.condt_btnReturn:
                // Hands the current count strings back to the caller before closing.
                intent = new Intent();
                intent.putExtra("fcount", cardCount);
                intent.putExtra("concount", contactCount);
                intent.putExtra("bsvcount", storeCount);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.photo_real: {
                    // The flag blocks a second viewer until onResume sets it back to true; it
                    // stays false even when the choice dialog below is shown instead.
                    if(!AppPreferences.getBoolean( "can_click_photo", true)){
                        return;
                    }
                    AppPreferences.putBoolean( "can_click_photo", false);
                    AppPreferences.commit();
                	
                    if (!TextUtils.isEmpty(card.getPhotoLocalPath()))            //如果有本地图片，查看本地图片
                        PhotoViewActivity.showLocal(this, card.getPhotoLocalPath());
                    else if (!TextUtils.isEmpty(card.getPhotoRemotePath()))        //如果没有本地图片，查看远程图片
                        PhotoViewActivity.showRemote(this, card.getPhotoRemotePath(), card.targetId, card.userID);

                    // The choice dialog appears only when the card has neither a local nor a
                    // remote photo; PhotoChoiceListener maps item 0 to the gallery and item 1 to
                    // the camera.
                    if (TextUtils.isEmpty(card.getPhotoRemotePath()) && TextUtils.isEmpty(card.getPhotoLocalPath())) {

                        String[] items = new String[]{getString(R.string.localphoto), getString(R.string.takepic)};
                        AlertDialogBuilder builder = new AlertDialogBuilder(this);
                        builder.setTitleText(getString(R.string.setphoto));
                        builder.setItems(items, new PhotoChoiceListener(this)).create().show();
                    }
                    break;
                }
            case R.id.down_part: {
                //签名
                intent = new Intent(this, AddMyStatusActivity.class);
                intent.putExtra("intent_card", card);
                startActivityForResult(intent, 0);

                break;
            }
            case R.id.my_detail://个人详情
            case R.id.RL_mycard_detail: {// 点我的名片
                intent = new Intent(appContext, MyCardDetailActivity.class);
                startActivity(intent);
                Analytics.onEvent("5002", appContext);
                break;
            }
            case R.id.card_num_layout://名片个数
                // Passes the rank values loaded by loadRank, or their "0" defaults when no load
                // has succeeded.
                intent = new Intent();
                intent.putExtra("userid", card.getUserID());
                intent.putExtra("ownerCount", ownerCount);
                intent.putExtra("nextCount", nextCount);
                intent.putExtra("curPercent", curPercent);
                intent.putExtra("nextPercent", nextPercent);
                intent.setClass(this, CardRangeActivity.class);
                startActivity(intent);
                Analytics.onEvent("5007", appContext);

                break;
            case R.id.contact_num_layout://已和名片个数

                intent = new Intent(appContext, SelectContactActivity.class);
	            intent.putExtra("main", true);
	            startActivity(intent);
                break;
            case R.id.collected_num_layout://交换名片，收藏我的
                ContactAddFromCollectMeActivity.start(this);
                Analytics.onEvent("5004", appContext);
                break;
            case R.id.setting:
                intent = new Intent(this, PreActivity.class);
                startActivity(intent);
                break;
            case R.id.take_my_photo: {//我的名片拍照
                // The branch is chosen by the card's isupload and issuccess codes; a combination
                // that matches none of the branches only records the analytics event below.
                if (card.isupload.equals("0") || card.isupload.equals("4")) {
                    // 图片正在上传中
                    String cardingTip = getString(R.string.mycarduploadingtip);
                    String promptStr = getString(R.string.prompt);
                    DeviceUtils.showPrompt(this, cardingTip, promptStr, R.string.i_know);
                } else if (card.isupload.equals("1") && (card.issuccess.equals("0") || card.issuccess.equals("3"))) {// 图片识别中
                    String cardingTip = getString(R.string.mycardingtip);
                    String promptStr = getString(R.string.prompt);
                    DeviceUtils.showPrompt(this, cardingTip, promptStr, R.string.i_know);
                }
                // 识别失败
                else if (card.isupload.equals("2") && card.issuccess.equals("0")) {
                    intent = new Intent(this, FailCheckImageActivity.class);
                    Bundle bundleWrong = new Bundle();
                    bundleWrong.putString("imageID", card.imageID);
                    bundleWrong.putString("path", card.imageSmallPath);
                    bundleWrong.putString("cardID", card.cardID);
                    bundleWrong.putString("cardType", "1");
                    bundleWrong.putString("time", card.getDateLine());
                    intent.putExtras(bundleWrong);
                    startActivity(intent);
                }
                // 识别错误
                else if (card.isupload.equals("1") && card.issuccess.equals("2")) {
                    intent = new Intent(this, CheckImageActivity.class);
                    Bundle bundleWrong = new Bundle();
                    bundleWrong.putString("imageID", card.getImageID());
                    bundleWrong.putString("time", card.getDateLine());
                    bundleWrong.putString("path", card.imageSmallPath);
                    bundleWrong.putString("errormsg", card.remark);
                    bundleWrong.putString("cardID", card.cardID);
                    bundleWrong.putString("cardType", "1");
                    intent.putExtras(bundleWrong);
                    startActivity(intent);
                }
                else if (card.isupload.equals("1") && card.issuccess.equals("1")) {
                    int count = 0;
                    // A task counts as pending when its upload state is "0" or "4", when it is "1"
                    // with recognize state "0", or when its recognize state is "3" whatever its
                    // upload state; one pending task is enough to block a new shot.
                    List<CardImageTask> items = CardDao2.getImageTasks(getApplicationContext(), card.userID);
                    for (CardImageTask item : items) {
                        if (item != null && (item.getUploadState().equals("0") || item.getUploadState().equals("4") || (item.getUploadState().equals("1") && item.getRecognizeState().equals("0")) || item.getRecognizeState().equals("3"))) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        String cardingTip = getString(R.string.mycardiscarding);
                        String promptStr = getString(R.string.prompt);
                        DeviceUtils.showPrompt(this, cardingTip, promptStr, R.string.i_know);
                    } else {
                        String state = Environment.getExternalStorageState();
                        // The camera flow needs external storage mounted; otherwise only a toast
                        // is shown.
                        if (!state.equals(Environment.MEDIA_MOUNTED)) {
                            ToastUtils.makeText(this, getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
                        } else {
                            //拍照之间的说明
                            String take = AppPreferences.getString( "take", "10");
                            if (take.equals("0")) {
                                Intent intent1 = new Intent(appContext, TakeLeadActivity.class);
                                startActivityForResult(intent1, 2);
                                AppPreferences.putString( "take", "1");
                                AppPreferences.commit();
                                break;
                            } else {
                                CommonUtils.showDialog(this, new AlertDialogBuilder(this).setMessage(R.string.take_my_cardpic_prmopt)
                                        .setPositiveButton(R.string.i_know, new TakePhotoPromptListener(this))
                                        .create());
                            }
                        }
                    }
                }
                Analytics.onEvent("5008", appContext);
                break;
            }
            case R.id.see_who_in:
                intent = new Intent(this, ContactAddFromContactActivity.class);
                // The action string tells ContactAddFromContactActivity that it was opened from
                // this page's see-who-is-in entry.
                intent.setAction("action_from_me_see_who_in");
                startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.swap_card_with_near_people:
                intent = new Intent(this, NearbyActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.share_my_card: {
            	// The two dialogs list different items, so each uses a listener whose indexes
            	// match its own array; the last item, cancel, only closes the dialog.
            	if(WeChatHelper.getInstance().isWeChatInstalled()){
            		String[] items = new String[]{getString(R.string.share_by_wechat), getString(R.string.share_by_sms),
                            getString(R.string.share_by_email), getString(R.string.cancel)};
            		new AlertDialogBuilder(this).setTitle(R.string.share_card)
            			.setItems(items, new ShareWeChatListener(this))
            			.show();
            	} else {
            		String[] items = new String[]{getString(R.string.share_by_sms), getString(R.string.share_by_email), getString(R.string.cancel)};
            		new AlertDialogBuilder(this).setTitle(R.string.share_card)
            			.setItems(items, new ShareSmsEmailListener(this))
            			.show();
            	}
                break;
            }
            case R.id.scanme: {
                // A popup that is already showing is left alone; one that has been dismissed is
                // thrown away and rebuilt.
                if (qrPopup == null)
                    showQrPopup();
                else if (!qrPopup.isShowing()) {
                    qrPopup = null;
                    showQrPopup();
                }
                break;
            }
            default:
                break;
        }
    }

    private void showQrPopup() {
        try {
            // The popup fills the screen and takes focus; its QR bitmap is decoded from the file
            // that refreshCard made sure exists. Any exception while building it is swallowed, so
            // the popup is simply not shown.
            if (qrPopup == null || !qrPopup.isShowing()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View qrView = inflater.inflate(R.layout.qr, null);
                ((ImageView) qrView.findViewById(R.id.qr_large)).setImageBitmap(BitmapFactory.decodeFile(QrCodeHelper.getQrPath(card.cardID)));
                qrPopup = new PopupWindow(qrView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                qrView.setOnClickListener(popupClickListener);
                // A background drawable is set together with outside touchability so touches
                // outside the content can close the popup.
                qrPopup.setBackgroundDrawable(new ColorDrawable(0));
                qrPopup.setOutsideTouchable(true);
                qrPopup.setAnimationStyle(R.style.PopupAnimation);
                qrPopup.update();
                qrPopup.setTouchable(true);
                qrPopup.setFocusable(true);
                // The exchange layout only supplies the window to attach to; the popup is centered
                // on screen.
                qrPopup.showAtLocation(messageExchangeLayout, Gravity.CENTER, 0, 0);
            }
        }
        catch (Exception ex) {
        }
    }

    // 微信分享名片
    void shareByWeChat() {
        // WeChatHelper builds and sends the share from the current card.
        WeChatHelper.getInstance().shareCard(card);
    }

    // 短信分享名片
    void shareBySms() {
        try {
            // "smsto:" with no number lets the user choose recipients; request 16 makes
            // onActivityResult hide the keyboard afterwards, and a failure to start the composer
            // shows a toast.
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", ShareTextBuilder.build(this, card, 1011));
            startActivityForResult(intent, 16);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showTextRes(this, R.string.noSmSFunc, Toast.LENGTH_SHORT);
        }
    }

    // 邮件分享名片
    void shareByEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type makes the chooser offer e-mail apps; a failure here is only
            // printed.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_from_pellezo));
            intent.putExtra(Intent.EXTRA_TEXT, ShareTextBuilder.build(this, card, 1100));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取名片排名并保存
    void loadRank() {
        // Runs on RefreshThread and blocks on the network call; errors are logged or swallowed and
        // leave the previous values in place.
        try {
            HashMap params = new HashMap();
            params.put("userId", card.getUserID());
            ApiRequest request = new ApiRequest("http://mobile.cards.example/rank/userrank",
                    params, "POST", "JSON");
            String error = request.execute();
            if (error != null) {
                Logger.debug("error=" + error);
            } else if ("0".equals(request.getStatus())) {
                ownerCount = request.getOwnerCount();
                nextCount = request.getNextCount();
                curPercent = request.getCurPercent();
                nextPercent = request.getNextPercent();
                // When the local database holds my card, a numeric owner count is raised by one:
                // "41" becomes "42"; a non-numeric value is kept as received.
                if (CardDao.hasMyCard(this, card.getUserID()) && !TextUtils.isEmpty(ownerCount)
                        && TextUtils.isDigitsOnly(ownerCount)) {
                    ownerCount = String.valueOf(Integer.parseInt(ownerCount) + 1);
                }
                Logger.verbose("lena is testing" + getClass().getSimpleName(),
                        ownerCount + " " + nextCount + " " + curPercent + " " + nextPercent);
                // Stored in the "range" preferences so the values outlive this page.
                prefsEditor.putString("ownerCount", ownerCount);
                prefsEditor.putString("nextCount", nextCount);
                prefsEditor.putString("curPercent", curPercent);
                prefsEditor.putString("nextPercent", nextPercent);
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取名片各项数量并保存
    void loadCardCounts() {
        // Runs on RefreshThread right after loadRank; the fields it sets are drawn when UiHandler2
        // receives message 1.
        try {
            HashMap params = new HashMap();
            params.put("userId", card.getUserID());
            // The user's own id is sent both as the user and as the target of the count query.
            params.put("targetId", card.getUserID());
            ApiRequest request = new ApiRequest("http://mobile.cards.example/fcardscount",
                    params, "POST", "JSON");
            String error = request.execute();
            if (error != null) {
                Logger.debug("error=" + error);
            } else {
                String status = request.getStatus();
                Logger.debug("status=" + status);
                if ("0".equals(status)) {
                    cardCount = request.getCardCount();
                    contactCount = request.getContactCount();
                    storeCount = request.getBeSavedCount();
                    boolean hasMyCard = CardDao.hasMyCard(this, card.getUserID());
                    // With my card stored locally, a numeric server card count is replaced by the
                    // local count, and a numeric contact count is raised by one: "12" becomes
                    // "13".
                    if (hasMyCard && !TextUtils.isEmpty(cardCount) && TextUtils.isDigitsOnly(cardCount)) {
                        cardCount = String.valueOf(CardDao.getCardCount(appContext, userId));
                    }
                    if (hasMyCard && !TextUtils.isEmpty(contactCount) && TextUtils.isDigitsOnly(contactCount)) {
                        contactCount = String.valueOf(Integer.parseInt(contactCount) + 1);
                    }
                    Logger.debug("cardCount=" + cardCount);
                    Logger.debug("contactCount=" + contactCount);
                    Logger.debug("beSaveCount=" + storeCount);
                    String[] counts = {cardCount, contactCount, storeCount};
                    // Counts are saved to the database only when all three are non-empty.
                    if (!TextUtils.isEmpty(counts[0]) && !TextUtils.isEmpty(counts[1]) && !TextUtils.isEmpty(counts[2])) {
                        CardDao.saveCounts(appContext, card.getCardID(), card.getUserID(), counts);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPictureResult(int bizCode, Object result) {
        // A null result is ignored for every code.
        if (result == null) {
            return;
        }
        switch (bizCode) {
            case 513: {
                // Asks a crop activity for a 320x320 square JPEG written to cropFile rather than
                // returned in the intent; its answer comes back to onActivityResult as request
                // 769.
                if (result instanceof Uri) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType((Uri) result, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 320);
                    intent.putExtra("outputY", 320);
                    intent.putExtra("scaleUpIfNeeded", true);// 去黑边
                    intent.putExtra("scale", true);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                    startActivityForResult(intent, 769);
                }
                break;
            }
            case 1101: {
            	Logger.debug("PHOTO_PICKED_WITH_DATA");
                // Code 1101 receives the final bitmap from either the crop result or startCrop,
                // and saves it under a timestamp name.
                Bitmap photo = (Bitmap) result;
                String name = CommonUtils.getTimestamp() + ".jpg";
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File dir = new File(Constants.PHOTO_DIR);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File f = new File(dir, name);

                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(f);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);// 把数据写入文件
                        // The file photoFile pointed to before this save is deleted, so only the
                        // newest photo file is kept through this field.
                        if (photoFile != null) {
                            Logger.debug( "delete old file bDelete=" + photoFile.delete());
                        }
                        photoFile = f;
                        Logger.debug( "new File name=" + photoFile.getAbsolutePath());

                        String imgPath = photoFile.getAbsolutePath();

                        photoFile = new File(imgPath);

                        // The card gets the new local path, its remote path is set to "-1", and
                        // doPhotochange runs before the database update; the two events then tell
                        // listeners that my card and its photo changed.
                        card.photoLocalPath = photoFile.getAbsolutePath();
                        card.setPhotoRemotePath("-1");
                        card.doPhotochange();
                        CardDao.updateCard(this , card);
                        EventBus.getDefault().post(new CardEvent(CardEvent.MY_CARD_CHANGED));
                        EventBus.getDefault().post(new CardEvent(CardEvent.PHOTO_CHANGED));
                        // MessageService is started only when the network is available.
                        if (CommonUtils.isNetworkAvailable(this)) {
                            Intent serviceintent = new Intent(this, MessageService.class);
                            startService(serviceintent);
                        }
                        // Returning inside try still runs the finally block, which closes the
                        // stream.
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, getString(R.string.updatephotofailed2));
                    } finally {
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(this, getString(R.string.nosdcard));
                }
                return;
            }
            case 1102: {
            	Logger.debug("PHOTO_TAKE_PHOTO");
                // Code 1102 receives the camera's file, which goes to ImagePreview before any
                // cropping.
                photoFile = (File) result;
                if (photoFile == null) {
                    return;
                }
                try {
                	Logger.debug("mFile=" + photoFile.getAbsolutePath());
                	if (photoFile != null){
                		Intent intent = new Intent(this, ImagePreview.class);
                		intent.putExtra("imageUri", photoFile.getAbsolutePath());
                		// The preview answers on request 1105 with a "filepath" extra.
                		startActivityForResult(intent, 1105);
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            }
        }
    }

    // 拍照
    void takePhoto(Context context) {
        // When no image file can be created the camera is not started; its result comes back to
        // onPictureResult as code 1102.
        photoFile = createImageFile(context);
        if (photoFile != null) {
            startCamera(photoFile, 1102, 1000, 2, 512, 512);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event first closes the QR popup and is then handled as usual.
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch that reaches the activity first closes the QR popup and is then handled as
        // usual.
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Null data or a null "newsign" leaves everything unchanged; otherwise both the
                // card held by JwApplication and the database row get the new signature.
                if (data != null) {
                    signature = data.getStringExtra("newsign");
                    if (signature != null) {
                        JwApplication.getMyCard().signature = signature;
                        CardDao.updateSignature(appContext, card.getCardID(), card.getUserID(), signature);
                    }
                }
                break;
            case 16:
				Logger.info("lena is testing ");
            	// After the SMS composer returns, the soft keyboard is hidden if it is active.
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(photoView.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
				}
                break;
            case 2:
                // Only an OK result from the lead screen goes on to MyCardImageActivity on request
                // 1009.
                if(resultCode == Activity.RESULT_OK){
                    Intent takePhotoInt = new Intent(this,MyCardImageActivity.class);
                    startActivityForResult(takePhotoInt, 1009);
                }
                break;
            case 513:
            	if (resultCode == RESULT_OK) {
                    // Only the first selected image is cropped; its id becomes a content URI under
                    // external images, and the crop settings match those in the 513 branch of
                    // onPictureResult.
                    Bundle data1 = data.getBundleExtra("data");
                    ArrayList<LocalImageItem> images = data1.getParcelableArrayList("images");
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(Uri.parse("content://media/external/images/media/" + images.get(0).id), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 320);
                    intent.putExtra("outputY", 320);
                    intent.putExtra("scaleUpIfNeeded", true);// 去黑边
                    intent.putExtra("scale", true);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                    startActivityForResult(intent, 769);
            	}
                break;

            case 769:
                if (resultCode == RESULT_OK) {
                    // Passing the decoded crop to onPictureResult(1101) sends gallery crops down
                    // the same save path as other photos; a file that cannot be decoded is logged
                    // and ignored.
                    Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                    if (bitmap == null) {
                        Logger.error("Picture", "data null");
                        break;
                    }
                    onPictureResult(1101, bitmap);
                }
                break;
            case 1105:
            	// A missing intent or a missing "filepath" ends handling here without cropping.
            	if(data== null){
            		Logger.debug("Common.PREVIEW_IMAGE data null");
            		return;
            	}
            	String filePath = data.getStringExtra("filepath");
            	if(filePath==null){
            		Logger.debug("Common.PREVIEW_IMAGE filePath null");
            		return;
            	}
            	photoFile = new File(filePath);
	            // The previewed file is cropped and the result comes back to onPictureResult as
	            // code 1101.
	            startCrop(Uri.fromFile(photoFile), 1101, 1002);
            	break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press also closes the popup here, in addition to dispatchKeyEvent.
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Reloads my card when the upload/recognition service reports on one of its images. */
    static final class DetailLoader extends ActivityPresenter<AppListener> {
        private final MyContactDetailActivity host;

        DetailLoader(Activity activity, MyContactDetailActivity host) {
            // Listens for MessageService.ACTION_RECOGNIZE; the base presenter turns each matching
            // intent into a message via toMessage.
            super(activity, MessageService.ACTION_RECOGNIZE);
            this.host = host;
        }

        @Override
        protected AppListener toMessage(Intent intent) {
            return new AppListener(intent);
        }

        @Override
        protected void onMessage(AppListener message) {
            // Each message reloads the whole card view, not only the photo.
            host.refreshCard();
        }
    }

    /** Message 1: the rank and counts were loaded; they are shown. */
    static final class UiHandler2 extends Handler {
        private final MyContactDetailActivity activity;

        UiHandler2(MyContactDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A finishing activity is skipped; otherwise dataLoaded becomes true so onResume stops
            // starting new threads.
            if (msg.what == 1 && !activity.isFinishing()) {
                activity.dataLoaded = true;
                activity.updateCountViews();
            }
        }
    }

    /** Loads my rank and my card counts from the server, off the main thread. */
    static final class RefreshThread extends Thread {
        private final MyContactDetailActivity activity;

        RefreshThread(MyContactDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Rank is loaded before the counts, and message 1 is sent even when both loads fail,
            // since each method catches its own exceptions.
            activity.loadRank();
            activity.loadCardCounts();
            activity.handler.sendEmptyMessage(1);
        }
    }

    /** Shows the title bar once the page is scrolled past the header, hides it back at the top. */
    static final class ScrollTouchListener implements View.OnTouchListener {
        private final MyContactDetailActivity activity;
        private final ScrollView scrollView;

        ScrollTouchListener(MyContactDetailActivity activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The threshold is the title bar's height: with a 120-pixel bar, a scroll of 200 shows
            // the floating bar and a scroll of 120 or less hides it.
            int limit = activity.titleBarLayout.getHeight();
            int y = scrollView.getScrollY();
            if (y > limit && !activity.titleBarShown) {
                activity.showTitleBar(true);
            } else if (y <= limit && activity.titleBarShown) {
                activity.showTitleBar(false);
            }
            // Returning false lets the ScrollView still handle the touch and scroll.
            return false;
        }
    }

    /** My photo from the gallery (0) or the camera (1). */
    static final class PhotoChoiceListener implements DialogInterface.OnClickListener {
        private final MyContactDetailActivity activity;

        PhotoChoiceListener(MyContactDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed before the gallery or camera is opened; indexes follow the item
            // order built in onClick.
            dialog.dismiss();
            if (which == 0) {
                activity.pickFromGallery(null, 1101, 1001, 2);
            } else if (which == 1) {
                activity.takePhoto(activity);
            }
        }
    }

    /** WeChat, SMS, e-mail or cancel. */
    static final class ShareWeChatListener implements DialogInterface.OnClickListener {
        private final MyContactDetailActivity activity;

        ShareWeChatListener(MyContactDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Indexes follow the four-item array with WeChat first; index 3, cancel, only closes
            // the dialog.
            if (which == 0) {
                activity.shareByWeChat();
            } else if (which == 1) {
                activity.shareBySms();
            } else if (which == 2) {
                activity.shareByEmail();
            }
        }
    }

    /** SMS, e-mail or cancel (no WeChat installed). */
    static final class ShareSmsEmailListener implements DialogInterface.OnClickListener {
        private final MyContactDetailActivity activity;

        ShareSmsEmailListener(MyContactDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Indexes follow the three-item array without WeChat; index 2, cancel, only closes the
            // dialog.
            if (which == 0) {
                activity.shareBySms();
            } else if (which == 1) {
                activity.shareByEmail();
            }
        }
    }

    /** After the shooting hint: the camera for my paper card (answer on request 1009). */
    static final class TakePhotoPromptListener extends MyCardDialogs.TakeCardPicListener {
        TakePhotoPromptListener(MyContactDetailActivity activity) {
            super(activity);
        }
    }

    /** Agreeing to tell my contacts about the edited card: the service's sync asks the server to tell them. */
    static final class AgreeNotifyListener extends MyCardDialogs.UpdateAgreeListener {
        AgreeNotifyListener(MyContactDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * The activity argument is not passed on; CloseDialogListener is built through its no-argument
     * constructor.
     */
    static final class CancelNotifyListener extends CloseDialogListener {
        CancelNotifyListener(MyContactDetailActivity activity) {
        }
    }
}
