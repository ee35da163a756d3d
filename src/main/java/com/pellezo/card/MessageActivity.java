package com.pellezo.card;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.dao.ContactTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The message tab: fetches the user's new messages from the server into the message table and
 * lists the three message categories (new people 100, card updates 101, exchange requests 102)
 * with their unread counts; a category opens MessageDetailActivity with the "msgdetail" extra.
 */
public class MessageActivity extends BaseTabSubActivity implements View.OnClickListener {

	/** The "type" extra of the contact detail screen. */
	public static final int typeEditInfo = 1;
	public static final int typeCardInfo = 2;
	public static final int typeCompany = 3;
	public static final int typeSecretary = 4;
	public static final int typeLast = 5;
	public static final int typeSingleImage = 6;

	private static MessageActivity sInstance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		findViewById(R.id.msg_new_people).setOnClickListener(this);
		findViewById(R.id.msg_card_update).setOnClickListener(this);
		findViewById(R.id.msg_exchange_request).setOnClickListener(this);
		findViewById(R.id.msg_phone_contacts).setOnClickListener(this);
		sInstance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		userId = AppPreferences.getString("userID", "0");
		showCategories();
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveMessages(getApplicationContext(), userId, MessageRequest.getMsgArray(userId, "0", false));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							showCategories();
						}
					}
				});
			}
		}, "messages").start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	/** Stores fetched messages; a message already stored is replaced. */
	static void saveMessages(Context context, String userId, List<JwMessage> messages) {
		for (JwMessage message : messages) {
			ContactTable.delete(context, "userid=? AND messageid=?", new String[] { userId, message.msg_id });
			ContentValues values = message.toValues(userId);
			context.getContentResolver().insert(JwProvider.MESSAGE_CONTENT_URI, values);
		}
	}

	private void showCategories() {
		showCategory(R.id.msg_new_people_last, R.id.msg_new_people_count, MessageDetailActivity.NEW_PEOPLE_TYPES);
		showCategory(R.id.msg_card_update_last, R.id.msg_card_update_count, new String[] { Contact.TYPE_CARD_UPDATE });
		showCategory(R.id.msg_exchange_request_last, R.id.msg_exchange_request_count,
				MessageDetailActivity.REQUEST_TYPES);
	}

	private void showCategory(int lastId, int countId, String[] types) {
		List<Contact> list = MessageDetailActivity.queryMessages(this, userId, types);
		int unread = unreadCount(list);
		Contact last = null;
		for (Contact c : list) {
			if (last == null || parseTime(c.time) > parseTime(last.time)) {
				last = c;
			}
		}
		((TextView) findViewById(lastId)).setText(last == null ? getString(R.string.no_message) : last.text);
		TextView count = (TextView) findViewById(countId);
		count.setText(String.valueOf(unread));
		count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	private static int unreadCount(List<Contact> list) {
		int n = 0;
		for (Contact c : list) {
			if ("0".equals(c.isRead)) {
				n++;
			}
		}
		return n;
	}

	private static long parseTime(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_new_people:
			openCategory(100, MessageDetailActivity.NEW_PEOPLE_TYPES);
			break;
		case R.id.msg_card_update:
			openCategory(101, new String[] { Contact.TYPE_CARD_UPDATE });
			break;
		case R.id.msg_exchange_request:
			openCategory(102, MessageDetailActivity.REQUEST_TYPES);
			break;
		case R.id.msg_phone_contacts:
			NewPeopleActivity.open(this);
			break;
		default:
			break;
		}
	}

	/** Opens a category with its unread count, and marks its messages read. */
	private void openCategory(int category, String[] types) {
		List<Contact> list = MessageDetailActivity.queryMessages(this, userId, types);
		Intent intent = new Intent(this, MessageDetailActivity.class);
		intent.putExtra("msgdetail", category);
		intent.putExtra("unReadcount", unreadCount(list));
		ContentValues values = new ContentValues();
		values.put("isread", "1");
		for (Contact c : list) {
			ContactTable.update(this, values, "userid=? AND messageid=?", new String[] { userId, c.msgId });
		}
		startActivityForResult(intent, category);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showCategories();
	}

	/** A message time for the lists: the time today, "昨天" yesterday, else the date. */
	public static String formatTime(Context context, long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else {
			now.add(Calendar.DAY_OF_YEAR, -1);
			if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
				return context.getString(R.string.yesterday);
			}
			pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** A message of a type this version cannot open. */
	public static void showUnsupportedType() {
		Context context = JwApplication.getAppContext();
		Toast.makeText(context, context.getString(R.string.unsupported_message_type), Toast.LENGTH_SHORT).show();
	}

	/** Deletes the user's stored messages from sourceId (of type only, when given). */
	public static void deleteMessage(Context context, String userId, String sourceId, String type) {
		if (type == null) {
			ContactTable.delete(context, "userid=? AND sourceid=?", new String[] { userId, sourceId });
		} else {
			ContactTable.delete(context, "userid=? AND sourceid=? AND type=?", new String[] { userId, sourceId, type });
		}
	}

	/** Shows the categories again on the live message tab (after a message was deleted). */
	public static void refreshLastMessage() {
		final MessageActivity activity = sInstance;
		if (activity != null) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						activity.showCategories();
					}
				}
			});
		}
	}
}
