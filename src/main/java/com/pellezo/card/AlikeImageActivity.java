/*
 * Shows one image full screen, loaded from the "path" string extra of the starting intent and
 * centre-cropped; touching down anywhere closes it.
 */
package com.pellezo.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.pellezo.card.widget.WebImageView;

public class AlikeImageActivity extends BaseActivity {
	private String imagePath;		//图片路径
	private WebImageView imageView;
	private Bitmap bitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.alikeimage);
		imageView = (WebImageView)findViewById(R.id.alikeImageView);
		Bundle bundle = new Bundle();
		// The intent must carry extras, since the bundle is read without a check.
		bundle = getIntent().getExtras();
		
		imagePath = bundle.getString("path");
		imageView.load(imagePath, ImageOptions.DEFAULT);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction()) { 
		case MotionEvent.ACTION_MOVE: 
			break; 
		case MotionEvent.ACTION_DOWN:
			finish();
			break;
		case MotionEvent.ACTION_UP:
			break;
		} 
		// Every touch is consumed, so only the down event has an effect.
		return true; 
	}
}
