/*
 * Lists the cards that CardDao2.getCardingCards returns for the current user, one row per card
 * with its picture and a status line. The cards list and the emptyLayout visibility are shared by
 * the adapter, the content observer and the click listener. CardObserver reloads both whenever
 * anything under JwProvider.IMAGE_CONTENT_URI changes, and a tap shows the same status text in a
 * dialog. The observer is registered in onCreate and unregistered in onDestroy before
 * super.onDestroy runs.
 */
package com.pellezo.card;

import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardEntity;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.widget.WebImageView;

import java.util.List;

public class CardingActivity extends BaseActivity {

	private Button backButton;
	/** 名片列表界面 */
	private ListView cardListView;
	/** 名片列表界面listview适配器 */
	CardListAdapter cardAdapter;
	/** 名片实体类 */
	CardEntity cardEntity;
	/**
	 * Read once in onCreate. The observer reloads for this same userID later on.
	 */
	String userId;
	LinearLayout emptyLayout;
	/**
	 * Replaced as a whole list on each reload. The adapter and the click listener always read the
	 * current list through the activity.
	 */
	List<CardInfo> cards;
	/** 内容观察者 */
	private ContentObserver contentObserver = new CardObserver(this,
			new Handler());

	/**
	 * The cards and emptyLayout must be set before CardListAdapter is built, because its
	 * constructor reads both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carding);
		userId = AppPreferences.getString("userID", "0");
		backButton = (Button) findViewById(R.id.carding_back);
		emptyLayout = (LinearLayout) findViewById(R.id.layoutnocard);
		cards = CardDao2.getCardingCards(this, userId);
		// With notifyForDescendants true, changes to any URI under IMAGE_CONTENT_URI also cause a
		// reload.
		getContentResolver().registerContentObserver(JwProvider.IMAGE_CONTENT_URI, true, contentObserver);
		cardAdapter = new CardListAdapter(CardingActivity.this,
				CardingActivity.this);

		cardListView = (ListView) findViewById(R.id.cardingLV);
		// Dividers are removed after the adapter is set, so rows touch directly.
		cardListView.setAdapter(cardAdapter);
		cardListView.setDivider(null);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Positions map straight to indexes in cards, the same list the adapter shows.
		cardListView.setOnItemClickListener(new ItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		
		// Unregistered before super.onDestroy, so no further reload runs during teardown. Setting
		// the field to null prevents a second unregister.
		if (this.contentObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					this.contentObserver);
			this.contentObserver = null;
		}

		super.onDestroy();

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
	}

	Bitmap bitmap;


	/** The status line of a card picture in upload or recognition. */
	final String statusText(CardInfo card) {
		// isupload "2" means the upload failed. Any other value than "1", null included, reads as
		// uploading, and "1" as recognising.
		if ("2".equals(card.isupload)) {
			return getString(R.string.carding_upload_failed);
		}
		if (!"1".equals(card.isupload)) {
			return getString(R.string.carding_uploading);
		}
		return getString(R.string.carding_recognizing);
	}

	/** Rows of the cards in upload or recognition: the picture and its status. */
	static final class CardListAdapter extends BaseAdapter {
		private final android.content.Context context;
		private final CardingActivity activity;

		CardListAdapter(android.content.Context context, CardingActivity activity) {
			this.context = context;
			this.activity = activity;
			// Empty state is set once here. After that, CardObserver keeps it up to date on each
			// reload.
			activity.emptyLayout.setVisibility(activity.cards.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			return activity.cards.size();
		}

		@Override
		public CardInfo getItem(int position) {
			return activity.cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, because the list rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every child below is reset on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.carding_item, parent, false);
			}
			CardInfo card = getItem(position);
			WebImageView image = (WebImageView) convertView.findViewById(R.id.carding_image);
			// The placeholder is set first so that a recycled row never keeps the picture of a
			// card shown earlier.
			image.setImageResource(R.drawable.d_card);
			if (card.imagePath != null && card.imagePath.length() > 0) {
				image.load(card.imagePath, null);
			}
			((TextView) convertView.findViewById(R.id.carding_status)).setText(activity.statusText(card));
			return convertView;
		}
	}

	/** Lists the cards again when the card pictures change. */
	static final class CardObserver extends ContentObserver {
		private final CardingActivity activity;

		CardObserver(CardingActivity activity, Handler handler) {
			super(handler);
			this.activity = activity;
		}

		@Override
		public void onChange(boolean selfChange) {
			// The observer is registered before the adapter exists in onCreate, so a change
			// arriving in between is ignored.
			if (activity.cardAdapter == null) {
				return;
			}
			// The observer's Handler is created with the activity, so this reload runs on the main
			// thread, where the list may be changed safely.
			activity.cards = CardDao2.getCardingCards(activity, activity.userId);
			activity.emptyLayout.setVisibility(activity.cards.isEmpty() ? View.VISIBLE : View.GONE);
			activity.cardAdapter.notifyDataSetChanged();
		}
	}

	/** A tap shows where the card stands: uploading, upload failed or being recognised. */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		private final CardingActivity activity;

		ItemClickListener(CardingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the current cards list, so after a reload the tapped position matches what is
			// shown.
			CardInfo card = activity.cards.get(position);
			new AlertDialogBuilder(activity).setTitle(R.string.prompt)
					.setMessage(activity.statusText(card))
					.setPositiveButton(R.string.i_know, null).show();
		}
	}

}
