/*
 * Shows the result screen after a card is saved. open passes the card id as the "id" extra, and
 * initData reads it back. notRunStartResume then starts the base class's background run:
 * doBackground loads the card for the current user, and handlerMessage either finishes the screen
 * or fills in the name and may show a one-time dialog. Buttons lead to the card detail, the camera
 * for the next card, or a card swap. The swap reloads the card, marks it swapped, stores it and
 * disables the swap button.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.base.BaseMessageServiceActivity;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.activity.settings.SettingCurrencyActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnNetworkOperationListener;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.MemorySizeUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

public class CardSavedSuccessActivity extends BaseMessageServiceActivity
		implements View.OnClickListener, OnNetworkOperationListener {

	/**
	 * Card id taken from the "id" extra, which open sets and initData reads.
	 */
	private String mCardId;
	/**
	 * Loaded card, set by handlerMessage, onCallBack or a successful swap; the detail button reads
	 * its cardID, so it must be set before that button is used.
	 */
	private Card mCard;
	private TextView mNameText;

	private ImageView mSwapIcon;
	private TextView mSwapText;
	private LinearLayout mSwapLayout;

	public static void open(Activity activity, String cardId) {
		Intent intent = new Intent(activity, CardSavedSuccessActivity.class);
		intent.putExtra("id", cardId);
		activity.startActivity(intent);
	}

	/**
	 * Passes the layout and title resources to the base class's three-argument onCreate.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle saveInstanceState) {

		super.onCreate(saveInstanceState, R.layout.activity_card_saved,
				R.string.cardsaved);
	}

	@Override
	protected void initData() {
		super.initData();
		mCardId = getIntentString("id");
	}

	@Override
	protected void notRunStartResume() {
		super.notRunStartResume();

		startThreadRun();
	}

	/**
	 * Takes the card only when the first argument equals this screen's card id, so callbacks about
	 * other cards are ignored.
	 */
	@Override
	public void onCallBack(Object... object) {
		if (object != null && object[0] != null) {
			if (object[0].equals(mCardId)) {
				mCard = (Card) object[1];
			}
		}
	}

	/**
	 * When GroupManageActivity.SELECT_GROUP_ID is non-empty, the back button opens
	 * GroupCardActivity instead of the default behaviour.
	 */
	@Override
	public void onLeftButtonClick(View v) {
		if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
			super.onLeftButtonClick(v);
		} else {
			GroupCardActivity.open(CardSavedSuccessActivity.this);
		}
	}

	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	/**
	 * Looks up the card by the current user id and mCardId; handlerMessage casts the result back
	 * to Card.
	 */
	@Override
	protected Object doBackground(Object... params) {
		return Cards.returnCardByCardId(this, UserSharePreferences.getId(),
				mCardId);
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		mCard = (Card) obj;
		// A missing card, for example one deleted in the meantime, closes the screen instead of
		// showing an empty name.
		if (mCard == null) {
			finish();
		} else {
			mNameText.setText(mCard.getAllName() + "的名片已保存");
			showAccurateDialog();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mNameText = (TextView) findViewById(R.id.tv_name);

		mSwapIcon = (ImageView) findViewById(R.id.swap_iv);
		mSwapText = (TextView) findViewById(R.id.swap_tv);
		mSwapLayout = (LinearLayout) findViewById(R.id.swap_card);
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		setOnClickListenerIds(R.id.tv_card_detail, R.id.take_photo,
				R.id.swap_card);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_card_detail:
			CardDetailNewActivity.open(CardSavedSuccessActivity.this,
					mCard.cardID);
			break;
		case R.id.take_photo:
			MobclickAgent.onEvent(JwApplication.getAppContext(), "SHOOT_NEXT");
			BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), "SHOOT_NEXT");
			// With camera permission, the camera opens and this screen finishes even if
			// startTakePhoto only shows a storage or memory warning. Without permission, a dialog
			// offers the app's system settings page.
			if (PermissionsChecker.isCheckCamera()) {
				startTakePhoto();
				finish();
			} else {
				RemindAlertDialog remindAlertDialog = new RemindAlertDialog(
						this, new String[] { "不设置", "设置" }, "提示",
						"没有获取到相机权限，需要去设置",
						new RemindAlertDialog.OnClickListener() {
							@Override
							public void onRemindItemClick(int position, int type) {
								// Only position 2 logs the event and opens the app settings page.
								if (position == 2) {
									MobclickAgent
											.onEvent(
													CardSavedSuccessActivity.this,
													"GO_SETTING_RECOGNIZEONLINE");
									BaiduStatServiceUtil
											.onEvent(
													CardSavedSuccessActivity.this,
													"GO_SETTING_RECOGNIZEONLINE");
									SystemUtil
											.startAppDetailSettingActivity(CardSavedSuccessActivity.this);
								}
							}
						});
				remindAlertDialog.show();
			}
			break;
		case R.id.swap_card:
			MobclickAgent.onEvent(this, "CARD_SAVE_SUCCESS_SWAP");
			BaiduStatServiceUtil.onEvent(this, "CARD_SAVE_SUCCESS_SWAP",
					"名片详情交换名片");
			// Swapping needs a network connection and a complete own card; otherwise the user is
			// sent to complete their profile or shown a network error.
			if (Tool.hasInternet(this)) {
				if (Tool.isMycardComplete()) {
					swapCard();
				} else {
					showRemindBox(new String[] { "取消", "去完善" }, "请完善个人信息",
							"");
				}
			} else {
				ToastUtil.showFailMessage(R.string.jw_network_down);
			}
			break;

		}
	}

	/**
	 * Only the incomplete-profile remind box is shown here, so its right button always opens the
	 * profile completion screen.
	 */
	@Override
	protected void onRemindBoxRightButtonClick(int type) {
		super.onRemindBoxRightButtonClick(type);

		PerfectInformationActivity.open(this);
	}

	/**
	 * Reads the card again on a background task rather than using mCard, so the swap applies to
	 * the current stored state. A null result only closes the progress dialog.
	 */
	private void swapCard() {
		new YNAsyncTask<Void, Void, Card>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog();
			}

			@Override
			protected Card doInBackground(Void... params) {

				return Cards.returnCardByCardId(CardSavedSuccessActivity.this,
						UserSharePreferences.getId(), mCardId);
			}

			@Override
			protected void onPostExecute(Card result) {
				super.onPostExecute(result);
				closeProgressDialog();
				if (result != null) {
					mCard = result;
					// The swap is marked on the card and stored before the button is restyled.
					// Disabling the layout keeps further clicks from swapping a second time.
					mCard.doSwapCard();
					Cards.updateCardSwap(CardSavedSuccessActivity.this, mCard);

					mSwapIcon
							.setImageResource(R.drawable.jw_card_save_swap_success);
					mSwapText.setText(getString(R.string.exchanged));
					mSwapText.setTextColor(Color.parseColor("#99ccff"));
					mSwapLayout
							.setBackgroundResource(R.drawable.shape_card_save_swap_success);
					mSwapLayout.setEnabled(false);

					MessageService.open(CardSavedSuccessActivity.this);
				}
			}

		}.executeOnExecutor();
	}

	/**
	 * 精准识别dialog
	 */
	private void showAccurateDialog() {
		// Both keys are scoped by the stored userID, which defaults to "0". For a new user the
		// defaults are true and "2", so the dialog shows and the flag is then set to false and
		// committed, so that user sees it once.
		if (PreferenceWrapper
				.get(PreferenceWrapper.get("userID", "0"),
						"camera_accurate_dialog", true)
				&& !PreferenceWrapper
						.get(PreferenceWrapper.get("userID", "0"),
								"camerasetting", "2").equals("1")) {
			RemindAlertDialog remindAlertDialog = new RemindAlertDialog(this,
					new String[] { "取消", "去设置" }, "提示", "打开精准识别\n100%识别更精准",
					new RemindAlertDialog.OnClickListener() {
						@Override
						public void onRemindItemClick(int position, int type) {
							if (position == 2) {
								startActivity(new Intent().setClass(
										CardSavedSuccessActivity.this,
										SettingCurrencyActivity.class));
							}

						}
					});
			remindAlertDialog.show();
			PreferenceWrapper
					.put(PreferenceWrapper.get("userID", "0"),
							"camera_accurate_dialog", false);
			PreferenceWrapper.commit();
		}
	}

	private void startTakePhoto() {
		// Checks external storage first, then requires a value of at least 50 from
		// getAvailableInternalMemorySizeM before the camera opens. For example, 49.9 shows the
		// out-of-memory dialog.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			com.pellezo.card.tool.ToastUtil.showMessage(this,
					R.string.nosdcard, 1500);
		} else if (MemorySizeUtil.getAvailableInternalMemorySizeM() < 50.0) {
			showOutOfMemory();
		} else {
			CameraActivity.open(CardSavedSuccessActivity.this);
		}
	}

	private void showOutOfMemory() {
		new RemindAlertDialog(this, new int[] { R.string.i_know },
				R.string.prompt,
				R.string.jw_out_of_memory_not_use_camera, null).show();
	}

}
