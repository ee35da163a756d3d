/*
 * Shows the stored conversation between the signed-in user and one target, and sends new messages.
 * showMessages reads every stored row for the user/target pair in dateline order and rebuilds the
 * list. A send stores the message locally with direction "1", then hands a JSON body to the IM
 * controller. It then clears the input and re-reads the list, so the new line appears.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.dao.ChatMessageStore;
import com.pellezo.card.util.manager.SocketInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one person (extras "targetid", "name"; "0" is the customer service): the
 * messages stored for the pair, and a line to write a new one, which is stored as sent and goes to
 * the other user over the IM channel (the socket stores it there as received).
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String userId;
	private String targetId;
	private EditText input;

	public static void open(Activity activity, String targetId) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("targetid", targetId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// The user id falls back to "0" when none is stored. Together with targetId it selects the
		// conversation's rows.
		userId = AppPreferences.getString("userID", "0");
		targetId = getIntent().getStringExtra("targetid");
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.tv_chat_title)).setText(
				TextUtils.isEmpty(name) ? getString(R.string.customer_service) : name);
		input = (EditText) findViewById(R.id.et_chat_input);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((JwApplication) getApplication()).getSocket();
		showMessages();
	}

	private void showMessages() {
		List<String> lines = new ArrayList<String>();
		Cursor c = getContentResolver().query(JwProvider.CHAT_MESSAGE_CONTENT_URI, new String[]{"content", "direction"},
				"userid=? AND targetid=?", new String[]{userId, targetId}, "dateline");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					lines.add(("1".equals(c.getString(1)) ? getString(R.string.chat_me) : getString(R.string.chat_other))
							+ c.getString(0));
				}
			} finally {
				c.close();
			}
		}
		((ListView) findViewById(R.id.lv_chat)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_chat_send) {
			finish();
			return;
		}
		String text = input.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if (text.length() == 0) {
			return;
		}
		// One millisecond timestamp is both stored as the dateline and sent in the body, so the
		// local and sent copies carry the same time.
		String time = String.valueOf(System.currentTimeMillis());
		ChatMessageStore.insert(this, userId, targetId, text, "1", time);
		JsonObject body = new JsonObject();
		body.addProperty("text", text);
		body.addProperty("time", time);
		// The body is wrapped as a chat action from userId to targetId before it goes out.
		new TIMController().send(targetId,
				new SocketInfoManager().toJson(SocketController.ACTION_CHAT, userId, targetId, body.toString()));
		// Clearing the input and reloading from the store shows the message just saved rather than
		// a local echo.
		input.setText("");
		showMessages();
	}
}
