package com.pellezo.card;

import android.os.Bundle;
import android.view.View;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;

/**
 * Click handler for an exchange row. Login mode "5" goes to registration, and an incomplete own
 * card is prompted via currentInstance. Otherwise ExchangeActionTask runs with action "1".
 */
class MessageDetailActivity$MessageAdapter$1 implements android.view.View.OnClickListener {

	final MessageAdapter adapter;

	MessageDetailActivity$MessageAdapter$1(MessageAdapter adapter, int i, Contact contact){
		this.adapter = adapter;
		position = i;
		message = contact;
		
	}

	private final Contact message;
	private final int position;
	
	@Override
	public void onClick(View v){
		if (!AppPreferences.getString("loginMode", "0").equals("5")) {
			if (!CommonUtils.isCardComplete()) {
				DeviceUtils.promptCompleteCard(MessageDetailActivity.currentInstance);
			} else {
				Bundle data = new Bundle();
				data.putInt("position", position);
				data.putString("userid", adapter.activity.userId);
				data.putSerializable("message", message);
				data.putString("action", "1");
				new ExchangeActionTask(adapter.activity).execute(new Bundle[] { data });
			}
		} else {
			RegisterActivity.start(adapter.activity, 3);
		}
	}
}
