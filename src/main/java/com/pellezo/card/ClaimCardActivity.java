/*
 * Shows the claim candidates one per page in a ViewPager and lets the user claim the shown card as
 * their own, step to the next card, or skip. The candidate list and names come from
 * MainActivity.claimCandidates and MainActivity.claimCardNames. onCreate sizes the image area and
 * posts message 2 to ClaimCardHandler, which fills the static imagePaths array, builds the pages
 * and sets up the dots. Selecting a page posts 3 to move the dots and the name, and a loaded image
 * posts 5 to close the loading dialog. The claim button runs ClaimUploadTask on the card at
 * currentPosition. Skip and the no-candidate case both open the contact detail screen and finish
 * this one.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.widget.WebImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClaimCardActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, OnClickListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener, ClaimPageListener {
	private Context appContext;
	private RelativeLayout imageTopLayout, imageLayout;
	ViewPager viewPager;
	LeadPagerAdapter leadAdapter;
	Handler handler;
	List<CardInfo> cards;
	CardInfo selectedCard;
	CardInfo previousCard;
	/**
	 * Replaced in onCreate by MainActivity.claimCardNames, so the three-slot array made here is
	 * only a starting value; showPage guards against it being null, shorter than the card list or
	 * holding a null entry.
	 */
	String[] cardNames = new String[3];
	/**
	 * Index of the page on screen, updated in onPageSelected and read by the claim task, the
	 * not-my-card button and the image click.
	 */
	int currentPosition = 0;
	/**
	 * Static so the static LeadPageFragment can read it by position; it has one slot per candidate
	 * and must be filled by message 2 before any page view is created.
	 */
	static String[] imagePaths;
	RelativeLayout pointLayout;
	ImageView pointImage1, pointImage2, pointImage3;
	TextView topTextView;
	/**
	 * Set once, when the class is loaded, to the list object MainActivity.claimCandidates refers
	 * to at that moment; ClaimCardListActivity reads its cards from here.
	 */
	public static ArrayList<CardInfo> claimCards = MainActivity.claimCandidates;
	String userId;
	private LayoutParams layoutParams;
	private DisplayMetrics displayMetrics;
	Button notMyCardButton, skipButton;
	private Button myCardButton;
	Boolean lastPageReached = false;

	/**
	 * Shown cancelable in onCreate and closed by message 5 or the zero-candidate path;
	 * ClaimUploadTask puts its own non-cancelable dialog in this field.
	 */
	ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimcard);
		displayMetrics = getResources().getDisplayMetrics();
		// The two trailing true arguments make the dialog indeterminate and cancelable, so back
		// can close it before any image has loaded.
		loadingDialog = ProgressDialog.show(ClaimCardActivity.this, "", getString(R.string.loaddataing), true, true);
		// "0" when no user id is stored; the id keys the skip preference and is sent with the
		// claim.
		userId = AppPreferences.getString("userID", "0");
		appContext = getApplicationContext();
		cards = new ArrayList<CardInfo>();
		imageTopLayout = (RelativeLayout) findViewById(R.id.claim_imagetoprl);
		imageLayout = (RelativeLayout) findViewById(R.id.claim_imageRL);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		topTextView = (TextView) findViewById(R.id.claim_imagetoptv);
		myCardButton = (Button) findViewById(R.id.mynewcard);
		notMyCardButton = (Button) findViewById(R.id.notmycard);
		skipButton = (Button) findViewById(R.id.claimskip);
		layoutParams = imageTopLayout.getLayoutParams();
		// Both image areas take 17/20 of the screen width, e.g. 720 * 17 / 20 = 612 pixels; the
		// image area also takes 2/5 of the height, e.g. 1280 * 2 / 5 = 512.
		layoutParams.width = displayMetrics.widthPixels * 17 / 20;
		imageTopLayout.setLayoutParams(layoutParams);
		layoutParams = imageLayout.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels * 17 / 20;
		layoutParams.height = displayMetrics.heightPixels * 2 / 5;
		imageLayout.setLayoutParams(layoutParams);
		pointLayout = (RelativeLayout) findViewById(R.id.claim_point_rl);
		pointImage1 = (ImageView) findViewById(R.id.point_image1);
		pointImage2 = (ImageView) findViewById(R.id.point_image2);
		pointImage3 = (ImageView) findViewById(R.id.point_image3);

		// Drops the list made above: from here cards is the same object as
		// MainActivity.claimCandidates, so clearing that list also empties cards.
		cards = MainActivity.claimCandidates;
		cardNames = MainActivity.claimCardNames;

		imagePaths = new String[cards.size()];
		// A single candidate gets the "this is my card" text, any larger count gets the other
		// string.
		if (cards.size() == 1)
			myCardButton.setText(getString(R.string.thismycard));
		else
			myCardButton.setText(getString(R.string.thismynewcard));

		handler = new ClaimCardHandler(this);
		// With no candidate there is nothing to page through, so the screen hands over to the
		// contact detail screen at once; otherwise message 2 builds the pages once the main thread
		// handles it after onCreate.
		if (cards.size() == 0) {
			loadingDialog.dismiss();
			startActivity(new Intent(ClaimCardActivity.this, MyContactDetailActivityNew.class));
			ClaimCardActivity.this.finish();
		} else
			handler.sendEmptyMessage(2);

		myCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new task bound to the card at currentPosition; the
				// non-cancelable dialog from onPreExecute covers the screen while it runs.
				new ClaimUploadTask(ClaimCardActivity.this).execute();
			}

		});

		notMyCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves one page past the current one; on the last page the ViewPager clamps the
				// index, so the page stays where it is.
				showNext(currentPosition);
			}

		});

		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping clears the shared candidate list, stores "2" under the key userId +
				// "registe" and commits it, then opens the contact detail screen.
				MainActivity.claimCandidates.clear();
				AppPreferences.putString(userId + "registe", "2");
				AppPreferences.commit();
				startActivity(new Intent(ClaimCardActivity.this, MyContactDetailActivityNew.class));
				ClaimCardActivity.this.finish();
			}

		});
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Posted before currentPosition changes, yet the handler only runs after this method
		// returns, so showPage sees the new position.
		handler.sendEmptyMessage(3);
		currentPosition = position;
		// E.g. with 3 cards, selecting position 2 sets the flag; it is not reset on this screen.
		if (currentPosition == cards.size() - 1)
			lastPageReached = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the card image reaches here, since each page sets this activity as its image's
		// click listener; the full view gets type "claim" and the current page's path.
		case R.id.cardimage:
			Intent intent = new Intent(getApplicationContext(), ChatImageActivity.class);
			intent.putExtra("type", "claim");
			intent.putExtra("path", imagePaths[currentPosition]);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Each finished load posts 5, but the handler dismisses only a dialog that is still
		// showing, so later loads change nothing.
		handler.sendEmptyMessage(5);

	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
	}

	@Override
	public final void showPrevious(int currentPostion) {
		// Called with the tapping page's own position, so the move is relative to that page; page
		// 0 hides its left arrow, and a -1 index would be clamped to 0.
		viewPager.setCurrentItem(currentPostion - 1, true);

	}

	@Override
	public final void showNext(int currentPosition) {
		viewPager.setCurrentItem(currentPosition + 1, true);
	}

	@Override
	public final void onBegin() {
	}

	/**
	 * One pager page holding a card image with left and right arrows that step the pager through
	 * the activity.
	 */
	public static class LeadPageFragment extends Fragment implements OnClickListener {

		private static final String POSITION = "POSITION";
		private static final String PAGECOUNT = "PAGECOUNT";

		/**
		 * Position and page count travel in the arguments bundle so they survive recreation; the
		 * activity reference does not, which is why onCreate rebuilds it when null.
		 */
		public static LeadPageFragment newInstance(int position, int pageCount, ClaimCardActivity activity) {
			LeadPageFragment f = new LeadPageFragment();

			Bundle args = new Bundle();
			args.putInt(POSITION, position);
			args.putInt(PAGECOUNT, pageCount);
			f.setArguments(args);
			f.activityRef = new WeakReference<ClaimCardActivity>(activity);
			return f;
		}

		int position;
		int pageCount;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();

			this.position = args.getInt(POSITION);
			this.pageCount = args.getInt(PAGECOUNT);
			// A fragment recreated by the system skips newInstance, so the reference is taken from
			// the hosting activity.
			if (activityRef == null) {
				activityRef = new WeakReference<ClaimCardActivity>((ClaimCardActivity) getActivity());
			}
		}

		WeakReference<ClaimCardActivity> activityRef;

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.claimcard_item, rootContainer, false);
			WebImageView cardImage = (WebImageView) v.findViewById(R.id.cardimage);
			ImageView left = (ImageView) v.findViewById(R.id.card_arrow_left);
			ImageView right = (ImageView) v.findViewById(R.id.card_arrow_right);

			left.setOnClickListener(this);
			right.setOnClickListener(this);
			// The activity serves as the image-load listener, so this page's load posts message 5,
			// and as the click listener that opens the full image.
			cardImage.loadImageWithListener(imagePaths[position], ImageOptions.cardOptions, activityRef.get());
			cardImage.setOnClickListener(activityRef.get());
			// First page hides the left arrow, a lone page hides both, the last page hides the
			// right; e.g. with pageCount 3, page 1 keeps both.
			if (position == 0) {
				left.setVisibility(View.INVISIBLE);
				if (imagePaths.length == 1) {
					right.setVisibility(View.INVISIBLE);
				}
			} else if (position == pageCount - 1) {
				right.setVisibility(View.INVISIBLE);
			}
			return v;
		}

		/**
		 * The arrows act only while listener is set. onPause() clears it before calling super.
		 */
		ClaimPageListener listener;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.card_arrow_left:
				if (listener != null)
					listener.showPrevious(position);
				break;
			case R.id.card_arrow_right:
				if (listener != null)
					listener.showNext(position);
				break;
			}

		}

		@Override
		public final void onResume() {
			super.onResume();
			// Arrows work only between onResume and onPause, with the listener read from the weak
			// reference at resume time.
			listener = activityRef.get();
		}

		@Override
		public final void onPause() {
			listener = null;
			super.onPause();
		}

	}

	/** One page per candidate card. */
	static final class LeadPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fixed at construction from the candidate count; a changed list needs a new adapter.
		 */
		private final int pageCount;
		private final ClaimCardActivity activity;

		LeadPagerAdapter(FragmentManager manager, int pageCount, ClaimCardActivity activity) {
			super(manager);
			this.pageCount = pageCount;
			this.activity = activity;
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment is attached yet for the position,
		 * so each page's fragment is built once and reused.
		 */
		@Override
		public Fragment getItem(int position) {
			return LeadPageFragment.newInstance(position, pageCount, activity);
		}

		@Override
		public int getCount() {
			return pageCount;
		}
	}

	/**
	 * 2: the candidates are known, the pages are built; 3: another page was selected, the dots and
	 * the name follow it; 5: a card image has loaded, the loading dialog closes.
	 */
	static final class ClaimCardHandler extends Handler {
		private final WeakReference<ClaimCardActivity> ref;

		ClaimCardHandler(ClaimCardActivity activity) {
			ref = new WeakReference<ClaimCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected; messages that arrive after it is
			// gone or finishing are dropped.
			ClaimCardActivity a = ref.get();
			if (a == null || a.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 2:
				for (int i = 0; i < a.cards.size(); i++) {
					CardInfo card = a.cards.get(i);
					// A non-empty local path wins over picUrl; e.g. imagePath "" or null falls
					// back to picUrl.
					imagePaths[i] = card.imagePath != null && card.imagePath.length() > 0 ? card.imagePath : card.picUrl;
				}
				a.leadAdapter = new LeadPagerAdapter(a.getSupportFragmentManager(), a.cards.size(), a);
				a.viewPager.setAdapter(a.leadAdapter);
				a.viewPager.setOnPageChangeListener(a);
				// Only three dots exist: the row shows for two or more cards, the second dot
				// likewise, and the third only from three cards on.
				a.pointLayout.setVisibility(a.cards.size() > 1 ? View.VISIBLE : View.GONE);
				a.pointImage2.setVisibility(a.cards.size() > 1 ? View.VISIBLE : View.GONE);
				a.pointImage3.setVisibility(a.cards.size() > 2 ? View.VISIBLE : View.GONE);
				showPage(a);
				break;
			case 3:
				showPage(a);
				break;
			case 5:
				if (a.loadingDialog != null && a.loadingDialog.isShowing()) {
					a.loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

		private static void showPage(ClaimCardActivity a) {
			int p = a.currentPosition;
			// Exactly one dot is highlighted for positions 0 to 2, none beyond that; the name
			// changes only when cardNames has a non-null entry at p, otherwise the previous text
			// stays.
			a.pointImage1.setImageResource(p == 0 ? R.drawable.lunpo_dangqian : R.drawable.lunpo);
			a.pointImage2.setImageResource(p == 1 ? R.drawable.lunpo_dangqian : R.drawable.lunpo);
			a.pointImage3.setImageResource(p == 2 ? R.drawable.lunpo_dangqian : R.drawable.lunpo);
			if (a.cardNames != null && p < a.cardNames.length && a.cardNames[p] != null) {
				a.topTextView.setText(a.cardNames[p]);
			}
		}
	}

	/**
	 * Tells the server that the card shown is mine; on success it becomes my own card and my card
	 * screen opens.
	 */
	static final class ClaimUploadTask extends AsyncTask<Void, Void, Boolean> {
		private final ClaimCardActivity activity;
		private final CardInfo card;

		ClaimUploadTask(ClaimCardActivity activity) {
			this.activity = activity;
			// The card is fixed when the task is built, so a page change while it runs does not
			// change which card is claimed.
			this.card = activity.cards.get(activity.currentPosition);
		}

		@Override
		protected void onPreExecute() {
			// The last argument false makes this dialog non-cancelable; it replaces the field, so
			// onPostExecute closes this dialog, not the first one.
			activity.loadingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loaddataing), true, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("userId", activity.userId);
			// A single card is claimed: its target id as targetIds, plus its card id.
			p.put("targetIds", card.getTargetId());
			p.put("cardId", card.cardID);
			NetworkCenter request = new NetworkCenter(SysConstants.SERVER + "/card/claim", p, "POST", "JSON");
			// Success needs no error, HTTP status 200 and response status "0"; anything else
			// returns false and ends in a network-error toast.
			if (request.getError() != null || request.getStatusCode() != 200
					|| !"0".equals(request.getResponseStatus())) {
				return false;
			}
			// my card keeps the id of my own card on the server
			card.cardID = request.getDataJSONObject().optString("cardId", card.cardID);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			if (!ok) {
				ToastUtils.showNetworkError(activity);
				return;
			}
			// The claimed card is rebound to the current user as both owner and target.
			card.userID = activity.userId;
			card.targetId = activity.userId;
			// my card takes the card's fields, not the holder's remark, groups, contact and sync state
			card.remark = card.groupID = card.groupName = card.contactRawId = "";
			card.sync = 0;
			// Saved, made the app's card, then the candidates are cleared so they are not offered
			// again, before the next screen opens.
			CardDao.saveMyCard(activity, card);
			JwApplication.setMyCard(card);
			MainActivity.claimCandidates.clear();
			activity.startActivity(new Intent(activity, MyContactDetailActivityNew.class));
			activity.finish();
		}
	}
}
