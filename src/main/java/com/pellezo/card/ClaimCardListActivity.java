/*
 * Lists the claim candidates with a check box each, all checked at first, and claims the checked
 * ones in one request. selectedMap, keyed by card id, holds the selection: a row tap flips one
 * entry, and the select-all row or box goes through SelectAllHandler to set every entry. Both
 * paths update allSelected and the select-all box and refresh the adapter. Finish joins the
 * checked target ids into targetIds and runs SubmitClaimTask, which posts them and on success
 * saves each checked card as the user's card and opens the contact detail screen. With nothing
 * checked, finish just closes.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ClaimCardListActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout selectAllLayout;
	private Button finishButton;
	private ListView listView;
	CheckBox selectAllCheckBox;
	ArrayList<CardInfo> cards;
	ClaimCardListAdapter adapter;
	Handler handler;
	/**
	 * Cards sharing an id share one entry, so they are checked and unchecked together.
	 */
	HashMap<String, Boolean> selectedMap;
	/**
	 * True only while every entry in selectedMap is true; decides whether a select-all tap clears
	 * or sets.
	 */
	Boolean allSelected = false;
	/**
	 * Filled by the finish button; a failed submit empties it so the next tap rebuilds it rather
	 * than appending again.
	 */
	StringBuffer targetIds = new StringBuffer();
	/**
	 * Static, shown by SubmitClaimTask and set back to null once the task ends.
	 */
	static ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimcardlist);
		selectAllLayout = (RelativeLayout) findViewById(R.id.chooseall_rl);
		selectAllCheckBox = (CheckBox) findViewById(R.id.chooseall_checkbox);
		finishButton = (Button) findViewById(R.id.finish);
		listView = (ListView) findViewById(R.id.choose_conlistview);

		selectAllLayout.setOnClickListener(this);
		selectAllCheckBox.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The shared static list, which a successful submit clears.
		cards = ClaimCardActivity.claimCards;
		// With one card the select-all row adds nothing, so it is hidden.
		if (cards.size() == 1)
			selectAllLayout.setVisibility(View.GONE);

		selectedMap = new HashMap<String, Boolean>();
		allSelected = true;
		selectAllCheckBox.setChecked(allSelected);
		// Every candidate starts checked, so each card id has an entry before the first tap.
		for (int i = 0; i < cards.size(); i++) {
			selectedMap.put(cards.get(i).getCardID(), true);
		}

		adapter = new ClaimCardListAdapter(ClaimCardListActivity.this, ClaimCardListActivity.this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new ClaimItemClickListener(ClaimCardListActivity.this));
		handler = new SelectAllHandler(ClaimCardListActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			if (selectedMap.containsValue(true)) {
				for (int i = 0; i < cards.size(); i++) {
					if (selectedMap.get(cards.get(i).getCardID())) {
						// The first id goes in bare and each later one after a comma; e.g. checked
						// targets t1 and t3 give "t1,t3".
						if (!TextUtils.isEmpty(targetIds))
							targetIds.append("," + cards.get(i).getTargetId());
						else
							targetIds.append(cards.get(i).getTargetId());
					}
				}
				new SubmitClaimTask(ClaimCardListActivity.this).execute();
			} else {
				// Nothing checked means nothing to claim, so the screen closes without a request.
				finish();
			}
			break;
		case R.id.chooseall_rl:
			if (allSelected) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
			break;

		// The box toggles itself on tap, but the handler then sets it from the new selection, so
		// box and rows stay in step.
		case R.id.chooseall_checkbox:
			if (allSelected) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
			break;

		default:
			break;
		}
	}

	/** The candidate cards, each with its check box. */
	static final class ClaimCardListAdapter extends BaseAdapter {
		private final ClaimCardListActivity activity;
		private final LayoutInflater inflater;

		ClaimCardListAdapter(Context context, ClaimCardListActivity activity) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return activity.cards.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and each call sets the name, company and check state so a reused
			// row shows nothing stale.
			View v = convertView != null ? convertView : inflater.inflate(R.layout.claimcardlist_item, parent, false);
			CardInfo card = activity.cards.get(position);
			((TextView) v.findViewById(R.id.claim_item_name)).setText(card.lastName + card.firstName);
			((TextView) v.findViewById(R.id.claim_item_company)).setText(card.company.split("@@@")[0]);
			// Only the first "@@@" piece of the company is shown, e.g. "A@@@B" shows "A"; a card
			// missing from the map shows unchecked.
			Boolean selected = activity.selectedMap.get(card.getCardID());
			((CheckBox) v.findViewById(R.id.claim_item_checkbox)).setChecked(selected != null && selected);
			return v;
		}
	}

	/** A tap on a row flips its selection; select-all follows whether every row is selected. */
	static final class ClaimItemClickListener implements AdapterView.OnItemClickListener {
		private final ClaimCardListActivity activity;

		ClaimItemClickListener(ClaimCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String cardId = activity.cards.get(position).getCardID();
			Boolean selected = activity.selectedMap.get(cardId);
			// A missing entry counts as unchecked, so the first tap checks it.
			activity.selectedMap.put(cardId, !(selected != null && selected));
			// E.g. three rows with one unchecked make this false; checking it again brings it back
			// to true.
			activity.allSelected = !activity.selectedMap.containsValue(false);
			activity.selectAllCheckBox.setChecked(activity.allSelected);
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** 1: everything was selected, so everything is deselected; 0: everything is selected. */
	static final class SelectAllHandler extends Handler {
		private final ClaimCardListActivity activity;

		SelectAllHandler(ClaimCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 checks every card, any other value unchecks every card.
			boolean select = msg.what == 0;
			for (CardInfo card : activity.cards) {
				activity.selectedMap.put(card.getCardID(), select);
			}
			activity.allSelected = select;
			activity.selectAllCheckBox.setChecked(select);
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** Claims the selected cards (targetIds) on the server, then opens my card screen. */
	static final class SubmitClaimTask extends AsyncTask<Void, Void, Boolean> {
		private final ClaimCardListActivity activity;

		SubmitClaimTask(ClaimCardListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loaddataing), true, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("userId", AppPreferences.getString("userID", "0"));
			p.put("targetIds", activity.targetIds.toString());
			NetworkCenter request = new NetworkCenter(SysConstants.SERVER + "/card/claim", p, "POST", "JSON");
			// Same success test as the single claim: no error, HTTP 200 and response status "0".
			return request.getError() == null && request.getStatusCode() == 200
					&& "0".equals(request.getResponseStatus());
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			if (!ok) {
				// Emptied so a retry does not send the ids twice.
				activity.targetIds.setLength(0);
				ToastUtils.showNetworkError(activity);
				return;
			}
			String userId = AppPreferences.getString("userID", "0");
			for (CardInfo card : activity.cards) {
				// Boolean.TRUE.equals treats a missing entry as unchecked; each checked card is
				// saved and passed to setMyCard in list order.
				if (Boolean.TRUE.equals(activity.selectedMap.get(card.getCardID()))) {
					card.userID = userId;
					CardDao.saveMyCard(activity, card);
					JwApplication.setMyCard(card);
				}
			}
			// Clears the shared candidates before the next screen opens.
			ClaimCardActivity.claimCards.clear();
			activity.startActivity(new Intent(activity, MyContactDetailActivityNew.class));
			activity.finish();
		}
	}
}
