/*
 * Shows a recommended card and sends an exchange request for it. start opens the screen for a
 * result, passing the card and a source tag. onCreate fills the fields, turning each "@@@"
 * separator into a line break. showSent keeps the button disabled once the card's reqStatus is
 * "1". A click checks the network and disables the button while the request runs. The callback
 * then either records the sent state and sets the result, or re-enables the button.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.ToastUtils;

/**
 * The card of someone whose card I don't hold yet (a recommended card): its fields and an
 * exchange button. The result carries "reqstatus" "1" once an exchange request was sent.
 */
public class ChangeCardDetailActivity extends BaseActivity implements View.OnClickListener {

	private CardInfo card;
	private String source;
	private Button exchangeButton;

	/**
	 * The source string is passed on to the exchange request unchanged.
	 */
	public static void start(Activity activity, CardInfo card, int requestCode, String source) {
		Intent intent = new Intent(activity, ChangeCardDetailActivity.class);
		intent.putExtra("card", card);
		intent.putExtra("source", source);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_card_detail);
		card = (CardInfo) getIntent().getSerializableExtra("card");
		source = getIntent().getStringExtra("source");
		// Without a card there is nothing to show, so the screen closes before any view is filled.
		if (card == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.name)).setText(card.name);
		((TextView) findViewById(R.id.company)).setText(card.company.replace("@@@", "\n"));
		((TextView) findViewById(R.id.title)).setText(card.position.replace("@@@", "\n"));
		((TextView) findViewById(R.id.mobile)).setText(card.mobile.replace("@@@", "\n"));
		((TextView) findViewById(R.id.email)).setText(card.email.replace("@@@", "\n"));
		exchangeButton = (Button) findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// A card that was already asked for opens with the button disabled and showing the sent
		// text.
		showSent("1".equals(card.reqStatus));
	}

	private void showSent(boolean sent) {
		exchangeButton.setEnabled(!sent);
		exchangeButton.setText(sent ? R.string.sended : R.string.card_exchange);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, getString(R.string.network_isslow));
			return;
		}
		// Disabling the button before the call stops a second tap from sending a duplicate request
		// while the first is in flight.
		exchangeButton.setEnabled(false);
		CardService.requestExchange(this, AppPreferences.getString("userID", "0"), card.targetId, card.cardID, true, true,
				source, "", null, new HttpRequestCallBack(this, false, false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						// The in-memory card is marked too, so the screen stays in the sent state.
						// The result lets the caller update its own copy.
						card.reqStatus = "1";
						showSent(true);
						ToastUtils.show(ChangeCardDetailActivity.this, getString(R.string.toast_request_sent));
						setResult(RESULT_OK, new Intent().putExtra("reqstatus", "1"));
					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						ToastUtils.show(ChangeCardDetailActivity.this, resultData.getMessage());
						showSent(false);
					}

					@Override
					public void onServerError(Exception error) {
						ToastUtils.show(ChangeCardDetailActivity.this, getString(R.string.network_isslow));
						showSent(false);
					}

					@Override
					public void onIoError(Exception error) {
						// I/O errors take the same path as server errors: a slow-network toast and
						// the button enabled again.
						onServerError(error);
					}
				});
	}
}
