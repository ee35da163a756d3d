/*
 * Shows one card image full size, choosing its source from the card passed in, and closes on the
 * first touch.
 */
package com.pellezo.card;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.widget.WebImageView;

import java.io.File;

/**
 * The card's own image, full size: extra "INTENT_KEY_CARD" (the card), "showBack" for the back
 * side. A touch closes it.
 */
public class CardOriginalImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_original_image);
		WebImageView image = (WebImageView) findViewById(R.id.original_image);
		CardInfo card = (CardInfo) getIntent().getSerializableExtra("INTENT_KEY_CARD");
		boolean back = getIntent().getBooleanExtra("showBack", false);
		String url = null;
		// For the back side, backPicUrl is used. For the front, the local imagePath is preferred
		// as a file URI when that file exists, otherwise picUrl. No card, or an empty choice,
		// shows the default card drawable.
		if (card != null) {
			if (back) {
				url = card.backPicUrl;
			} else if (!TextUtils.isEmpty(card.imagePath) && new File(card.imagePath).exists()) {
				url = Uri.fromFile(new File(card.imagePath)).toString();
			} else {
				url = card.picUrl;
			}
		}
		if (TextUtils.isEmpty(url)) {
			image.setImageResource(R.drawable.d_card);
		} else {
			image.load(url, ImageOptions.DEFAULT);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closing on ACTION_DOWN and returning true consumes the whole gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		return true;
	}
}
