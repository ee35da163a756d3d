package com.pellezo.card;

import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardEntity;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao2;

import java.util.List;

/**
 * Lists the cards CardDao2.getCardingCards returns for the stored user id, loaded once in
 * onCreate. "0" is used when no id is stored.
 */
public class CardingActivity extends BaseActivity {

	private Button backButton;
	/** 名片列表界面 */
	private ListView cardListView;
	/** 名片列表界面listview适配器 */
	CardListAdapter cardAdapter;
	/** 名片实体类 */
	CardEntity cardEntity;
	String userId;
	LinearLayout emptyLayout;
	List<CardInfo> cards;
	/** 内容观察者 */
	private ContentObserver contentObserver = new CardObserver(this,
			new Handler());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carding);
		userId = AppPreferences.getString("userID", "0");
		backButton = (Button) findViewById(R.id.carding_back);
		emptyLayout = (LinearLayout) findViewById(R.id.layoutnocard);
		cards = CardDao2.getCardingCards(this, userId);
		cardAdapter = new CardListAdapter(CardingActivity.this,
				CardingActivity.this);

		cardListView = (ListView) findViewById(R.id.cardingLV);
		cardListView.setAdapter(cardAdapter);
		cardListView.setDivider(null);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		cardListView.setOnItemClickListener(new ItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		
		// Unregistered before super.onDestroy and nulled, so a second call skips it.
		if (this.contentObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					this.contentObserver);
			this.contentObserver = null;
		}

		super.onDestroy();

		// Recycled only after super.onDestroy, then dropped so the recycled bitmap is not reused.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
	}

	Bitmap bitmap;

}
