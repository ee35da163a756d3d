/*
 * Shows the signed-in user's own card as a QR code. doBackground loads the card and publishes its
 * name and photo. It then publishes a cached QR image if one is on disk, and finally a freshly
 * generated one; progress renders each step on screen. If there is no usable card, handlerMessage
 * shows a toast and closes the page. While the page is open, mHandler brightens the screen in
 * growing steps, and a SCAN_QR_CODE socket message makes the phone vibrate and looks up the
 * scanned card through mCameraController.
 */
package com.pellezo.card.activity.own;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.home.BaseFirstActivity;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.tool.GenerateQRcode;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.File;

public class MyQRCodeActivity	extends BaseFirstActivity {
	
	private ImageView mQRCodeView;
    
	private YNImageView mHeadView ;
	
	private TextView mNameTextView ;
	
	@Override
	public boolean isSocket(){
		// Returning true opts this page into socket messages, which are handled in
		// onSocketMessage.
		return true;
	}
	
	private CameraController mCameraController;
	
    @Override
    protected boolean isDoBackgroundRun() {
      // Returning true enables the doBackground step below for this page.
      return true;
    }
    
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_my_qr_code, R.string.jw_my_qr_code);
	}
	
	@Override
	protected void initTopBarView() {
	    super.initTopBarView();
	    mBarView.setBackgroundColor(0xffffffff);
	} 
	
	@Override
	protected void initData() {
		super.initData();
		// Created in initData so it is ready before onSocketMessage calls getCardInfoByCardId on
		// it.
		mCameraController = new CameraController(this);
	}
	
	
	@Override
	protected void initView() {
	  super.initView();
	  mHeadView = (YNImageView) findViewById(R.id.head);
      mNameTextView = (TextView) findViewById(R.id.name);
      mQRCodeView = (ImageView) findViewById(R.id.qrcode);
      // Starts the brightness ramp once the views are found; each tick reposts itself through
      // mHandler until the level passes 255.
      addBrightness();
	}
	
	@Override
	protected Object doBackground(Object... params) {
		  Card card = Cards.returnMyCard(this, UserSharePreferences.getId());
		  // A card without a card id counts as no card, so null is returned and handlerMessage
		  // closes the page.
		  if(card == null || StringUtil.isEmpty(card.getCardID())) {
			  card = null;
		  }else {
			  // The card goes out first, so the name and round photo appear before any QR work is
			  // done.
			  publishProgress(card);
			  String file = GenerateQRcode.getQRImagePath(card.cardID);
			  if(!StringUtil.isEmpty(file)) {
				 if(new File(file).exists()) {
					 // A QR image already on disk is shown at once, before the slower regeneration
					 // below.
					 publishProgress(file);
				 }
			  }
			  // The QR code is rebuilt even when a cached file was found; the second publish
			  // replaces the cached bitmap with the new one.
			  file = makeQR(card);
			  publishProgress(file);
		  }
		  return card;
	};
	
	@Override
	protected void progress(Object... params) {
	   super.progress(params);
	   // doBackground publishes two kinds of value: String paths of QR images and the Card itself,
	   // which fills the header.
	   if(params[0] instanceof String){
		   String file = (String)params[0];
		   Bitmap bitmap = BitmapFactory.decodeFile(file);
		   mQRCodeView.setImageBitmap(bitmap);
		   // The progress dialog is closed as soon as the first QR image is set, whether it came
		   // from cache or was just generated.
		   closeProgressDialog();
	   }else if(params[0] instanceof Card){
		   Card card = (Card)params[0];
		   mNameTextView.setText(card.getAllName());
		   // The photo is requested as a 60dp square in pixels, and isSetRounded asks for it drawn
		   // round.
		   int w =  SystemUtil.dipTOpx(60);
		   NetworkPhotoTask task = NetworkPhotoTask.build(card.getPhotoRemotePath(), w, w);
		   task.isSetRounded = true;
		   mHeadView.setImageParams(task);
	   }
	   
	}
	
	@Override
	protected void handlerMessage(Object obj) {
	  super.handlerMessage(obj);
	  Card card = (Card)obj;
	  // A null card is what doBackground returns when the user has no own card with an id.
	  if(card == null){
		  ToastUtil.showNormalMessage("暂无个人信息");
		  finish();
	  }
	}
	
	@Override
	protected void onSocketMessage(SocketModel message) {
	    super.onSocketMessage(message);
	    if (message != null && "SCAN_QR_CODE".equals(message.getAction())) {
	      //震动
	    	SystemUtil.startVibrator(100);
	      // The message body is JSON whose cardId field names the card that was scanned.
	      JSON json = new JSON(message.getBody());
	      String userId = UserSharePreferences.getId();
	      String cardId = json.getString("cardId");
	      //查询对应的cardId的卡片
	      mCameraController.getCardInfoByCardId(cardId, userId);
	      // Both analytics events are sent after the lookup has started.
	      MobclickAgent.onEvent(this, UmengKey.QRCODEIDENTIFICATION_SAVE);
		  BaiduStatServiceUtil.onEvent(this,BaiduKey.QRCODEIDENTIFICATION_SAVE);
	    } 
	  }
	
	private String makeQR(Card card){
	  	GenerateQRcode generateQRcode = new GenerateQRcode(card);
	  	return generateQRcode.generateQRCodeImage();
	}
	
	/**
	 * This step grows by 30 after every tick and is never reset. For example, from brightness 100
	 * the levels are 130, then 190 (step 60), then 280 (step 90), which is clamped to 255 and ends
	 * the ramp.
	 */
	int brightnessStep = 30 ;
	
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //二维码页面进入时，自动将屏幕亮度调整达到最亮
                    int brightness = SystemUtil.getScreenBrightness(MyQRCodeActivity.this) + brightnessStep;
                    // The level is capped at 255, so the last step sets full brightness exactly.
                    SystemUtil.setBrightness(MyQRCodeActivity.this, brightness > 255 ? 255 : brightness);
                    brightnessStep = brightnessStep + 30 ;
                    // The ramp stops on the tick whose sum passes 255; otherwise it runs again
                    // after 100 ms.
                    if(brightness > 255){
                        mHandler.removeMessages(0);
                    }else{
                        mHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;
            }
        }
    };

	private void addBrightness(){
        mHandler.sendEmptyMessage(0);
	}
	
	public static void open(Context context){
	    // With no network the page is not opened; a toast explains why.
	    if(!SystemUtil.isNetworkAvailable()){
            ToastUtil.showNormalMessage("因网络原因无法显示页面,请检查网络是否正常");
        }else{
          context.startActivity(new Intent(context, MyQRCodeActivity.class));
        }
  }
}
