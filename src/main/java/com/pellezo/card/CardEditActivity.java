/*
 * Lets the user correct the fields of one card on top of EditDetailActivity and store it, either
 * as the user's own card (cardType "1") or as a new card in the list. For type "1", saveCard
 * copies the non-ignored form entries into the card, joining repeated fields with "@@@", requires
 * a name and may show a reminder listing a missing mobile, title or company before saving. Every
 * save runs saveCardToDatabase on a SaveCardTask thread, then posts MSG_SAVED to CardEditHandler,
 * which shows a toast, switches to the home tab and finishes on the main thread. The upload bar
 * instead queues the picture as an UploadRecord and starts MessageService. The intent extras
 * localPath, cardType and fromSource decide what is shown, how the card is stored and which screen
 * follows when leaving.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pellezo.card.adapter.EntryStore;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.config.Constants;
import com.pellezo.card.config.AccountType;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.UploadRecord;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.CardDao2;
import com.pellezo.card.helper.CardHelper;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.Logger;
import com.pellezo.card.tool.TimeUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.widget.KeyBoardListenRelativeLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The nested listener and handler classes are static and reach this activity through an explicit
 * field instead of an implicit outer reference.
 */
public class CardEditActivity extends EditDetailActivity {
	/**
	 * Set to this in onCreate and used wherever the dialogs and the saving code need a Context.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Path of the card picture. It becomes the card's image path when saved and the local path
		// of an UploadRecord when uploaded.
		localPath = getIntent().getStringExtra("localpath");
		cardType = getIntent().getStringExtra("cardType");

		fromSource = getIntent().getStringExtra("from");

		titleView.setText(getString(R.string.editecard));

		screenshotView = (ImageView) findViewById(R.id.cardScreenshot);
		screenshotView.setVisibility(View.VISIBLE);
		// The upload bar RL_AddBack stays hidden for "from_shoot_guide", and only in the other
		// case does btnUploadCard get a click listener.
		if (fromSource.equals("from_shoot_guide")) {
			findViewById(R.id.RL_AddBack).setVisibility(View.GONE);
		} else {
			findViewById(R.id.RL_AddBack).setVisibility(View.VISIBLE);
			findViewById(R.id.btnUploadCard)
					.setOnClickListener(this);
		}

		findViewById(R.id.btnCancelUpload).setOnClickListener(this);

		// Items cached by the base class are dropped so the form does not start with leftover
		// entries.
		if (this.cachedItems != null) {
			this.cachedItems.clear();
		}

		// The soft keyboard starts hidden, and KeyboardListener then hides the upload bar whenever
		// the keyboard opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((KeyBoardListenRelativeLayout) findViewById(R.id.keyLisLayout))
		.setOnKeyboardChangeListener(new KeyboardListener(this));
		
	}

	/**
	 * Set once the bar is closed with btnCancelUpload. KeyboardListener then stops showing the bar
	 * again.
	 */
	boolean uploadCancelled = false;
	private ImageView screenshotView;
	String fromSource = null;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and its messages run there even when sent from the save thread.
	 */
	Handler handler = new CardEditHandler(this);

	/**
	 * Type "1" copies each form entry into card and runs its own checks before saving. Other types
	 * save only when hasInputError() finds nothing. Both paths disable clickedView before the save
	 * thread starts.
	 */
	@Override
	final void saveCard() {
		if ("1".equals(this.cardType)) {
			// The "@@@" joins below add to whatever is already in these fields, so clean() has to
			// run before the loop.
			card.clean();

			// Entries are read by index through EntryStore with the same false flag for both the
			// count and each lookup, so the loop covers exactly the entries that getCount reports.
			int entryCount = EntryStore.getCount(entries, false);
			Logger.log("entryCount=" + entryCount);
			for (int i = 0; i < entryCount; i++) {
				FormEntry entry = EntryStore.getEntry(entries, i, false);
				String data = entry.getData();
				Logger.log("entry.cardMember=" + entry.cardMember + ", data=" + data);
				// Ignored entries are skipped completely, including the fixed flags set at the end
				// of this block.
				if (!entry.ignored) {
					if (entry.cardMember.equals(cardMembers[22])) {
						card.lastName = data;
					} else if (entry.cardMember.equals(cardMembers[23])) {
						card.firstName = data;
					} else if (entry.cardMember.equals(cardMembers[24])) {
						card.enLastName = data;
					} else if (entry.cardMember.equals(cardMembers[25])) {
						card.enFirstName = data;
					} else if (entry.cardMember.equals(cardMembers[26])) {
						card.enMiddleName = data;
					} else if (entry.cardMember.equals(cardMembers[4])) {
						// Unlike cardMembers[7], an entry matching cardMembers[4] is dropped when
						// it is empty or only "+86". Two entries "010-1" and "010-2" give
						// phoneCompany "010-1@@@010-2".
						String phone = data.trim();
						Logger.log("mCard.phoneCompany=" + card.phoneCompany);
						if (!TextUtils.isEmpty(phone)) {
							if (!phone.equals("+86")) {
								if (!TextUtils.isEmpty(card.phoneCompany)) {
									card.phoneCompany = card.phoneCompany + "@@@"
											+ phone;
								} else {
									card.phoneCompany = phone;
								}
							}
						}

					} else if (entry.cardMember.equals(cardMembers[5])) {
						card.phoneHome = data.trim();
					} else if (entry.cardMember.equals(cardMembers[6])) {
						card.fax = data.trim();
					} else if (entry.cardMember.equals(cardMembers[7])) {
						// An empty or prefix-only value is still joined here. Mobiles "139" and
						// then "+86" give "139@@@".
						String phone = data.trim();
						// 只有区号时视为空号码
						if (phone.equals("+86")) {
							phone = "";
						}

						if (!TextUtils.isEmpty(card.mobile)) {
							card.mobile = card.mobile + "@@@" + phone;
						} else {
							card.mobile = phone;
						}
					} else if (entry.cardMember.equals(cardMembers[8])) {
						String company = data.trim();
						Logger.log("mCard.company=" + card.company);
						if (!TextUtils.isEmpty(card.company)) {
							card.company = card.company + "@@@" + company;
						} else {
							card.company = company;
						}
						// Recomputed after every company entry, so it always derives from the full
						// joined string. Companies "A" and "B" give it getChCompany("A@@@B").
						card.chCompany = CommonUtils.getChCompany(card.company);
					} else if (entry.cardMember.equals(cardMembers[2])) {
						if (!TextUtils.isEmpty(card.position)) {
							card.position = card.position + "@@@" + data.trim();
						} else {
							card.position = data.trim();
						}
					} else if (entry.cardMember.equals(cardMembers[9])) {
						String address = data.trim();
						if (!TextUtils.isEmpty(card.address)) {
							card.address = card.address + "@@@" + address;
						} else {
							card.address = address;
						}
					} else if (entry.cardMember.equals(cardMembers[10])) {
						String email = data.trim();
						Logger.log("mCard.email=" + card.email);
						if (!TextUtils.isEmpty(card.email)) {
							card.email = card.email + "@@@" + email;
						} else {
							card.email = email;
						}
					} else if (entry.cardMember.equals(cardMembers[11])) {
						card.groupID = data.trim();
					} else if (entry.cardMember.equals(cardMembers[12])) {
						card.groupName = data.trim();
					} else if (entry.cardMember.equals(cardMembers[13])) {
						card.webSite = data.trim();
					} else if (entry.cardMember.equals(cardMembers[14])) {
						// Checked before trimming, so an entry of spaces only still sets remark to
						// "".
						if (!TextUtils.isEmpty(data)) {
							card.remark = data.trim();
						}
					} else if (entry.cardMember.equals(cardMembers[15])) {
						String dep = data.trim();
						if (!TextUtils.isEmpty(card.dep)) {
							card.dep = card.dep + "@@@" + dep;
						} else {
							card.dep = dep;
						}
					} else if (entry.cardMember.equals(cardMembers[16])) {
						card.industry = data.trim();
					} else if (entry.cardMember.equals(cardMembers[17])) {
						card.im = data.trim();
					} else if (entry.cardMember.equals(cardMembers[18])) {
						card.school = data.trim();
					} else if (entry.cardMember.equals(cardMembers[19])) {
						card.birthday = data.trim();
					} else if (entry.cardMember.equals(cardMembers[20])) {
						card.relatedCompany = data.trim();
					}

					// These lines run for every non-ignored entry. groupID always ends up "1",
					// which replaces any value taken from cardMembers[11].
					card.cardType = "1";
					card.issuccess = "1";
					card.isupload = "1";
					card.groupID = "1";
					card.dateLine = CommonUtils.currentDate();
				}
			}

			Logger.log(card.toString());

			Logger.d("test", card.position);

			// An empty name stops the save, shows a toast and moves the focus to the name field.
			boolean checkResult = isNameEmpty();
			if (checkResult) {
				ToastUtils.show(context,
						getString(R.string.write_your_name));
				focusNameField();
				return;
			}

			String paramString = "";
			boolean hasMissedContent = false;

			// A missing mobile counts only when the login name is not a phone number, because
			// saveCardToDatabase later merges a phone login into mobile.
			String phoneNum = AppPreferences.getString("username", "");
			if (!CommonUtils.isPhoneNumber(phoneNum)) {
				if (TextUtils.isEmpty(card.mobile)) {
					paramString = paramString
							+ getString(R.string.MyMobile);
					hasMissedContent = true;
				}
			}

			// The separator goes in only after an earlier missing item. With an e-mail login, no
			// mobile and no title, paramString becomes MyMobile, the separator, then Title.
			if (TextUtils.isEmpty(card.position)) {
				if (hasMissedContent) {
					paramString = paramString
							+ getString(R.string.info_more_separator)
							+ getString(R.string.Title);
				} else {
					paramString = paramString
							+ getString(R.string.Title);
				}

				hasMissedContent = true;
			}

			// Company is the last item checked, so hasMissedContent needs no update after it.
			if (TextUtils.isEmpty(card.company)) {
				if (hasMissedContent) {
					paramString = paramString
							+ getString(R.string.info_more_separator)
							+ getString(R.string.Company);

				} else {
					paramString = paramString
							+ getString(R.string.Company);
				}
			}

			// A non-empty list means at least one of mobile, title or company is missing.
			boolean temp = paramString.length() > 0;

			if (temp) {
				String content = String.format(
						getString(R.string.info_more_reminder),
						paramString);

				// The reminder returns without saving. WriteNowListener moves the focus back to
				// the form, and TalkLaterListener saves the card as it is.
				AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this);
				alertBuilder.setTitle(getString(R.string.looknoticetitle))
				.setMessage(content)
				.setNegativeButton(getString(R.string.write_now),
						new WriteNowListener(this))
				.setPositiveButton(getString(R.string.talk_later),
						new TalkLaterListener(this)).showDialog();

				return;
			}
			
			// Taps on the Finish button are disabled so a second tap cannot start another save
			// thread while the first is running.
			if (this.clickedView != null) {
				this.clickedView.setClickable(false);
			}

			// Sends the card to a background thread. saveCard itself does not wait for the write
			// to finish.
			new SaveCardTask(this, this).save(card);

			return;
		}

		// The type "1" path above returns in every case, so this point is reached only by other
		// card types.
		if (!hasInputError()) {
			if (this.clickedView != null) {
				this.clickedView.setClickable(false);
			}

			new SaveCardTask(this, this).save(card);
		}
	}

	/**
	 * Runs on the SaveCardTask thread. It fills in the ids, group, image path and verify time,
	 * then either stores the user's own card (type "1") or inserts a new card and announces it by
	 * broadcast.
	 */
	static void saveCardToDatabase(CardEditActivity activity) {
		Log.d("position", "saveCard+pictureLocalPath+" + activity.localPath);
		// Always a fresh id. Own-card updates replace it below with the id of the stored card.
		activity.card.setCardID(CommonUtils.newId());
		activity.card.setUserID(AppPreferences.getString("userID", "0"));
		activity.card.setUpdate(false);
		activity.card.setGroupID("1");
		activity.card.setGroupName(activity.getString(R.string.groupname1));
		activity.card.setMiddleResult("4");
		activity.card.isupload = "1";
		activity.card.setIssuccess("1");
		activity.card.setImagePath(activity.localPath);
		activity.card.setVerifyTime(TimeUtils.currentTime());
		if (!TextUtils.isEmpty(activity.cardType)) {
			activity.card.setCardtype(activity.cardType);
		}

		// For type "1" the login name is merged into the card. E-mail logins go into email, phone
		// logins into mobile, and other account types add nothing.
		if (!TextUtils.isEmpty(activity.cardType) && activity.cardType.equals("1")) {
			activity.card.setPhotoLocalPath("");
			// 把登录账号合并到自己的名片中
			if (JwApplication.getInstance().getAccountType() != AccountType.MOBILE
					&& JwApplication.getInstance().getAccountType() != AccountType.SINA_MOBILE) {
				if (JwApplication.getInstance().getAccountType() == AccountType.EMAIL
						|| JwApplication.getInstance().getAccountType() == AccountType.SINA_EMAIL) {
					String userName = AppPreferences.getString("username", "0");
					if (!TextUtils.isEmpty(userName) && !userName.equals("0")) {
						if (TextUtils.isEmpty(activity.card.email)) {
							activity.card.email = userName;
						} else if (!activity.card.email.contains(userName)) {
							activity.card.email = userName + "@@@" + activity.card.email;
						}
					}
				}
			} else {
				// Account type MOBILE or SINA_MOBILE: the login is added in front of mobile in the
				// same way as an e-mail login.
				String userName = AppPreferences.getString("username", "0");
				if (!TextUtils.isEmpty(userName) && !userName.equals("0")) {
					if (TextUtils.isEmpty(activity.card.mobile)) {
						activity.card.mobile = userName;
					} else if (!activity.card.mobile.contains(userName)) {
						activity.card.mobile = userName + "@@@" + activity.card.mobile;
					}
				}
			}

			// The first own card for this userID is inserted. Later saves update that card in
			// place.
			if (!CardDao.hasMyCard(JwApplication.getAppContext(),
					AppPreferences.getString("userID", "0"))) {
				activity.card.doNew();
				activity.card.doPhotochange();
				Logger.log(activity.card.toString());
				CardDao.insert(activity, activity.card);
				JwApplication.setMyCard(activity.card);
			} else {
				// Keeps the stored card's id, photo paths and targetId, so an edit does not lose
				// the photo or link already saved on the existing card.
				activity.card.setCardID(JwApplication.getMyCard().getCardID());
				// If copying the photo and target fields fails, the stack trace is printed and the
				// update still goes ahead without those fields.
				try {
					activity.card.setPhotoRemotePath(JwApplication.getMyCard().getPhotoRemotePath());
					activity.card.setPhotoLocalPath(JwApplication.getMyCard().getPhotoLocalPath());
					activity.card.setTargetId(JwApplication.getMyCard().getTargetId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.card.doUpdate();
				CardDao.update(activity.context, activity.card);
				JwApplication.setMyCard(activity.card);
			}
		} else {
			// Other types are inserted as new cards and announced with the newcard action,
			// carrying a one-item id list and the isCheckTrialDialog flag.
			activity.card.setIsnew("1");
			activity.card.setLastupdate(String.valueOf(System.currentTimeMillis()));
			activity.card.doNew();
			CardHelper.prepare(activity.card);
			CardDao.insert(activity.context, activity.card);
			Intent intent = new Intent("com.pellezo.card.action.newcard");
			ArrayList<String> newCardIds = new ArrayList<>(1);
			newCardIds.add(activity.card.cardID);
			intent.putStringArrayListExtra("INTENT_KEY_NEW_CARD", newCardIds);
			intent.putExtra("isCheckTrialDialog", true);
			JwApplication.getAppContext().sendBroadcast(intent);
		}
	}

	/**
	 * Runs on the main thread from UploadConfirmListener. It does nothing when there is no
	 * localPath.
	 */
	static void uploadCardImage(CardEditActivity activity) {
		if (!TextUtils.isEmpty(activity.localPath)) {
			String id = CommonUtils.newId();
			String time = CommonUtils.currentDate();
			UploadRecord record = new UploadRecord();
			record.setId(id);
			record.setUserId(AppPreferences.getString("userID", "0"));
			record.setLocalPath(activity.localPath);
			record.setImagePath(activity.localPath);
			record.setTime(time);
			record.setUploadFlag("1");
			if (!TextUtils.isEmpty(activity.cardType)) {
				record.setCardType(activity.cardType);
			}
			// The initial status depends on whether the device is online at this moment, so
			// offline uploads are stored with a different status from online ones.
			if (!CommonUtils.isOnline((Context) activity)) {
				record.setStatus("4");
			} else {
				record.setStatus("0");
			}
			// MessageService starts only after the record is inserted, so the record is already in
			// the database when the service begins.
			CardDao2.insert(activity.context, record);
			activity.startService(new Intent(activity, MessageService.class));
		}
	}

	/**
	 * With no path the preview is hidden. Otherwise the file is decoded at full size into
	 * screenshotView.
	 */
	@Override
	final void showPicture(String picPath) {
		if (TextUtils.isEmpty(picPath)) {
			screenshotView.setVisibility(View.GONE);
		} else {
			screenshotView.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			screenshotView.setImageBitmap(bitmap);
		}
	}

	View clickedView;
	String localPath;

	/**
	 * 点击事件处理
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The ids not handled here, including any the base class wires up, go to
		// EditDetailActivity.onClick.
		switch (v.getId()) {
		case R.id.btnFinish:// 完成
			// Kept so that saveCard and TalkLaterListener can disable the button during the save.
			clickedView = v;
			saveCard();
			break;

		case R.id.btnUploadCard:// 上传至镜味云
			// The home tab is switched before the dialog opens, whichever button the user then
			// chooses.
			NavigatTabActivity.changeTabTo("home");
			new AlertDialogBuilder(context)
					.setTitle(R.string.cloud_recognize)
					.setMessage(R.string.upload_prompt)
					.setPositiveButton(R.string.sure,
							new UploadConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new UploadCancelListener(this))
					.create().show();
			break;

		case R.id.btnCancelUpload:// 取消上传
			findViewById(R.id.RL_AddBack).setVisibility(View.GONE);
			// Hides the bar and keeps it hidden, because KeyboardListener checks this flag before
			// showing the bar again.
			uploadCancelled = true;
			break;

		case R.id.btnCancel:// 取消编辑
			// A changed form first asks whether to give up. An unchanged one leaves right away,
			// following the same routing as leaveEdit.
			if (hasChanged()) {
				new AlertDialogBuilder(context)
						.setTitle(R.string.give_up_edit)
						.setMessage(R.string.if_give_up_edit)
						.setPositiveButton(R.string.yes,
								new GiveUpListener(this))
						.setNegativeButton(R.string.no,
								new KeepEditListener(this))
						.create().show();
			} else {
				onLeaveEdit();
				// "nofromcamera" only closes this screen. Otherwise type "1" opens
				// MyCardImageActivity and any other type opens ImageActivity.
				if (!TextUtils.isEmpty(fromSource)
						&& fromSource.equals("nofromcamera")) {
					finish();
				} else if (!TextUtils.isEmpty(cardType)
						&& cardType.equals("1")) {
					startActivity(new Intent(context,
							MyCardImageActivity.class));
					finish();
				} else {
					startActivity(new Intent(this, ImageActivity.class));
					finish();
				}
			}
			break;
		case R.id.btn_detail_more:
			// The "1" and "2" passed to showMoreFields pick which group of extra fields to show.
			// prepareMoreFields runs before each call.
			prepareMoreFields();
			showMoreFields(1);
			break;
		case R.id.btn_contact_more:
			prepareMoreFields();
			showMoreFields(2);
			break;
		default:
			super.onClick(v);
			break;

		}
	}

	/**
	 * 物理键监听处理
	 * 
	 * @param keyCode
	 * @param onKey
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent onKey) {
		// Back follows the same steps as btnCancel. Other keys return false without reaching
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (hasChanged()) {
				new AlertDialogBuilder(context)
						.setTitle(R.string.give_up_edit)
						.setMessage(R.string.if_give_up_edit)
						.setPositiveButton(R.string.yes, new GiveUpKeyListener(this))
						.setNegativeButton(R.string.no, new KeepEditKeyListener(this))
						.create().show();
			} else {
				onLeaveEdit();
				if (!TextUtils.isEmpty(fromSource)
						&& fromSource.equals("nofromcamera")) {
					finish();
				} else if (!TextUtils.isEmpty(cardType)
						&& cardType.equals("1")) {
					startActivity(new Intent(context,
							MyCardImageActivity.class));
					finish();
				} else {
					startActivity(new Intent(this, ImageActivity.class));
					finish();
				}
			}
			// Back is always consumed, so leaving happens only through finish calls in this method
			// or in the dialog listeners.
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set to null after clearing, so the onCreate check skips it if this field is read again.
		if (this.cachedItems != null) {
			this.cachedItems.clear();
			this.cachedItems = null;
		}

		// 删除临时目录下的文件
		try {
			// Only plain files directly inside Constants.tempDir are deleted. Subdirectories and
			// their contents are left in place.
			String path = Constants.tempDir;
			File fileDir = new File(path);
			if (fileDir.exists() && fileDir.isDirectory()) {
				String[] files = fileDir.list();
				for (int i = 0; i < files.length; i++) {
					File f1 = null;
					// Adds a separator only when the path lacks one, so "/x/tmp" plus "a.jpg" and
					// "/x/tmp/" plus "a.jpg" both give "/x/tmp/a.jpg".
					if (path.endsWith(File.separator)) {
						f1 = new File(path + files[i]);
					} else {
						f1 = new File(path + File.separator + files[i]);
					}

					if (f1.isFile()) {
						f1.delete();
						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The only message code that CardEditHandler acts on.
	 */
	static final int MSG_SAVED = 1;

	/** Leaves the form as Cancel does on an unchanged form. */
	void leaveEdit() {
		// Same routing as the unchanged-form branches of onClick and onKeyDown. GiveUpListener
		// calls this method.
		onLeaveEdit();
		if (!TextUtils.isEmpty(fromSource) && fromSource.equals("nofromcamera")) {
			finish();
		} else if (!TextUtils.isEmpty(cardType) && cardType.equals("1")) {
			startActivity(new Intent(context, MyCardImageActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, ImageActivity.class));
			finish();
		}
	}

	/** The end of a save: the saved card returns to the home tab. */
	static final class CardEditHandler extends Handler {
		private final CardEditActivity activity;

		CardEditHandler(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == MSG_SAVED) {
				ToastUtils.show(activity, activity.getString(R.string.savesuccess));
				// The home tab is switched before finish, so the user comes back to the home tab
				// and not to the previous screen.
				NavigatTabActivity.changeTabTo("home");
				activity.finish();
			}
		}
	}

	/** Writes the card (saveCardToDatabase) off the main thread and reports to the handler. */
	static final class SaveCardTask {
		private final CardEditActivity activity;

		SaveCardTask(Context context, CardEditActivity activity) {
			this.activity = activity;
		}

		void save(CardInfo card) {
			// The card passed in replaces activity.card before the thread reads it, so
			// saveCardToDatabase writes exactly this card.
			activity.card = card;
			new Thread(new Runnable() {
				@Override
				public void run() {
					saveCardToDatabase(activity);
					// Sent only after saveCardToDatabase returns, so the toast and finish come
					// after the write.
					activity.handler.sendEmptyMessage(MSG_SAVED);
				}
			}, "SaveCardTask").start();
		}
	}

	/** The upload bar hides while the soft keyboard is up, unless it was dismissed for good. */
	static final class KeyboardListener implements KeyBoardListenRelativeLayout.OnKeyboardChangeListener {
		private final CardEditActivity activity;

		KeyboardListener(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyBoardStateChange(int state) {
			// "from_shoot_guide" never shows the bar, and a dismissed bar must stay hidden, so
			// keyboard changes are ignored in both cases.
			if (activity.uploadCancelled || "from_shoot_guide".equals(activity.fromSource)) {
				return;
			}
			// The bar is hidden while the keyboard shows and shown again when any other state is
			// reported.
			activity.findViewById(R.id.RL_AddBack).setVisibility(
					state == KeyBoardListenRelativeLayout.KEYBOARD_STATE_SHOW ? View.GONE : View.VISIBLE);
		}
	}

	/** Reminder "write now": back to the form. */
	static final class WriteNowListener implements DialogInterface.OnClickListener {
		private final CardEditActivity activity;

		WriteNowListener(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// focusField comes from the base activity, and the user is returned to it to fill in
			// what is missing.
			activity.focusField.requestFocus();
		}
	}

	/** Reminder "later": saves the card as it is. */
	static final class TalkLaterListener implements DialogInterface.OnClickListener {
		private final CardEditActivity activity;

		TalkLaterListener(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Follows the same steps as the direct save at the end of the type "1" path in
			// saveCard.
			if (activity.clickedView != null) {
				activity.clickedView.setClickable(false);
			}
			// Saves activity.card as saveCard filled it before showing the reminder.
			new SaveCardTask(activity, activity).save(activity.card);
		}
	}

	/** Upload confirmed: the card image goes to cloud recognition and the form closes. */
	static final class UploadConfirmListener implements DialogInterface.OnClickListener {
		private final CardEditActivity activity;

		UploadConfirmListener(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only the picture is queued. This path does not call saveCard, so edits made in the
			// form are not saved.
			uploadCardImage(activity);
			// onLeaveEdit runs before finish, just as it does when leaving with Cancel or Back.
			activity.onLeaveEdit();
			activity.finish();
		}
	}

	static final class UploadCancelListener extends CloseDialogListener {
		UploadCancelListener(CardEditActivity activity) {
		}
	}

	/** Give up (Cancel button): leaves without saving. */
	static class GiveUpListener implements DialogInterface.OnClickListener {
		private final CardEditActivity activity;

		GiveUpListener(CardEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// leaveEdit runs the same routing as leaving an unchanged form, so confirming discards
			// the edits.
			activity.leaveEdit();
		}
	}

	/** Give up (Back key): leaves without saving. */
	static final class GiveUpKeyListener extends GiveUpListener {
		/**
		 * Behaves like GiveUpListener and is kept as a separate type for the Back key dialog.
		 */
		GiveUpKeyListener(CardEditActivity activity) {
			super(activity);
		}
	}

	/** Keep editing (Cancel button). */
	static final class KeepEditListener extends CloseDialogListener {
		KeepEditListener(CardEditActivity activity) {
		}
	}

	/** Keep editing (Back key). */
	static final class KeepEditKeyListener extends CloseDialogListener {
		KeepEditKeyListener(CardEditActivity activity) {
		}
	}
	
}
