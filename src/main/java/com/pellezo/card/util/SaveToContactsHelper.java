/*
 * Copies cards, chosen by id, into the device's contacts on a background thread and reports
 * progress on the main thread. A public save call stores the id list and a finish runnable, then
 * starts a SaveCardsThread unless the static running flag is set, in which case it only shows a
 * wait toast. The thread splits the ids into batches of up to 100; for each batch it waits out any
 * contact read in progress, sorts cards into inserts and updates, and writes them. Listener
 * callbacks post messages to uiHandler, which drives the round progress dialog and runs the finish
 * runnable; the static flags are shared by every instance.
 */
package com.pellezo.card.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pellezo.card.Contact;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.card.ReadContactController;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnSaveContactListener;
import com.pellezo.card.model.card.ContactModel;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.RoundProgressDialog;
import com.yn.framework.system.ContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveToContactsHelper {
	/**
	 * Message codes for uiHandler; the listener posts them from the save thread so dialog and
	 * runnable work happens on the main thread.
	 */
	private static final int MSG_SAVE_START = 11;
	private static final int MSG_UPDATE_SAVE_PROGRESS = 12;
	private static final int MSG_SAVE_FINISHED = 13;
	private static final int MSG_SAVE_ERROR = 14;
	private static final int MSG_SAVE_CANCEL = 15;

	private Context mContext;

	private List<String> mSelectedIds;
	private RoundProgressDialog mRoundProgressDialog = null;

	private Runnable mSaveStartRunnable;
	private Runnable mSaveFinishRunnable;

	private Contact.SaveCardsToContactsListener saveCardsToContactsListener;

	/**
	 * Static, so one save runs at a time across all instances; set before a thread starts and
	 * cleared by the thread or the listener, while stopSaveThread is polled by the batching loop.
	 */
	private static boolean isSaveThreadRunning = false;
	private static boolean stopSaveThread = false;
	/**
	 * True only for list saves, where it gates the progress dialog; progress counts the progress
	 * messages handled.
	 */
	boolean showNotification;
	int progress = 0;
	static NotificationManager nm;
	static int NOTIFICATION_ID_SAVING = 32432;
	static int NOTIFICATION_ID_SAVE_SUCCESS = 25433;
	Notification mNotification;

	PendingIntent pendingIntent;

	/**
	 * Resets both static flags without touching any running thread.
	 */
	public static void init(){
	    isSaveThreadRunning = false;
        stopSaveThread = false;
	}
	
	public SaveToContactsHelper(Context context) {
		mContext = context;
		// The dialog is built only on the main thread; otherwise it stays null and every dialog
		// step in uiHandler is skipped.
		if(Looper.getMainLooper() .getThread() == Thread.currentThread()){
		    mRoundProgressDialog = new RoundProgressDialog(mContext);
		}
		initSaveCallBack();
	
	}

	/**
	 * The second argument is stored as the finish runnable, run on MSG_SAVE_FINISHED; while a save
	 * runs, the id list is kept and only the wait toast appears.
	 */
	public void save(List<String> selectedList, Runnable saveStartRunnable) {
		if (!isSaveThreadRunning) {
			mSelectedIds = selectedList;
		}
		mSaveFinishRunnable = saveStartRunnable;
		showNotification = true;
		showSaveCardsNoticeDialog();
	}

	/**
	 * Single-card save without the dialog; as in the list version, the runnable is stored before
	 * the running check, so a call during a running save replaces that save's callback.
	 */
	public void save(String cardid, Runnable saveFinishRunnable) {

		mSaveFinishRunnable = saveFinishRunnable;
		showNotification = false;
		if (!isSaveThreadRunning) {
			this.mSelectedIds = Collections.singletonList(cardid);
			isSaveThreadRunning = true;
			stopSaveThread = false;
			new SaveCardsThread().start();
		} else {
			ToastUtil.makeText(
					mContext,
					mContext.getString(R.string.saving_to_local_wait),
					Toast.LENGTH_LONG).show();
		}
	}

	public static boolean isSavingCards(){
	  return isSaveThreadRunning;  
	}
	
	/**
	 * The thread sees the flag at its next loop check and reports OnInsertCancel; a batch already
	 * inside saveCardToMobile runs to its end.
	 */
	public void stopSaving(){
	    cancelNotification();
        stopSaveThread = true;
	}
	
	private void initSaveCallBack() {
		saveCardsToContactsListener = new Contact.SaveCardsToContactsListener() {

			@Override
			public void OnProgressChanged(int progress) {
				// The value passed in is not sent on; uiHandler advances its own counter once per
				// message.
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_SAVE_PROGRESS;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void OnInsertFinished() {
				// Fewer than 5 ids delays the finish message by 1000 ms, so the dialog stays up
				// for at least that second.
				if (mSelectedIds.size() < 5) {
					uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 1000);
				} else {
					uiHandler.sendEmptyMessage(MSG_SAVE_FINISHED);
				}
				// Cleared on the save thread before the finish message is handled, so a new save
				// can start while the dialog is still closing.
				isSaveThreadRunning = false;
			}

			@Override
			public void OnInsertError() {
				uiHandler.sendEmptyMessage(MSG_SAVE_ERROR);
				DebugLog.logd("OnInsertError");
				isSaveThreadRunning = false;
			}

			@Override
			public void OnInsertCancel() {
				uiHandler.sendEmptyMessage(MSG_SAVE_CANCEL);
				DebugLog.logd("OnInsertCancel");
				isSaveThreadRunning = false;
				// Also resets the stop flag so the next save is not stopped at once.
				stopSaveThread = false;
			}
		};
	}

	/**
	 * Bound to the main looper so messages sent from the save thread can touch the dialog and run
	 * callbacks.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_START:
				progress = 0;

				if (mSaveStartRunnable != null) {
					mSaveStartRunnable.run();
				}
				break;
			case MSG_UPDATE_SAVE_PROGRESS:
				if (showNotification) {
					if(mRoundProgressDialog!= null){
    					// The first update opens the dialog with max set to the id count, e.g. 250
    					// ids gives max 250; later updates only set the current count.
    					if (!mRoundProgressDialog.isShowing()) {
    						mRoundProgressDialog.show();
    						mRoundProgressDialog.setMax(mSelectedIds.size());
    					}
    					mRoundProgressDialog.setProgress(progress);
					}
				}
				progress++;
				break;
			case MSG_SAVE_FINISHED:

				if (showNotification) {
					if(mRoundProgressDialog!= null){
						mRoundProgressDialog.dismiss();
					}
				}
				if (mSaveFinishRunnable != null) {
					mSaveFinishRunnable.run();
				}
				break;
			case MSG_SAVE_CANCEL:
			    if (showNotification) {
                    if(mRoundProgressDialog!= null){
                        cancelNotification();
                        mRoundProgressDialog.dismiss();
                    }
                }
				break;
			case MSG_SAVE_ERROR:

				if (showNotification) {
					if(mRoundProgressDialog!= null){
						cancelNotification();
						mRoundProgressDialog.dismiss();
					}
				}
				// Any insert error shows the authorityLimit message, whether or not the dialog is
				// in use.
				ToastUtil.showMessage(mContext.getApplicationContext(),
						mContext.getString(R.string.authorityLimit));
				break;
			}
		}
	};

	private void showSaveCardsNoticeDialog() {
		// Starts a thread only when none is running; otherwise the toast is the only effect beyond
		// the fields save already set.
		if (!isSaveThreadRunning) {
			isSaveThreadRunning = true;
			stopSaveThread = false;
			new SaveCardsThread().start();
		}else{
			ToastUtil.makeText(mContext, mContext.getString(R.string.saving_to_local_wait), 
					Toast.LENGTH_LONG).show();
		}
	}

	private class SaveCardsThread extends Thread {

		@Override
		public void run() {
			// With a null or empty list the flag is cleared and no listener call is made, so the
			// finish runnable never runs.
			if (mSelectedIds == null || mSelectedIds.size() == 0) {
				isSaveThreadRunning = false;
				return;
			}
			saveCardsToContactsListener.OnProgressChanged(0);
			uiHandler.sendEmptyMessage(MSG_SAVE_START);
			int maxProgress = 100;
			// Save the selected cards in batches of at most 100
			List<String> cacheIds = new ArrayList<String>(maxProgress);
			// For 250 ids, adding the 101st flushes ids 1 to 100 and the 201st flushes 101 to 200;
			// the remaining 50 go out after the loop. The stop flag is checked before each id.
			for (int i = 0, size = mSelectedIds.size(); i < size &&!stopSaveThread; i++) {
				if (cacheIds.size() >= maxProgress) {
					saveCardToMobile(mContext, cacheIds);
					cacheIds.clear();
				}
				cacheIds.add(mSelectedIds.get(i));

			}
			
			if(cacheIds.size()>0  && !stopSaveThread) {
				saveCardToMobile(mContext, cacheIds);
				cacheIds.clear();
			}
			// A stop requested after the last batch still reports cancel rather than finish.
			if(saveCardsToContactsListener !=null){
				if(stopSaveThread){
					saveCardsToContactsListener.OnInsertCancel();
				}else{
					saveCardsToContactsListener.OnInsertFinished();
				}
			}
			Behaviour.addAction("1008", mContext);
			isSaveThreadRunning = false;
		}
	}




	public void saveCardToMobile(Context context, Card card) {
		List<Card> cards = new ArrayList<Card>();
		cards.add(card);
		Contact.saveCardsToMobile(context, cards, null);
	}

	private void saveCardToMobile(Context mContext, List<String> ids) {
		// Loads the Card entities for this batch of ids.
		List<Card> cards = Cards.returnAllCardByCardId(mContext,ids);
		Map<String, Card> updateLocalCard = new HashMap<String, Card>();
		Map<String, Card> insertLocalCard = new HashMap<String, Card>();
		SaveContactController saveContactController = new SaveContactController(
				mContext);
		ReadContactController readContactController  = ReadContactController.getInstance();
		// Wait until the local contacts have been read before saving
		if(readContactController.isRead()){
			final boolean[] readEnded = {false};
			readContactController.setOnReadContactListener(new ReadContactController.OnReadContactListener() {
				
				@Override
				public void onReadEnd() {
					synchronized (SaveToContactsHelper.this) {
						readEnded[0] = true;
						SaveToContactsHelper.this.notify();
					}
				}
			});
			synchronized (this) {
				try {
					while (!readEnded[0] && readContactController.isRead()) {
						this.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// endDealLocalContact here and startDealLocalContact after the last write bracket the
		// batch writes.
		ReadContactController.read(mContext);
		((JwApplication)ContextManager.getContext()).endDealLocalContact();
		int i = 0;
		for (Card card : cards) {
			// "-1" means no matching raw contact, so the card is inserted under keys "0", "1",
			// ...; otherwise it is keyed by raw id for update, and two cards with the same raw id
			// leave only the later one.
			String id = saveContactController.findContactRawId(card);
			if ("-1".equals(id)) {
				insertLocalCard.put("" + i++, card);
			} else {
				updateLocalCard.put(id, card);
			}
		}
		List<ContactModel> contactModels = Contact.saveContactBatch(false,
				insertLocalCard, mContext.getContentResolver(),
				new OnSaveContactListener() {

					@Override
					public void onContactProgress(int progress) {
						if (saveCardsToContactsListener != null) {
							saveCardsToContactsListener.OnProgressChanged(progress);
						}
					}
				});
		// Update progress is offset by the insert count: with 30 inserts, update progress 5 is
		// reported as 35.
		final int count2 = insertLocalCard.size();
		Contact.updateContactBatch(contactModels, updateLocalCard,
				mContext.getContentResolver(), new OnSaveContactListener() {

					@Override
					public void onContactProgress(int progress) {
						if (saveCardsToContactsListener != null) {
							saveCardsToContactsListener
									.OnProgressChanged(count2
											+ progress);
						}
					}
				});
		// Writes the raw contact ids from the batch results back onto the cards.
		saveContactController.updateBatchCardRawContactId(contactModels);
		((JwApplication)ContextManager.getContext()).startDealLocalContact();
	}

	/**
	 * Removes the success notification, then posts the saving notification; tapping it opens
	 * NavigatTabActivity with NEW_TASK and CLEAR_TOP, and the second setDefaults call replaces the
	 * first.
	 */
	private void showNotification() {
		nm = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID_SAVE_SUCCESS);

		Intent intent = new Intent(mContext, NavigatTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(mContext,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	mNotification = new Notification();
	mNotification.flags = Notification.FLAG_AUTO_CANCEL| Notification.FLAG_ONGOING_EVENT;
	Notification.Builder builder = new Notification.Builder(mContext);
		builder
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentTitle(mContext.getString(R.string.app_name))
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.noti_saving)
			.setTicker(mContext.getString(R.string.saving_to_local))
			.setContentText(mContext.getString(R.string.saving_to_local))
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
			.setContentIntent(pendingIntent);
		mNotification = builder.build();
		nm.notify(NOTIFICATION_ID_SAVING, mNotification);
		 
	}
	/**
	 * Does nothing before showNotification has run or once a stop is requested; the text reads
	 * progress over the id count, e.g. 40/250.
	 */
	private void updateNotification(int progress){
		if(nm == null || mNotification == null) return;
		if(stopSaveThread) return;
		int total = 0 ;
		if(mSelectedIds!= null)
			total = mSelectedIds.size();
		String tickerText = mContext.getString(R.string.saving_to_local_percent) + progress +"/" + total;
		Notification.Builder builder = new Notification.Builder(mContext);
		builder
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.jvicon)
			.setContentTitle(mContext.getString(R.string.app_name))
			.setContentText(tickerText)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
			.setContentIntent(pendingIntent);
		mNotification = builder.build();
		nm.notify(NOTIFICATION_ID_SAVING, mNotification);
	}
	/**
	 * nm is set only by showNotification, so before that this does nothing.
	 */
	private void cancelNotification(){
		if(nm != null)
			nm.cancel(NOTIFICATION_ID_SAVING);
		
	}

}
