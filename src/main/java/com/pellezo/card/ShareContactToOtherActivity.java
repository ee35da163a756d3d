/*
 * Loads the card identified by the current user id and the "cardid" extra, then builds the share
 * text from it on every button press. SMS and e-mail open the platform's compose screens with the
 * text filled in. WeChat goes through WeChatHelper.
 */
package com.pellezo.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.tool.CardTextUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.wechat.WeChatHelper;

/** Sends a stored card (extras "cardid", "cardname") to friends by SMS, e-mail or WeChat. */
public class ShareContactToOtherActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled in place by CardDao.queryCard from the user id and card id set on it.
	 */
	private CardInfo card = new CardInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_contact_to_other);
		card.setUserID(AppPreferences.getString("userID", "0"));
		card.setCardID(getIntent().getStringExtra("cardid"));
		CardDao.queryCard(this, card);
		((TextView) findViewById(R.id.tv_share_title)).setText(
				getString(R.string.share_contact_title, getIntent().getStringExtra("cardname")));
		findViewById(R.id.btn_share_sms).setOnClickListener(this);
		findViewById(R.id.btn_share_email).setOnClickListener(this);
		findViewById(R.id.btn_share_wechat).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, including the back button, where it goes unused.
		String text = CardTextUtils.buildShareText(this, card, 1001);
		switch (v.getId()) {
			case R.id.btn_share_sms:
				// "smsto:" has no number, so the user picks the recipient in the messaging app.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", text);
				startActivity(sms);
				break;
			case R.id.btn_share_email:
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				// The subject is the "cardname" extra and may be null if the caller did not pass
				// it.
				mail.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("cardname"));
				mail.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(mail);
				break;
			case R.id.btn_share_wechat:
				// shareCard is tried only when WeChat is installed. A false return from shareCard
				// also shows the not-installed toast.
				if (!WeChatHelper.getInstance().isWeChatInstalled() || !WeChatHelper.getInstance().shareCard(card)) {
					ToastUtils.show(this, getString(R.string.wechat_not_installed));
				}
				break;
			// Any other click closes the screen; in this layout that is only btn_back.
			default:
				finish();
				break;
		}
	}
}
