/*
 * Lists the signed-in user's cards that match a fixed filter, and from each row either sends an
 * exchange request to a card's registered owner or invites an unregistered owner by mobile number.
 * A main cursor adapter shows the whole list, and a second adapter fed by a search query is
 * swapped in while the search bar is active. Action-button taps go through MyAdapter.onClick to
 * CardService, whose callbacks store the new request status and clear a per-card in-flight marker.
 * The activity's addedCardIds and requestedCardIds collections are shared by both adapters and
 * decide each row's state in bindView. Tapping a row opens a contact detail screen, whose result
 * can also mark a request as sent.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardConstants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.StringUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.util.TextJoiner;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactAddFromCardListActivity extends BaseCompletedInfoActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Backs mainAdapter: it is requeried in onResume and closed in onDestroy.
	 */
	private Cursor contactCursor;

	/**
	 * Card of the last tapped row; onActivityResult writes the returned request status into this
	 * object, so it must still be the row that was opened.
	 */
	protected CardInfo currentCard;
	JwSearchBar searchBar;

	List<String> cardIds;
	/**
	 * Card ids whose exchange or invitation is still in flight: bindView shows a progress bar for
	 * them, and AddContactCallback.onFinally removes them. Each MyAdapter constructor assigns a
	 * new empty list here.
	 */
	List<String> addedCardIds;
	String userId;
	MyAdapter searchAdapter;

	MyAdapter mainAdapter;

	TextView emptyView;
	LinearLayout completeInfoView;
	TextView infoText;

	/**
	 * Card with no mobile number, held between showDialog(1001) and FillMobileListener, which
	 * opens that card's detail.
	 */
	String pendingCardId;

	/**
	 * Ids of cards whose exchange request succeeded in this session, through InviteCallback or the
	 * detail screen's result; bindView shows them as sent whatever their stored status.
	 */
	HashSet<String> requestedCardIds = new HashSet<String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.contact_add_from_mylist);

		userId = AppPreferences.getString("userID", "0");

		// The tip banner is added as a list header, so it scrolls with the rows.
		LinearLayout tip = (LinearLayout) getLayoutInflater().inflate(R.layout.complete_info_tip, null);
		completeInfoView = (LinearLayout) tip.findViewById(R.id.complete_info_view);
		infoText = (TextView) completeInfoView.findViewById(R.id.text_info);
		findViewById(R.id.btn_back).setOnClickListener(this);
		completeInfoView.findViewById(R.id.btn_complete_info).setOnClickListener(this);

		emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setText(R.string.no_cardlist_contact);
		getListView().setEmptyView(emptyView);
		getListView().addHeaderView(tip);
		getListView().setOnItemClickListener(this);
		// Rows matching this filter make up the list, and the search query repeats the same
		// conditions. In the sort, targetid='-1' evaluates to 0 or 1 in SQLite, so cards with a
		// registered owner come first, then rows are ordered by reqstatus and then by dateline.
		String whereClause = "userid='" + userId + "' and issuccess='1'  and cardtype<>'1' and store='false' and cardtype='0' and sync!='4'";
		contactCursor = getContentResolver().query(JwProvider.CONTENT_URI, null, whereClause, null, "targetid='-1', reqstatus, dateline");
		// autoRequery is off; the list is refreshed by onResume and by refreshCursor.
		mainAdapter = new MyAdapter(this, this, contactCursor, false);
		getListView().setAdapter(mainAdapter);

		// The search adapter gets its cursor from each search key: the cards of this list whose search
		// text holds the key.
		searchAdapter = new MyAdapter(this, this, null, false);
		searchBar = (JwSearchBar) findViewById(R.id.search_bar);
		searchBar.setSearchListener(new SearchListener());
		cardIds = new ArrayList<String>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With an incomplete profile, the banner names the missing field and
		// setInfoCompleted(false) disables every row's action button.
		if (!CommonUtils.isInfoCompleted()) {
			String missingField = DeviceUtils.getIncompleteInfo(this);
			infoText.setText(getString(R.string.text_uncomplete_info_contact, missingField));
			completeInfoView.setVisibility(View.VISIBLE);
			mainAdapter.setInfoCompleted(false);

		} else {
			completeInfoView.setVisibility(View.GONE);
			mainAdapter.setInfoCompleted(true);
		}

		// Requery picks up status changes made while this screen was paused, for example in the
		// detail screen.
		contactCursor.requery();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contactCursor != null) {
			contactCursor.close();
		}
		// changeCursor(null) closes the last search cursor, which no other code closes.
		searchAdapter.changeCursor(null);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Raised by MyAdapter.onClick when a card without a registered owner also lacks a mobile
		// number.
		case 1001:
			// asks the user to fill in the missing mobile number
			dialog = new AlertDialogBuilder(this).setTitle(R.string.prompt).setMessage(R.string.msg_no_mobile)
					.setPositiveButton(R.string.btn_fill_mobile, new FillMobileListener(this)).setNegativeButton(R.string.cancel, null).create();
			break;


		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete_info:
			completeUserInfo();
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count of 0 makes a held key finish the screen only once; the
		// slide-out animation matches the back button's.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			return true;
		}

		// Other keys are reported as unhandled without calling super.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is the cursor positioned on the tapped row, and it is read into a
		// CardInfo at once.
		currentCard = CardDao.fromCursor((Cursor) parent.getAdapter().getItem(position));
		// Only cards with a registered owner (targetId other than "-1") open the detail screen;
		// tapping an invite-only row does nothing.
		if (currentCard != null && "false".equals(currentCard.getStore()) && !currentCard.targetId.equals("-1")) {
			Intent i = new Intent(getApplicationContext(), ContactDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("userId", userId);
			b.putString("targetId", currentCard.getTargetid());
			b.putString("name", currentCard.name);
			b.putString("cmp", currentCard.company);
			b.putString("pos", currentCard.position);
			b.putString("picpath", currentCard.photoRemotePath);
			b.putInt("type", MessageActivity.typeEditInfo);
			b.putString("reqStatus", currentCard.reqStatus);
			b.putBoolean("transValue", true);
			i.putExtras(b);
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(i, 0);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Only a result that carries an Intent is handled.
		if (it != null) {
			String reqstatus = it.getStringExtra("reqstatus");
			if (requestCode == 0 && resultCode == RESULT_OK) {
				// "1" is the status bindView shows as request sent. It is stored, and the id is
				// remembered so the row updates at once.
				if (!TextUtils.isEmpty(reqstatus) && reqstatus.equals("1")) {
					currentCard.setReqStatus(reqstatus);

					CardDao.update(getApplicationContext(), currentCard);

					requestedCardIds.add(currentCard.getCardid());
					// Rebinds without a requery; requestedCardIds supplies the new state.
					mainAdapter.notifyDataSetChanged();
				}
			}
			super.onActivityResult(requestCode, resultCode, it);
		}
	}

	class SearchListener implements JwSearchBar.OnSearchListener {
		@Override
		public void onSearchKeyChanged(String key) {
			// The key is bound as a LIKE parameter wrapped in %, so the key "li" matches any row
			// whose content contains "li". changeCursor closes the previous search cursor.
			searchAdapter.changeCursor(getContentResolver().query(JwProvider.CARD_SEARCH_URI, null, "content LIKE ? and userid=? and issuccess='1' and store='false' and cardtype='0' and sync!='4'",
					new String[]{"%" + key + "%", userId}, "targetid='-1', reqstatus, dateline"));
		}

		@Override
		public void onSearchStateChanged(boolean searching) {
			// Both branches set the item listener again after swapping the adapter, so row taps
			// keep working in either mode.
			if (searching) {
				getListView().setAdapter(searchAdapter);
				getListView().setEmptyView(findViewById(R.id.view_empty));
				getListView().setOnItemClickListener(ContactAddFromCardListActivity.this);
			} else {
				getListView().setAdapter(mainAdapter);
				getListView().setEmptyView(emptyView);
				getListView().setOnItemClickListener(ContactAddFromCardListActivity.this);
			}
		}
	}

	class MyAdapter extends CursorAdapter implements OnClickListener {
		LayoutInflater inflater;
		/**
		 * Starts true; the activity's onResume sets the real value on mainAdapter.
		 */
		boolean infoCompleted = true;
		List<CardInfo> cards;
		String userId;
		final ContactAddFromCardListActivity activity;

		public MyAdapter(ContactAddFromCardListActivity context, Context ctx, Cursor c, boolean autoRequery) {
			// The autoRequery argument is not used; the superclass always receives false.
			super(ctx, c, false);
			this.activity = context;
			inflater = LayoutInflater.from(ctx);
			cards = new ArrayList<CardInfo>();
			activity.addedCardIds = new ArrayList<String>();
			userId = AppPreferences.getString("userID", "0");
		}

		public final void setInfoCompleted(boolean ok) {
			// Rebinds only when the value changes, so an onResume with the same state causes no
			// redraw.
			if (infoCompleted != ok) {
				infoCompleted = ok;
				notifyDataSetChanged();
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			CardViewHolder vh = (CardViewHolder) view.getTag();
			CardInfo info = CardDao.fromCursor(cursor);
			// The row's card rides on the button, so the shared onClick knows which row was
			// tapped.
			vh.actionButton.setTag(info);
			vh.distanceView.setVisibility(View.GONE);

			// The branch order matters. Cards in flight come first, then cards without a
			// registered owner (invite when reqStatus is "0", otherwise invite sent). Next come
			// cards requested this session, and after them the stored reqStatus: "0" offers an
			// exchange and "1" shows request sent.
			if (activity.addedCardIds.contains(info.getCardID())) {
				vh.statusView.setVisibility(View.INVISIBLE);
				vh.actionButton.setVisibility(View.INVISIBLE);
				vh.progressBar.setVisibility(View.VISIBLE);
			} else if (info.getTargetId().equals("-1")) {
				if (info.getReqStatus().equals("0")) {
					vh.statusView.setVisibility(View.INVISIBLE);
					vh.actionButton.setVisibility(View.VISIBLE);
					vh.actionButton.setText(R.string.inviteentry);
					vh.actionButton.setEnabled(infoCompleted);
					vh.progressBar.setVisibility(View.INVISIBLE);
				} else {
					vh.statusView.setVisibility(View.VISIBLE);
					vh.statusView.setText(R.string.status_invite_sended);
					vh.actionButton.setVisibility(View.INVISIBLE);
					vh.progressBar.setVisibility(View.INVISIBLE);
				}
			} else if (activity.requestedCardIds.contains(info.getCardid())) {

				// The session record overrides a stored reqStatus of "0", so the row shows request
				// sent even before a requery.
				vh.statusView.setVisibility(View.VISIBLE);
				vh.actionButton.setVisibility(View.INVISIBLE);
				vh.progressBar.setVisibility(View.INVISIBLE);
				vh.statusView.setText(R.string.status_request_sended);

			} else if (info.reqStatus.equals("0")) {
				vh.statusView.setVisibility(View.INVISIBLE);
				vh.actionButton.setVisibility(View.VISIBLE);
				vh.actionButton.setText(R.string.card_exchange);
				vh.actionButton.setEnabled(infoCompleted);
				vh.progressBar.setVisibility(View.GONE);
			} else if (info.reqStatus.equals("1")) {
				vh.statusView.setVisibility(View.VISIBLE);
				vh.actionButton.setVisibility(View.INVISIBLE);
				vh.progressBar.setVisibility(View.INVISIBLE);
				vh.statusView.setText(R.string.status_request_sended);
			}

			vh.nameView.setText(info.getName());
			vh.avatarView.loadImage(info.getPhotoRemotePath(), ImageOptions.AVATAR);
			// Position and company are joined with " | ", so "Manager" and "Acme" show as "Manager
			// | Acme".
			String text = TextJoiner.join(" | ", StringUtils.clean(info.getPosition()), StringUtils.clean(info.getCompany()));
			vh.companyView.setText(text);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			CardViewHolder vh = new CardViewHolder();
			View v = inflater.inflate(R.layout.item_lbs_contact, null);
			vh.statusView = (TextView) v.findViewById(R.id.status);

			vh.avatarView = (WebImageView) v.findViewById(R.id.avatar);
			vh.nameView = (TextView) v.findViewById(R.id.name);
			vh.companyView = (TextView) v.findViewById(R.id.company);
			vh.distanceView = (TextView) v.findViewById(R.id.distance);
			vh.actionButton = (Button) v.findViewById(R.id.btn_add_to_contact);

			vh.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

			// One adapter instance handles every row's button; the button's tag identifies the
			// card.
			vh.actionButton.setOnClickListener(this);
			v.setTag(vh);
			return v;
		}

		public final void refreshCursor() {
			// Requery first, so the rebinding rows read freshly stored statuses.
			getCursor().requery();
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_add_to_contact:
				// Checks run in a fixed order: incomplete profile, then network. Each failure
				// shows a toast and sends nothing.
				if (!infoCompleted) {
					ToastUtils.showMessage(inflater.getContext(), R.string.complete_info_first, 1000);
					break;
				}
				if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
					ToastUtils.showWithIcon(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, 0);
					break;
				}
				CardInfo info = (CardInfo) view.getTag();
				if (!"-1".equals(info.getTargetId())) {

					// The row is marked in flight and rebound before the request goes out.
					// InviteCallback records success, and onFinally clears the marker.
					activity.addedCardIds.add(info.getCardID());
					notifyDataSetChanged();
					CardService.exchangeCard(inflater.getContext(), userId, info.getTargetId(), "-1", true, true, CardConstants.EXCHANGE_SOURCE, "", null,
							new InviteCallback(this, inflater.getContext(), false, false, info));
					break;
				}

				// the card has no registered user yet: invite by its mobile number
				if (!TextUtils.isEmpty(info.mobile)) {
					// Unlike the exchange path, this one requeries through refreshCursor before
					// sending the invitation.
					activity.addedCardIds.add(info.getCardID());
					refreshCursor();
					CardService.sendInvite(inflater.getContext(), userId, info.getCardID(), new AddContactCallback(this, inflater.getContext(), false, false, info));

				} else {
					// There is no number to invite by, so the card is remembered and dialog 1001
					// offers to fill it in.
					activity.pendingCardId = info.getCardid();
					showDialog(1001);
				}

				break;
			}
		}
	}

	/** Row views of a card. */
	static class CardViewHolder {
		TextView statusView;
		WebImageView avatarView;
		TextView nameView;
		TextView companyView;
		TextView distanceView;
		Button actionButton;
		ProgressBar progressBar;
	}

	/** The card has no mobile to invite by: its detail screen opens to add one. */
	static class FillMobileListener implements DialogInterface.OnClickListener {
		private final ContactAddFromCardListActivity activity;

		FillMobileListener(ContactAddFromCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(activity, CardDetailActivity.class);
			// Uses the card id saved by MyAdapter.onClick just before showDialog(1001).
			intent.putExtra("cardId", activity.pendingCardId);
			intent.putExtra("userId", activity.userId);
			intent.putExtra("actType", "1");
			activity.startActivity(intent);
		}
	}

	/** Reply to an exchange request sent to a card's registered owner. */
	static class InviteCallback extends AddContactCallback {
		InviteCallback(MyAdapter adapter, Context context, boolean isCreateDialog, boolean isCancellable, CardInfo info) {
			super(adapter, context, isCreateDialog, isCancellable, info);
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			super.onSuccessReceive(resultData);
			// Runs after the superclass has stored reqStatus "1", so bindView's session check also
			// covers this card.
			adapter.activity.requestedCardIds.add(info.getCardid());
		}
	}

	/** Reply to an invitation sent to the unregistered owner of a card. */
	static class AddContactCallback extends ToastErrorCallBack {
		final MyAdapter adapter;
		final CardInfo info;

		AddContactCallback(MyAdapter adapter, Context context, boolean isCreateDialog, boolean isCancellable,
				CardInfo info) {
			super(context, isCreateDialog, isCancellable);
			this.adapter = adapter;
			this.info = info;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			// Stores "1", the status that bindView shows as sent.
			info.setReqStatus("1");
			CardDao.update(adapter.activity.getApplicationContext(), info);
		}

		@Override
		public void onFinally() {
			super.onFinally();
			// Drops the in-flight marker and requeries, so the row falls back to its stored
			// status.
			adapter.activity.addedCardIds.remove(info.getCardID());
			adapter.refreshCursor();
		}
	}
}
