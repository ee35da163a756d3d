package com.pellezo.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.widget.WebImageView;

import java.lang.ref.WeakReference;

/**
 * One list holds two kinds of rows: positions below messageCount are messages, the rest are
 * recommendCards. messageCount, not messages.size(), sets the split.
 */
class MessageDetailActivity$RecommendAdapter extends BaseAdapter implements android.view.View.OnClickListener {

	final MessageDetailActivity activity;
	WeakReference<LayoutInflater> inflaterRef;

	public MessageDetailActivity$RecommendAdapter(MessageDetailActivity messagedetailactivity, Context context) {
		super();
		activity = messagedetailactivity;
		inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
	}

	public int getCount() {
		int j;
		// All three branches equal messageCount plus the number of cards; e.g. 3 messages and 2
		// cards give 5.
		if (activity.messageCount == 0 && activity.recommendCards.size() == 0) {
			j = 0;
		} else if (activity.messageCount == 0) {
			j = activity.recommendCards.size();
		} else {
			j = activity.messageCount + activity.recommendCards.size();
		}
		return j;
	}

	public Object getItem(int i) {
		Object obj;
		if (i < activity.messageCount && activity.messageCount != 0) {
			obj = activity.messages.get(i);
		} else if (activity.recommendCards.size() != 0) {
			// With no message list, the card index is the position itself. Otherwise the message
			// rows are subtracted.
			if (activity.messages == null) {
				obj = activity.recommendCards.get(i);
			} else {
				obj = activity.recommendCards.get(i - activity.messageCount);
			}
		} else {
			obj = null;
		}

		return obj;
	}

	/**
	 * View type comes from each entity's getMessage_type. getView draws 1 as a message row and 2
	 * as a recommendation row.
	 */
	public int getItemViewType(int i) {
		int k;
		if (i < activity.messageCount && activity.messageCount != 0) {
			k = ((Contact) activity.messages.get(i)).getMessage_type();
		} else if (activity.recommendCards.size() != 0 && activity.messageCount != 0) {
			k = ((RecommendCard) activity.recommendCards.get(i - activity.messageCount)).getMessage_type();
		} else if (activity.recommendCards.size() != 0) {
			k = ((RecommendCard) activity.recommendCards.get(i)).getMessage_type();
		} else {
			k = super.getItemViewType(i);
		}
		return k;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		View view = convertView;
		if (getItemViewType(position) == 1) {
			MessageViewHolder holder;
			final Contact contact = (Contact) activity.messages.get(position);
			// A recycled view may come from the other row kind, so the holder class is checked
			// before reuse.
			if (view != null && !(view.getTag() instanceof RecommendViewHolder)) {
				holder = (MessageViewHolder) view.getTag();
			} else {
				holder = new MessageViewHolder(activity);
				view = inflaterRef.get().inflate(R.layout.message_user_recommend, null);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
				holder.itemLayout.setOnClickListener(this);
				holder.messageEntity = (RelativeLayout) view.findViewById(R.id.message_entity);
				holder.avatar = (WebImageView) view.findViewById(R.id.avatar);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.name.getPaint().setFakeBoldText(true);
				holder.titleAndCompany = (TextView) view.findViewById(R.id.title_and_company);
				holder.titleAndPosition = (TextView) view.findViewById(R.id.title_and_position);
				holder.messageTime = (TextView) view.findViewById(R.id.message_time);
				holder.messageContent = (TextView) view.findViewById(R.id.message_content);
				holder.addButton = (Button) view.findViewById(R.id.btn_add_to_contact);
				holder.addButton.setOnClickListener(this);
				holder.status = (TextView) view.findViewById(R.id.status);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
				holder.entityLayout = (RelativeLayout) view.findViewById(R.id.message_entity);
				holder.loadMoreButton = (ImageButton) view.findViewById(R.id.msg_user_recommend_load_more_iv);
				view.setTag(holder);
			}
			// Message rows never show the load-more button.
			holder.loadMoreButton.setVisibility(View.GONE);
			String s = contact.photo;
			// Entries with sourceId "-1" have no sender, so a fixed icon replaces the photo.
			if ("-1".equals(contact.sourceId)) {
				holder.avatar.setImageResource(R.drawable.addgroup_item_icon);
			} else if (!TextUtils.isEmpty(s)) {
				holder.avatar.loadImage(s, ImageOptions.avatarOptions);
			} else {
				holder.avatar.setImageResource(R.drawable.d_touxiang);
			}
			holder.name.setText(contact.name);
			// time must parse as a long; anything else throws.
			holder.messageTime.setText(MessageActivity.formatTime(activity.activityContext, Long.parseLong(contact.time)));
			// Title and company show their first "@@@" segment. When only one is present, it goes
			// in titleAndCompany.
			if (!TextUtils.isEmpty(contact.title) && !TextUtils.isEmpty(contact.company)) {
				String positions[] = contact.title.split("@@@");
				String companies[] = contact.company.split("@@@");
				holder.titleAndPosition.setText(positions[0]);
				holder.titleAndCompany.setText(companies[0]);
			} else if (TextUtils.isEmpty(contact.title) && TextUtils.isEmpty(contact.company)) {
				holder.titleAndCompany.setText("");
			} else if (!TextUtils.isEmpty(contact.title)) {
				String positions[] = contact.title.split("@@@");
				holder.titleAndCompany.setText(positions[0]);
			} else {
				String companies[] = contact.company.split("@@@");
				holder.titleAndCompany.setText(companies[0]);
			}
			Drawable drawable;
			if (Contact.TYPE_IN_CONTACTS.equals(contact.type)) {
				drawable = activity.getResources().getDrawable(R.drawable.zainidetongxunlu);
				holder.messageContent.setText(R.string.ta_in_coll);
			} else if (Contact.TYPE_HAS_YOUR_CARD.equals(contact.type)) {
				drawable = activity.getResources().getDrawable(R.drawable.younimingpian);
				holder.messageContent.setText(R.string.ta_has_your_business);
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.younidelianxifangshi);
				holder.messageContent.setText(R.string.ta_has_your_contact);
			}
			// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
			// size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.messageContent.setCompoundDrawables(drawable, null, null, null);
			// Action buttons appear only for new-people lists. Invite entries are keyed by cardId
			// (3, 4, 5), others by sourceId (0, 1, 2, 5); 5 shows only the spinner.
			if (activity.messageType == 100) {
				holder.messageContent.setVisibility(View.VISIBLE);
				if ("-1".equals(contact.sourceId)) {
					if (activity.statusMap != null && activity.statusMap.get(contact.cardId) != null) {
						switch (((Integer) activity.statusMap.get(contact.cardId)).intValue()) {
						case 3:
							holder.addButton.setEnabled(true);
							holder.addButton.setVisibility(View.VISIBLE);
							holder.status.setVisibility(View.GONE);
							holder.addButton.setText(R.string.inviteentry);
							holder.progressBar.setVisibility(View.GONE);
							break;

						case 4:
							holder.addButton.setEnabled(false);
							holder.addButton.setVisibility(View.VISIBLE);
							holder.status.setVisibility(View.GONE);
							holder.addButton.setText(R.string.status_invite_sended);
							holder.progressBar.setVisibility(View.GONE);
							break;

						case 5:
							holder.addButton.setVisibility(View.GONE);
							holder.status.setVisibility(View.GONE);
							holder.progressBar.setVisibility(View.VISIBLE);
							break;

						default:
							holder.addButton.setEnabled(true);
							holder.addButton.setVisibility(View.VISIBLE);
							holder.status.setVisibility(View.GONE);
							holder.addButton.setText(R.string.inviteentry);
							holder.progressBar.setVisibility(View.GONE);
							break;
						}
					}
				} else if (activity.statusMap != null && activity.statusMap.get(contact.sourceId) != null) {
					switch (((Integer) activity.statusMap.get(contact.sourceId)).intValue()) {
					case 0:
						holder.addButton.setVisibility(View.VISIBLE);
						holder.status.setVisibility(View.GONE);
						holder.addButton.setEnabled(false);
						holder.addButton.setText(R.string.status_contacted);
						holder.progressBar.setVisibility(View.GONE);
						break;

					case 1:
						holder.addButton.setEnabled(true);
						holder.addButton.setVisibility(View.VISIBLE);
						holder.status.setVisibility(View.GONE);
						holder.addButton.setText(R.string.card_exchange);
						holder.progressBar.setVisibility(View.GONE);
						break;

					case 2:
						holder.addButton.setVisibility(View.VISIBLE);
						holder.addButton.setEnabled(false);
						holder.status.setVisibility(View.GONE);
						holder.addButton.setText(R.string.sended);
						holder.progressBar.setVisibility(View.GONE);
						break;

					case 5:
						holder.addButton.setVisibility(View.GONE);
						holder.status.setVisibility(View.GONE);
						holder.progressBar.setVisibility(View.VISIBLE);
						break;

					default:
						holder.addButton.setEnabled(true);
						holder.addButton.setVisibility(View.VISIBLE);
						holder.status.setVisibility(View.GONE);
						holder.addButton.setText(R.string.card_exchange);
						holder.progressBar.setVisibility(View.GONE);
						break;
					}
				}
			} else if (activity.messageType == 101) {
				holder.messageContent.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind so recycled rows use this row's position and
			// contact.
			holder.addButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					handleAddClick(MessageDetailActivity$RecommendAdapter.this, position, contact);
				}
			});
			holder.messageEntity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view1) {
					// Marks the entry read in memory only.
					if ("0".equals(((Contact) activity.messages.get(position)).isRead))
						((Contact) activity.messages.get(position)).isRead = "1";
					if (activity.messageType == 100) {
						MessageDetailActivity.openRecommendDetail(activity, contact);
					} else if (activity.messageType == 101) {
						MessageDetailActivity.openMessageDetailOf(activity, contact);
					}
				}
			});
			holder.messageEntity.setOnLongClickListener(new ItemLongClickListener(this, position));
		} else if (getItemViewType(position) == 2) {
			RecommendViewHolder holder;
			RecommendCard recommendcard = (RecommendCard) getItem(position);
			if (view != null && !(view.getTag() instanceof MessageViewHolder)) {
				holder = (RecommendViewHolder) view.getTag();
			} else {
				// Recommendation rows inflate through the application context rather than
				// inflaterRef.
				view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_recommend, null);
				holder = new RecommendViewHolder(activity);
				MessageDetailActivity.initViewHolder(view, holder);
				view.setTag(holder);
			}
			activity.bindRecommendItem(holder, recommendcard, position);
		} else {
			view = null;
		}
		return view;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Checks run in order: position within messages, login mode "5" to registration, complete own
	 * card, then network. After that the entry is marked 5 (in progress) under cardId or sourceId,
	 * before the exchange or invite call refreshes the list.
	 */
	static void handleAddClick(MessageDetailActivity$RecommendAdapter adapter, int position, Contact contact) {
		MessageDetailActivity act = adapter.activity;
		if (position >= 0 && position < act.messages.size()) {
			if (AppPreferences.getString("loginMode", "0").equals("5")) {
				RegisterActivity.start(act, 3);
			} else if (!CommonUtils.isCardComplete()) {
				DeviceUtils.promptCompleteCard(act);
			} else if (!CommonUtils.isNetworkAvailable(act.getApplicationContext())) {
				ToastUtils.showWithIcon(act.getApplicationContext(), act.getString(R.string.network_isslow),
						R.drawable.toast_fail, 0);
			} else if (act.messages.get(position) != null) {
				if ("-1".equals(contact.sourceId)) {
					act.statusMap.remove(contact.cardId);
					act.statusMap.put(contact.cardId, 5);
				} else {
					act.statusMap.remove(contact.sourceId);
					act.statusMap.put(contact.sourceId, 5);
				}
				if (!"-1".equals(((Contact) act.messages.get(position)).sourceId)) {
					MessageDetailActivity.exchangeCard(act, (Contact) act.messages.get(position));
				} else {
					MessageDetailActivity.inviteCard(act, (Contact) act.messages.get(position));
				}
			}
		}
	}
}
