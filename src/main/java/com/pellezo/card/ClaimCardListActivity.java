package com.pellezo.card;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pellezo.card.entity.CardInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists ClaimCardActivity.claimCards for multi-selection. Finish submits the target IDs of the
 * selected cards as one comma-separated string.
 */
public class ClaimCardListActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout selectAllLayout;
	private Button finishButton;
	private ListView listView;
	CheckBox selectAllCheckBox;
	ArrayList<CardInfo> cards;
	ClaimCardListAdapter adapter;
	Handler handler;
	HashMap<String, Boolean> selectedMap;
	Boolean allSelected = false;
	StringBuffer targetIds = new StringBuffer();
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

		cards = ClaimCardActivity.claimCards;
		// With a single card the select-all row is hidden.
		if (cards.size() == 1)
			selectAllLayout.setVisibility(View.GONE);

		// Every card starts selected. The map is keyed by card ID, so duplicate IDs share one
		// entry.
		selectedMap = new HashMap<String, Boolean>();
		allSelected = true;
		selectAllCheckBox.setChecked(allSelected);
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
			if (selectedMap.size() > 0) {
				for (int i = 0; i < cards.size(); i++) {
					if (selectedMap.get(cards.get(i).getCardID())) {
						// Builds "t1,t2,t3": a comma goes before every entry except the first.
						if (!TextUtils.isEmpty(targetIds))
							targetIds.append("," + cards.get(i).getTargetId());
						else
							targetIds.append(cards.get(i).getTargetId());
					}
				}
				new SubmitClaimTask(ClaimCardListActivity.this).execute();
			} else {
				finish();
			}
			break;
		case R.id.chooseall_rl:
			// Sends message 1 when all are selected and 0 otherwise. The row and the checkbox
			// behave the same way.
			if (allSelected) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
			break;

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

}
