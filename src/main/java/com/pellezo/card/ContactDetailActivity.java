/*
 * Shows a person's name, company, title and photo from extras and lets the user request a card
 * exchange. reqStatus starts from the caller's extra and becomes "1" after a successful request.
 * showRequestState disables the button whenever it is "1". Leaving by the back button or the back
 * key goes through back(). That always returns RESULT_OK with the current status, the photo path
 * and the name.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.widget.WebImageView;

/**
 * A person whose card the user hasn't got (extras "targetId", "name", "cmp", "pos", "picpath",
 * "reqStatus": "0" none asked yet, "1" asked): asking for an exchange of cards. The caller gets
 * back RESULT_OK with "reqstatus", "pic" and "name".
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

	private String targetId;
	private String reqStatus;
	private Button exchangeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		targetId = getIntent().getStringExtra("targetId");
		reqStatus = getIntent().getStringExtra("reqStatus");
		((TextView) findViewById(R.id.tv_contact_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_contact_company)).setText(getIntent().getStringExtra("cmp"));
		((TextView) findViewById(R.id.tv_contact_title)).setText(getIntent().getStringExtra("pos"));
		WebImageView photo = (WebImageView) findViewById(R.id.iv_contact_photo);
		String picPath = getIntent().getStringExtra("picpath");
		// An empty photo path shows the default avatar instead of loading an image.
		if (TextUtils.isEmpty(picPath)) {
			photo.setImageResource(R.drawable.d_touxiang);
		} else {
			photo.loadImage(picPath, ImageOptions.AVATAR);
		}
		exchangeButton = (Button) findViewById(R.id.btn_contact_exchange);
		exchangeButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		showRequestState();
	}

	private void showRequestState() {
		boolean asked = "1".equals(reqStatus);
		exchangeButton.setEnabled(!asked);
		exchangeButton.setText(asked ? R.string.btn_chat_al : R.string.card_exchange);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_contact_exchange) {
			back();
			return;
		}
		// The request names the person by targetId and passes "-1" as the card id.
		CardService.requestExchange(this, AppPreferences.getString("userID", "0"), targetId, "-1", true, true,
				"contact_detail", "", null, new ToastErrorCallBack(this, false, false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						// The status changes only on success. The button was never disabled, so
						// after a failure it stays available for another try.
						reqStatus = "1";
						showRequestState();
						ToastUtils.show(ContactDetailActivity.this, getString(R.string.hasbeensent));
					}
				});
	}

	private void back() {
		Intent data = new Intent();
		data.putExtra("reqstatus", reqStatus);
		data.putExtra("pic", getIntent().getStringExtra("picpath"));
		data.putExtra("name", getIntent().getStringExtra("name"));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over so that a hardware back also returns the result. Otherwise
		// the caller would get no reqstatus.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
