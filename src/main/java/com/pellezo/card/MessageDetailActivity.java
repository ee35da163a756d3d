package com.pellezo.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.CardConstants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.dao.CardDao;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ContactTable;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.menu.ActionMenu;
import com.pellezo.card.menu.ActionMenuItem;
import com.pellezo.card.menu.OnActionMenuListener;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.DisplayUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.util.IdFormatter;
import com.pellezo.card.util.TextJoiner;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;
import com.pellezo.card.widget.WebImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Detail list for one message category, chosen by the "msgdetail" extra: 100 new-people messages
 * with recommended cards, 101 card updates, 102 exchange requests. Any other value leaves the
 * title and buttons at their layout defaults.
 */
public class MessageDetailActivity extends BaseTabSubActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		OnActionMenuListener {

	private View footerView;
	RecommendAdapter recommendAdapter;
	MessageAdapter messageAdapter;
	
	ProgressDialog loadingDialog;
	ProgressDialog handleDialog;
	ProgressDialog actionDialog;
	
//	实际消息数量
	int messageCount;
	
//	消息类型
	int messageType;
	
	
	Contact selectedMessage;
	
	private int lastVisibleIndex;

	private int currentPage = 1;
	private int pageSize;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy. It is null
	 * whenever no instance is alive. MessageDetailActivity$MessageAdapter$1 uses it for its
	 * prompt.
	 */
	public static MessageDetailActivity currentInstance = null;

	ListView recommendList;
	RelativeLayout emptyView;
	private ImageView emptyIcon;
	Button updateAllButton;
	private int unreadCount = 0;
	/**
	 * Source for load-more paging. Each tap copies up to three more entries from here into
	 * messages, and messageCount tracks how many were copied.
	 */
	List<Contact> allMessages;
	List<RecommendCard> recommendCards = new ArrayList<RecommendCard>();
	List<Contact> messages = new ArrayList<Contact>();
	Context activityContext;
	private ActionMenu actionMenu;
	private boolean isLoadingMore;
	DeleteRequestTask requestTask;
	String myCardId = null;
	private int lastClickedPosition;
	/**
	 * Index into recommendCards (list position minus messageCount) of the card whose exchange
	 * button was tapped.
	 */
	int pendingRecommendIndex;
	/**
	 * Index into recommendCards of the card opened with request code 200. The result updates that
	 * entry.
	 */
	private int selectedRecommendIndex;
	RelativeLayout messageExchangeLayout;

	private Handler handler = new ResultHandler(this);
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_message);
        
        activityContext = this;
        currentInstance = this;
        
        // Falls back to "0" when no user id is stored. The value is spliced into SQL selections
        // throughout.
        userId = AppPreferences.getString("userID", "0");
        myCardId = Contact.queryMyCardId(userId);
        
		
        emptyView = (RelativeLayout)this.findViewById(R.id.empty_view);
        emptyIcon = (ImageView)this.findViewById(R.id.empty_icon);
		messageExchangeLayout = (RelativeLayout)this.findViewById(R.id.messageexchange);
        
        footerView = this.findViewById(R.id.card_detail_footer_view);
        recommendList = (ListView)this.findViewById(R.id.recommendlist);
        recommendList.setOnItemClickListener(this);
        recommendList.setOnItemLongClickListener(this);
        recommendList.setEmptyView(emptyView);
        
        
        updateAllButton = (Button)this.findViewById(R.id.btnUpdateAll);
        updateAllButton.setOnClickListener(this);
        findViewById(R.id.recommend_btnReturn).setOnClickListener(this);
        
        messageType = this.getIntent().getIntExtra("msgdetail", -1);
        unreadCount = this.getIntent().getIntExtra("unReadcount", 0);
        
        if (messageType == 100) {// 加入新人消息
        	messageExchangeLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
        	recommendList.setDivider(null);
        	recommendList.setDividerHeight(0);
			((TextView)this.findViewById(R.id.btnTitle)).setText(R.string.join_new_people);
			updateAllButton.setVisibility(View.GONE);
			// Must stay after setEmptyView. With no adapter set yet, that call shows the empty
			// view at once, so it is hidden here until loadMessages sets an adapter.
			emptyView.setVisibility(View.GONE);
			emptyIcon.setBackgroundResource(R.drawable.meiyouhuanmingpianqingqiu);
		} else if (messageType == 101){// 名片更新
			updateAllButton.setText(R.string.update_all);
			int padding = DisplayUtils.getInstance(this.getApplication()).dp2px(10.0F);
			updateAllButton.setPadding(padding, 0, padding, 0);
			((TextView)this.findViewById(R.id.btnTitle)).setText(R.string.business_card_update);
			emptyIcon.setBackgroundResource(R.drawable.meiyoumingpiangengxinxinxi);
			
		} else if (messageType == 102){// 交换请求
			this.updateAllButton.setText(R.string.all_agreed);
			((TextView)this.findViewById(R.id.btnTitle)).setText(R.string.exchanging_requests);
			emptyIcon.setBackgroundResource(R.drawable.meiyouhuanmingpianqingqiu);
			// Only the exchange-request screen builds the action menu. For other types actionMenu
			// stays null.
			actionMenu = new ActionMenu(this, this);
		}
        
        updateHandler = new ListUpdateHandler(this);
        
         
        // Type 100 loads once here. Types 101 and 102 reload in onResume instead, so returning
        // from a detail screen shows fresh data.
        if (messageType == 100) {
        	loadMessages();
		}
    } 
      
	@Override
    public void onResume() {  
        super.onResume(); 
        
        if (messageType == 101) {
        	refreshMessageList();
        	
        } else if (messageType == 102){
        	// Disabled before the exchange requests are reloaded on a worker thread.
        	messageExchangeLayout.setEnabled(false);
        	
        	Thread exchangeThread = new Thread(new ExchangeRequestLoader(this));
        	exchangeThread.start();
        }
    }  
      
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        // Cleared so the static field does not keep a destroyed activity reachable.
        currentInstance = null;
    }

	@Override
	public final void onMenuItemSelected(ActionMenuItem item){
		switch (item.id) {
		case R.id.menu_agree_all:
			if (TextUtils.isEmpty(JwApplication.getMyCard().cardID)) {
				JwApplication.getMyCard().userID = userId;
				CardDao.saveMyCard(this, JwApplication.getMyCard());
			}
			if (CommonUtils.isCardComplete()) {
				this.showConfirmDialog(this, true);
			} else {
				DeviceUtils.promptCompleteCard(this);
			}
			break;
		case R.id.menu_ignore_all:
			this.showConfirmDialog(this, false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reloads card-update messages for the current user. Sorting must come before
	 * resetUnreadCount, which marks the first unreadCount entries of the sorted list.
	 */
	final void refreshMessageList(){
		messages = ContactTable.query(this, null, "userid=" + userId + " and (type=" + Contact.TYPE_CARD_UPDATE + ")", null);
		if (messages != null) {
			messageCount = messages.size();
		}
		sortMessages(messages);
		resetUnreadCount(messages);
		if (messageAdapter == null) {
			messageAdapter = new MessageAdapter(this, this);
			recommendList.setAdapter(messageAdapter);
		} else {
			messageAdapter.notifyDataSetChanged();
		}

		updateAllButton.setEnabled((messages.size() > 0));
		if (!updateAllButton.isEnabled()) {
			updateAllButton.setTextColor(this.getResources().getColor(R.color.button_text_no_enable));
		}
	}

	static void resetUnreadCountOf(MessageDetailActivity activity, List<Contact> contactList) {
		activity.resetUnreadCount(contactList);
	}
	
	// 把前 unreadCount 条消息标为未读
	private void resetUnreadCount(List<Contact> contactList){
		// The count is consumed: it is zeroed after one pass, so the refresh on every onResume
		// marks entries only once. It stops at the list end, e.g. unreadCount 5 with 3 messages
		// marks all 3.
		if (unreadCount > 0) {
			for (int i = 0; i < unreadCount; i++) {
				if (i == contactList.size())
					break;
				Contact contact = contactList.get(i);
				contact.isRead = "0";
			}
			unreadCount = 0;
		}
	}
	
	final void loadMessages(){
		// The dialog is cancelable (last argument), and LoadingDismissListener runs whenever it
		// closes.
		loadingDialog = ProgressDialog.show(this, "", this.getString(R.string.loaddataing), true, true);
		loadingDialog.setOnDismissListener(new LoadingDismissListener(this));
		new MessageLoadThread(this).start();
	} 

	static void sortMessagesOf(MessageDetailActivity activity, List<Contact> contactList) {
		activity.sortMessages(contactList);
	}
	
	private void sortMessages(List<Contact> contactList){
		Collections.sort(contactList, new MessageTimeComparator(this));
	}

	static void updateStatusOf(MessageDetailActivity activity, Contact contact) {
		activity.updateStatusFor(contact);
	}
	
	/**
	 * Caches a display status for the message in statusMap, using the codes listed at the field.
	 * Keyed by sourceId, or by cardId when sourceId is "-1".
	 */
	private void updateStatusFor(Contact contact){
		if (contact != null) {
			// With a local card row: stored or reqStatus "2" gives 0, "1" gives 2, and "0" or
			// anything else gives 1. Without a row, the preference "<userId>_req_<sourceId>" holds
			// the same codes and defaults to "0".
			if (!"-1".equals(contact.sourceId)) {
				CardInfo cardInfo = CardDao.queryCard(this,
						"userid=" + userId + " AND targetId=" + contact.sourceId);
				if (cardInfo != null && !TextUtils.isEmpty(cardInfo.cardID)) {
					if ("true".equals(cardInfo.store) || "2".equals(cardInfo.reqStatus) ) {
						statusMap.put(contact.sourceId, 0);
						
					} else if ("0".equals(cardInfo.reqStatus)) {
						statusMap.put(contact.sourceId, 1);
					} else if ("1".equals(cardInfo.reqStatus)) {
						statusMap.put(contact.sourceId, 2);
					} else {
						statusMap.put(contact.sourceId, 1);
					}
				} else {
					String status = AppPreferences.getString(userId + "_req_" + contact.sourceId, "0");
					if ("0".equals(status)) {
						statusMap.put(contact.sourceId, 1);
					} else if ("1".equals(status)) {
						statusMap.put(contact.sourceId, 2);
					} else if ("2".equals(status)) {
						statusMap.put(contact.sourceId, 0);
					} else {
						statusMap.put(contact.sourceId, 1);
					}
				}
			} else {
				// Invite entry with no card ID either: there is nothing to key on, so no status is
				// stored.
				if ("-1".equals(contact.cardId)) {
					return;
				}
				CardInfo cardInfo = CardDao.queryCard(this,
						"userid=" + userId + " AND cardid=" + contact.cardId);
				// A card row whose reqStatus is neither "0" nor "1" leaves any earlier entry
				// unchanged.
				if (cardInfo != null && !TextUtils.isEmpty(cardInfo.cardID)) {
					if ("0".equals(cardInfo.reqStatus)) {
						statusMap.put(contact.cardId, 3);
					} else if ("1".equals(cardInfo.reqStatus)) {
						statusMap.put(contact.cardId, 4);
					}
				} else {
					// Without a card row, any stored value other than "0" counts as invited.
					String status = AppPreferences.getString(userId + "_req_" + contact.cardId, "0");
					if ("0".equals(status)) {
						statusMap.put(contact.cardId, 3);
					} else {
						statusMap.put(contact.cardId, 4);
					}
				}
			}
		}
		
	}
	
	Handler updateHandler;
	String userId;
	// 状态：0 已是联系人，1 可交换，2 已发送，3 可邀请，4 已邀请，5 处理中
	HashMap<String, Integer> statusMap;
	int totalCount;
	
	/**
	 * Status 0 for a known sender opens the card itself. Everything else opens the contact detail
	 * with request code 100. Expects statusMap to hold an entry for a real sourceId, as
	 * updateStatusFor leaves one.
	 */
	static void openRecommendDetail(MessageDetailActivity activity, Contact contact){
		if (contact != null) {
			activity.selectedMessage = contact;
			if (!"-1".equals(contact.sourceId) && activity.statusMap.get(contact.sourceId).intValue() == 0) {// 显示名片详情
				Intent intent = new Intent(activity.activityContext, CardDetailActivity.class);
				Bundle paramBundle = new Bundle();
				// The message has no card ID, so it borrows one from the local card row matching
				// the sender, when such a row exists.
				if ("-1".equals(contact.cardId)) {
					CardInfo cardInfo = CardDao.queryCard(activity,
							"userid=" + activity.userId + " AND targetId=" + contact.sourceId);
					if (cardInfo != null && !TextUtils.isEmpty(cardInfo.cardID)) {
						contact.cardId = cardInfo.cardID;
					}
				}
				paramBundle.putString("cardId",contact.cardId); 
				paramBundle.putString("userId", contact.userId);
				paramBundle.putString("actType", "1");
				intent.putExtras(paramBundle);
				activity.startActivity(intent);
			} else {// 联系人详情
				Intent intentDetail = new Intent(activity.activityContext, ContactDetailActivity.class);
				Bundle paramBundle = new Bundle();
				paramBundle.putString("cardId", contact.cardId);
				paramBundle.putString("userId", contact.userId);
				paramBundle.putString("targetId", contact.sourceId);
				paramBundle.putString("name", contact.name);
				paramBundle.putString("cmp", contact.company);
				paramBundle.putString("pos", contact.title);
				paramBundle.putString("picpath", contact.photo);
				paramBundle.putString("msgid", contact.msgId);
				paramBundle.putString("text", contact.text);
				paramBundle.putBoolean("fromrecommend", true);
				if (activity.statusMap.get(contact.sourceId) != null) {
					paramBundle.putInt("status", activity.statusMap.get(contact.sourceId).intValue());
				} else {
					paramBundle.putInt("status", 1);
				}
				paramBundle.putString("fcount", contact.friendCount);
				paramBundle.putString("concount", contact.contactCount);
				paramBundle.putString("bsvcount", contact.contactedCount);
				paramBundle.putSerializable("msg", new MessageItem(contact));
				if (contact.type.equals(Contact.TYPE_IN_CONTACTS)) {
					paramBundle.putInt("type", MessageActivity.typeEditInfo);
					intentDetail.putExtras(paramBundle);
				} else if (contact.type.equals(Contact.TYPE_RECOMMEND)) {
					paramBundle.putInt("type", MessageActivity.typeEditInfo);
					paramBundle.putBoolean("recommend", true);
					intentDetail.putExtras(paramBundle);
				} else if (contact.type.equals(Contact.TYPE_CARD_INFO)) {
					paramBundle.putInt("type", MessageActivity.typeCardInfo);
					intentDetail.putExtras(paramBundle);
				} else if (contact.type.equals(Contact.TYPE_HAS_YOUR_CARD)) {
					paramBundle.putInt("type", MessageActivity.typeCompany);
					paramBundle.putInt("status", activity.statusMap.get(contact.sourceId).intValue());
					intentDetail.putExtras(paramBundle);
				} else if (contact.type.equals(Contact.TYPE_SECRETARY) || contact.type.equals(Contact.TYPE_LAST)) {
					paramBundle.putInt("type", 
							contact.type.equals(Contact.TYPE_SECRETARY) ? MessageActivity.typeSecretary : MessageActivity.typeLast);
					paramBundle.putString("msgtype", contact.type);
					intentDetail.putExtras(paramBundle);
				} else if (contact.type.equals(Contact.TYPE_COLLECT)) {
					paramBundle.putInt("type", MessageActivity.typeEditInfo);
					paramBundle.putBoolean("collect", true);
					intentDetail.putExtras(paramBundle);
				} else {
					// Unknown message types show a notice and open nothing.
					MessageActivity.showUnsupportedType();
					return;
				}
				activity.startActivityForResult(intentDetail, 100);
			}
		}
	}

	static void openMessageDetailOf(MessageDetailActivity activity, Contact contact) {
		activity.openMessageDetail(contact);
	}
	
	/**
	 * Card-update entry: looks up the sender's card row, which must not be null. No card ID means
	 * the card is gone, and the dialog's listener receives the msgId. Stored cards open as card
	 * detail and are marked viewed; others open as contact detail.
	 */
	private void openMessageDetail(Contact contact){
		if (contact == null ) {
			return;
		}
		
		CardInfo cardInfo = new CardInfo();
		cardInfo.setUserID(userId);
		cardInfo.setTargetId(contact.sourceId);
		CardInfo card = CardDao.queryCard(this,
				"userid=" + cardInfo.getUserID() + " AND targetId=" + cardInfo.getTargetId());
		if (TextUtils.isEmpty(card.getCardID())) {
			new AlertDialogBuilder(this)
					.setTitle(getString(R.string.prompt))
					.setMessage(getString(R.string.card_not_found))
					.setPositiveButton(R.string.i_know, new CardNotFoundListener(this, contact.msgId)).show();
		} else {
			Bundle paramBundle = new Bundle();
			paramBundle.putString("cardId",contact.cardId);
			paramBundle.putString("userId", contact.userId);
			paramBundle.putString("targetId", contact.sourceId);
			paramBundle.putString("name", contact.name);
			paramBundle.putString("cmp", contact.company);
			paramBundle.putString("pos", contact.title);
			paramBundle.putString("picpath", contact.photo);
			paramBundle.putString("msgid", contact.msgId);
			paramBundle.putSerializable("msg", new MessageItem(contact));
			if ("true".equals(card.getStore())) {//显示名片详情
				Intent intent = new Intent(activityContext, CardDetailActivity.class);
				// Replaces the message's cardId put above with the local row's id.
				paramBundle.putString("cardId",card.getCardID());
				paramBundle.putString("actType","1");
				paramBundle.putInt("fcount", card.getfCardsCount());
				CardDao.markViewed(activityContext, card.getUserID(),card.getCardID(), true);
				intent.putExtras(paramBundle);
				// Request 101 has no case in onActivityResult. Only the adapter refresh at its top
				// runs.
				this.startActivityForResult(intent, 101);
			} else {//显示联系人详情
				Intent intent = new Intent(activityContext, ContactDetailActivity.class);
				paramBundle.putInt("type", MessageActivity.typeEditInfo);
				paramBundle.putString("cardId", card.getCardID());
				paramBundle.putInt("fcount", card.getfCardsCount());
				paramBundle.putInt("concount", card.getfContactCount());
				paramBundle.putInt("bsvcount", card.getfContactedCount());
				paramBundle.putBoolean("updatemessage", true);
				intent.putExtras(paramBundle);
				this.startActivityForResult(intent, 101);
			}
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Runs for every request code, before the switch, so edits made on the detail screen show
		// up.
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Result 101 is forwarded to the handler as message 100 and skips the status and field
			// updates.
			if (resultCode == 101) {
				handler.sendEmptyMessage(100);
				
				return;
			}
			updateStatusFor(selectedMessage);
			if (data != null && selectedMessage != null) {
				String imgUrl = data.getStringExtra("pic");
				String name = data.getStringExtra("name");
				String position = data.getStringExtra("title");
				String company = data.getStringExtra("company");
				// Returned fields are copied into the message and its stored row only when a
				// picture or name came back. Title and company alone are not written. The row is
				// matched by user, sender and message type.
				if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(name)) {
					String temp = "userid=" + userId + " and sourceId="
							+ selectedMessage.sourceId + " and type=" + selectedMessage.type;
					ContentValues values = new ContentValues();
					if (!TextUtils.isEmpty(imgUrl)) {
						selectedMessage.photo = imgUrl;
						values.put("sourcePhoto", imgUrl);
					}
					if (!TextUtils.isEmpty(name)) {
						selectedMessage.name = name;
						values.put("sourceName", name);
					}
					if (!TextUtils.isEmpty(position)) {
						selectedMessage.title = position;
						values.put("sourceTitle", position);
					}
					if (!TextUtils.isEmpty(company)) {
						selectedMessage.company = company;
						values.put("sourceCompany", company);
					}
					ContactTable.update(activityContext, values, temp, null);
				}
			}
			if (recommendAdapter == null) {
				recommendAdapter = new RecommendAdapter(this, this);
				recommendList.setAdapter(recommendAdapter);
			} else {
				recommendAdapter.notifyDataSetChanged();
			}
			break;
//			名片详情页面返回状态
		case 200:
			if (data != null) {
				String status = data.getStringExtra("reqstatus");
				if (!TextUtils.isEmpty(status)) {
					if (recommendCards != null && recommendCards.size() >= selectedRecommendIndex) {
						if ("1".equals(status)) {
							recommendCards.get(selectedRecommendIndex).setReqStatus(1);
							recommendAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	public final void markAllRead(){
		if (messageType == 101) {
			ContentValues values = new ContentValues();
			values.put("isread", "1");
			ContactTable.update(this, values, "userid=" + userId + " and (type=" + Contact.TYPE_CARD_UPDATE + ")", null);
			messages = ContactTable.query(this, null, "userid=" + userId + " and (type=" + Contact.TYPE_CARD_UPDATE + ")", null);
			sortMessages(messages);
			if (messageAdapter == null) {
				messageAdapter = new MessageAdapter(this, this);
				recommendList.setAdapter(messageAdapter);
			} else {
				messageAdapter.notifyDataSetChanged();
			}

			updateAllButton.setEnabled((messages.size() > 0));
			if (!updateAllButton.isEnabled()) {
				updateAllButton.setTextColor(this.getResources().getColor(R.color.button_text_no_enable));
			} else {
				updateAllButton.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	static void deleteMessageAt(MessageDetailActivity activity, int position) {
		// Card updates (101) are deleted locally and at once. New-people (100) and exchange (102)
		// messages are deleted through the server by msgId.
		if (activity.messageType != 100 && activity.messageType != 102) {
			if (activity.messageType == 101) {
				MessageActivity.deleteMessage(activity.activityContext, activity.userId,
						activity.messages.get(position).sourceId, null);
				activity.messages.remove(position);
				if (position == 0) {
					MessageActivity.refreshLastMessage();
				}
				activity.updateHandler.sendEmptyMessage(1);
			}
		} else if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtils.showWithIcon(activity.getApplicationContext(), activity.getString(R.string.network_isslow),
					R.drawable.toast_fail, 0);
		} else {
			// At most one delete request runs: a running one is cancelled before the next starts.
			if (activity.requestTask != null && activity.requestTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.requestTask.cancel(true);
			}
			activity.actionDialog = ProgressDialog.show(activity.activityContext, "",
					activity.getString(R.string.rev_handle), true, true);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", activity.userId);
			params.put("ids", activity.messages.get(position).msgId);
			activity.requestTask = new DeleteRequestTask(activity, activity, position);
			activity.requestTask.request(params);
		}
	}

	static void exchangeCard(MessageDetailActivity activity, Contact contact) {
		// Refreshed first so the status 5 set by handleAddClick shows a spinner while the request
		// runs.
		activity.recommendAdapter.notifyDataSetChanged();
		CardService.requestExchange(activity, activity.userId, contact.sourceId, "-1", true, true,
				CardConstants.SOURCE_NEW_PEOPLE, "", null, new ExchangeCallback(activity, activity, false, false, contact));
	}

	static void inviteCard(MessageDetailActivity activity, Contact contact) {
		activity.recommendAdapter.notifyDataSetChanged();
		CardService.sendInvite(activity, activity.userId, contact.cardId,
				new InviteCallback(activity, activity, false, false, contact));
	}

	/**
	 * Writes reqstatus on the current user's card rows matched by targetId, or by cardId when
	 * targetId is empty. Returns the number of rows changed.
	 */
	static int updateRequestStatus(MessageDetailActivity activity, String targetId, String cardId, int status) {
		String selection;
		String[] selectionArgs;
		if (TextUtils.isEmpty(targetId)) {
			selection = "cardid=? AND userid=?";
			selectionArgs = new String[]{IdFormatter.format(cardId), activity.userId};
		} else {
			selection = "targetId=? AND userid=?";
			selectionArgs = new String[]{IdFormatter.format(targetId), activity.userId};
		}
		ContentValues values = new ContentValues();
		values.put("reqstatus", String.valueOf(status));
		return activity.getContentResolver().update(JwProvider.CARD_URI, values, selection, selectionArgs);
	}

	static void updateAll(MessageDetailActivity activity, boolean confirmed, boolean showProgress) {
		boolean hasUnstoredCard = false;
		// A complete own card is required only when at least one sender's card is not stored
		// locally. The scan stops at the first such card.
		for (int i = 0; i < activity.messages.size(); i++) {
			Contact contact = activity.messages.get(i);
			CardInfo cardInfo = CardDao.queryByTarget(activity.activityContext, contact.userId, contact.sourceId);
			if (cardInfo != null && cardInfo.store.equals("false")) {
				hasUnstoredCard = true;
				break;
			}
		}
		if (hasUnstoredCard && !CommonUtils.isCardComplete()) {
			DeviceUtils.promptCompleteCard(activity);
		} else {
			activity.actionDialog = ProgressDialog.show(activity.activityContext, "",
					activity.getString(R.string.dlg_msg_updating), true, true);
			new UpdateAllThread(activity, true, true).start();
		}
	}

	static void handleAllRequests(MessageDetailActivity activity, boolean agree) {
		activity.actionDialog = ProgressDialog.show(activity.activityContext, "", activity.getString(R.string.rev_handle),
				true, true);
		new HandleAllThread(activity, agree).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		lastClickedPosition = position;
		// Positions below messageCount are messages. Marking read here changes only the in-memory
		// entry.
		if (position < messageCount) {
			if ("0".equals(messages.get(position).isRead)) {
				messages.get(position).isRead = "1";
			}
			if (messageType == 101) {
				openMessageDetail(messages.get(position));
			} else if (messageType == 102){
				Contact contact = messages.get(position);
				if (contact == null) {
					return;
				}
				Intent intent = new Intent(activityContext, ContactDetailActivity.class);
				Bundle paramBundle = new Bundle();
				paramBundle.putString("cardId", contact.cardId);
				paramBundle.putString("userId", userId);
				paramBundle.putString("targetId", contact.sourceId);
				paramBundle.putString("name", contact.name);
				paramBundle.putString("cmp",contact.company);
				paramBundle.putString("pos", contact.title);
				paramBundle.putString("picpath", contact.photo);
				paramBundle.putString("msgid", contact.msgId);
				paramBundle.putSerializable("msg", new MessageItem(contact));
				paramBundle.putString("picurl", contact.photo);
				paramBundle.putInt("type", MessageActivity.typeSingleImage);
				intent.putExtras(paramBundle);
				this.startActivityForResult(intent, 102);
			}
		} else {
			if (CommonUtils.isFastClick()) {
				return;
			}
			// Recommend index = position minus header rows minus messages. E.g. 1 header, 3
			// messages and position 5 give index 1.
			int actualPosition = messages != null ? position - recommendList.getHeaderViewsCount() - messages.size() : position
					- recommendList.getHeaderViewsCount();

			if (recommendCards != null
					&& actualPosition < recommendCards.size()) {
				if (recommendCards.get(actualPosition) != null) {
					selectedRecommendIndex = actualPosition;
					ChangeCardDetailActivity.start(this,
							buildCardRecord(recommendCards.get(selectedRecommendIndex)), 200,
							CardConstants.SOURCE_RECOMMEND_DETAIL);
				}

			}
		}
	}
	
	/**
	 * Converts a recommendation into an unsaved card record (store "false") for the change-card
	 * detail screen. A null input gives an empty record.
	 */
	private CardInfo buildCardRecord(RecommendCard recommendCard){
		CardInfo cardInfo = new CardInfo();
		if (recommendCard != null) {
			cardInfo.setUserID(userId);
			cardInfo.setCardID(recommendCard.getCardId());
			cardInfo.setTargetId(recommendCard.getUserId());
			cardInfo.setCompany(recommendCard.getCompany());

			String[] emails = recommendCard.getEmail();
			// Multiple values are joined with "@@@", the separator that is split again when rows
			// are shown; e.g. {"a","b"} becomes "a@@@b". Empty arrays leave the field unset.
			if (emails != null && emails.length > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < emails.length; i++) {
					if (i != emails.length - 1) {
						builder.append(emails[i]).append("@@@");
					} else {
						builder.append(emails[i]);
					}
				}
				cardInfo.setEmail(builder.toString());
			}

			String[] phones = recommendCard.getMobile();
			if (phones != null && phones.length > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < phones.length; i++) {
					if (i != phones.length - 1) {
						builder.append(phones[i]).append("@@@");
					} else {
						builder.append(phones[i]);
					}
				}
				cardInfo.setMobile(builder.toString());
			}

			cardInfo.setPosition(recommendCard.getTitle());
			cardInfo.setStore("false");
			cardInfo.setCardType("0");
			cardInfo.name = recommendCard.getName();
			cardInfo.setIsupload("1");
			cardInfo.setIssuccess("1");
			cardInfo.setPhotoRemotePath(recommendCard.getHeadUrl());
			cardInfo.setReqStatus(recommendCard.getReqStatus() + "");
		}
		return cardInfo;
	}

	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btnUpdateAll:
			
			
			if (messageType == 101) {
				new AlertDialogBuilder(this)
				.setTitle(R.string.update_all)
				.setMessage(R.string.get_card_not_contact)
				.setPositiveButton(R.string.sure, new UpdateAllConfirmListener(this))
				.setNegativeButton(R.string.cancel, null)
				.create().show();
				
			
			} else if (messageType == 102) {
				
				// Login mode "5" must register first, and nothing else happens.
				if (AppPreferences.getString("loginMode", "0").equals("5")){
		        	RegisterActivity.start(this, 3);
		        	return;
		        }
				
				if (TextUtils.isEmpty(JwApplication.getMyCard().cardID)) {
					JwApplication.getMyCard().userID = userId;
					CardDao.saveMyCard(this, JwApplication.getMyCard());
				}
				
				if (CommonUtils.isCardComplete()) {
					showConfirmDialog(this, true);
				} else {
					DeviceUtils.promptCompleteCard(this);
				}
			}
			
			break;
		case R.id.recommend_btnReturn:
			// The last message goes back to the caller as "msg", or null when there are none. The
			// back key does the same.
			Intent intent = new Intent();
			Contact msg = null;
			if (messages != null && messages.size() > 0) {
				msg = messages.get(messages.size() - 1);
			}
			intent.putExtra("msg", msg);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.msg_user_recommend_load_more_iv:
			if ( ! CommonUtils.isFastClick()) {
				
				// Copies at most three more entries per tap. E.g. totalCount 10 and messageCount
				// 8: two are added and messageCount becomes 10.
				if (messageCount < totalCount && totalCount != 0) {
					if (totalCount - messageCount > 3) {
						messages.addAll(allMessages.subList(messageCount, messageCount + 3));
						messageCount = messageCount + 3;
					} else {
						messages.addAll(allMessages.subList(messageCount, totalCount));
						messageCount = totalCount;
					}
				}
				recommendAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	
	private void showConfirmDialog(final Activity mActivity, final boolean isAgree){
		if (! mActivity.isFinishing()) {
			String msg = mActivity.getString(isAgree ? R.string.tip_confirm_agree : R.string.tip_confirm_ignore,
					DeviceUtils.getDisplayName(mActivity));
			
			// Agree and ignore share this dialog; the confirm listener receives isAgree.
			new AlertDialogBuilder(mActivity)
			.setTitle(isAgree ? R.string.all_allow : R.string.all_ignore)
			.setMessage(msg)
			.setPositiveButton(R.string.sure, new HandleAllConfirmListener(this, isAgree))
			.setNegativeButton(R.string.cancel, null)
			.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back mirrors the return button. Other keys are not consumed and are not passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Contact msg = null;
			if (messages != null && messages.size() > 0) {
				msg = messages.get(messages.size() - 1);
			}
			intent.putExtra("msg", msg);
			setResult(RESULT_OK, intent);
			finish();
			result = true;
		}

		return result;
	}
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& recommendAdapter != null && !isLoadingMore && lastVisibleIndex == recommendAdapter.getCount() - 1) {
			
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& currentPage >= pageSize) {
			view.getLastVisiblePosition();
			view.getCount();
		}
	} 
	
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,  
			int visibleItemCount, int totalItemCount) {  
		// Last visible row as an adapter index, excluding headers. E.g. first 4, visible 5 and 1
		// header give 7.
		int actualIndex = firstVisibleItem + visibleItemCount - 1 - recommendList.getHeaderViewsCount();
		lastVisibleIndex = actualIndex;
		
	}  
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id){
		boolean result = false;
		// Not offered for new-people lists. The position indexes messages directly.
		if (messageType != 100 && position >= 0) {
			String[] items = null;
			items = new String[1];
			items[0] = this.getString(R.string.deletemessage);
			AlertDialogBuilder builder = new AlertDialogBuilder(activityContext);
			builder.setTitle(messages.get(position).name);
			
			builder.setItems(items, new DeleteMessageListener(this, position)).create().show();
			
			return true;
		}
		return result;
		
	}
	
	protected static void initViewHolder(View view, RecommendViewHolder holder){
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.titleAndCompany = (TextView) view.findViewById(R.id.title_and_company);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.addButton = (Button) view.findViewById(R.id.btn_add_to_contact);
		holder.recommendLabel = (TextView) view.findViewById(R.id.item_recommed_tv);
	}
	
	/**
	 * Binds one recommendation row. Position is the list position, so the card's recommendCards
	 * index is position minus messageCount.
	 */
	protected final void bindRecommendItem(final RecommendViewHolder holder, RecommendCard recommendCard, final int position){
		
		if (1 == recommendCard.getReqStatus()) { // 已发送
			holder.addButton.setText(R.string.sended);
			holder.addButton.setEnabled(false);
		} else {
			holder.addButton.setText(R.string.card_exchange);
			holder.addButton.setEnabled(true);
		}
		
		if (position - messageCount == 0) {// 第一条推荐消息
			holder.recommendLabel.setVisibility(View.VISIBLE);
		} else {
			holder.recommendLabel.setVisibility(View.GONE);
		}
		
		holder.addButton.setTag(recommendCard);
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (CommonUtils.isFastClick()) {
					return;
				} else if (!CommonUtils.isCardComplete()) {
					showFixCardDialog(MessageDetailActivity.this);
				} else {
					// Recorded before the request so the callbacks can find the card by its
					// recommendCards index.
					pendingRecommendIndex = position - messageCount;

					RecommendCard card = (RecommendCard) v.getTag();
					sendExchangeRequest(pendingRecommendIndex, card, holder.progressBar,
							holder.addButton);
				}
			}
		});
		
		
		// The adding flag lives on the card, so a pending request keeps its spinner when rows are
		// recycled.
		if (recommendCard.isAdding()) {
			holder.addButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.addButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(recommendCard.getHeadUrl(), holder.avatar, ImageOptions.avatarOptions);
		holder.name.setText(recommendCard.getName());
		String company = "";
		String title = "";
		
		if (! TextUtils.isEmpty(recommendCard.getCompany())) {
			// Only the first "@@@" segment is shown. The line reads "title|company" even when
			// either part is empty.
			company = CommonUtils.split("@@@", recommendCard.getCompany())[0];
		}
		
		if (! TextUtils.isEmpty(recommendCard.getTitle())) {
			title = CommonUtils.split("@@@", recommendCard.getTitle())[0];
		}
		
		holder.titleAndCompany.setText(title + "|" + company);
	}
	
	/**
	 * Cancel sits on the positive button and the fixcard action on the negative one. Touches
	 * outside do not dismiss the dialog.
	 */
	static void showFixCardDialog(MessageDetailActivity context){
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(context.getString(2131166268));
		builder.setMessage(context.getString(2131166269));
		builder.setPositiveButton(context.getString(R.string.cancel), null);
		builder.setNegativeButton(context.getString(R.string.fixcard), new FixCardListener(context));
		AlertDialogView dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		CommonUtils.showDialog(context, dialog);
	}

	/**
	 * Offline, this shows a toast and changes no state. Otherwise the card is flagged as adding
	 * and its button is swapped for the spinner before the request. The callback receives the
	 * recommendCards index.
	 */
	protected final void sendExchangeRequest(final int position, final RecommendCard card, final ProgressBar progressBar, final View v){
		if ( ! CommonUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			card.setAdding(true);
			progressBar.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			
			CardService.requestExchange(
					getApplicationContext(),
					userId, 
					card.getUserId(), 
					card.getCardId(), 
					true, 
					true, 
					CardConstants.SOURCE_RECOMMEND, 
					"", 
					null, 
					new RecommendExchangeCallback(MessageDetailActivity.this, getApplicationContext(), false, false, position));
		} catch (Exception e) {
			card.setAdding(false);
			progressBar.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	/**
	 * position is a recommendCards index. Failure only clears the adding flag, so the exchange
	 * button returns.
	 */
	protected final void onRequestFailed(int position){
		recommendCards.get(position).setAdding(false);
		recommendAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Success also sets reqStatus 1, which binds the button as sent and disabled.
	 */
	protected final void onRequestSucceeded(int position){
		ToastUtils.show(getApplicationContext(), getString(R.string.toast_request_sent));
		recommendCards.get(position).setAdding(false);
		recommendCards.get(position).setReqStatus(1);
		recommendAdapter.notifyDataSetChanged();
	}

	/** Request types shown as exchange requests (102): exchange, card, contact and friend requests. */
	static final String[] REQUEST_TYPES = { JwMessage.TYPE_SWAP_CARD, "16", "20", "21" };
	/** Types shown in the new-people list (100). */
	static final String[] NEW_PEOPLE_TYPES = { Contact.TYPE_IN_CONTACTS, Contact.TYPE_RECOMMEND,
			Contact.TYPE_CARD_INFO, Contact.TYPE_HAS_YOUR_CARD, Contact.TYPE_SECRETARY, Contact.TYPE_LAST,
			Contact.TYPE_COLLECT };

	/** The stored messages of the current user whose type is one of types. */
	static List<Contact> queryMessages(Context context, String userId, String[] types) {
		StringBuilder selection = new StringBuilder("userid=? AND type IN (");
		String[] args = new String[types.length + 1];
		args[0] = userId;
		for (int i = 0; i < types.length; i++) {
			selection.append(i == 0 ? "?" : ",?");
			args[i + 1] = types[i];
		}
		selection.append(")");
		List<Contact> list = ContactTable.query(context, null, selection.toString(), args);
		return list == null ? new ArrayList<Contact>() : list;
	}

	/** The answer given to a request message: "1" agreed, "2" refused, "" none yet. */
	static String requestAnswer(String userId, Contact message) {
		return AppPreferences.getString(userId + "_swap_" + message.msgId, "");
	}

	/** A message as handed to the contact detail screen. */
	public static class MessageItem implements Serializable {
		public final String msgId;
		public final String type;
		public final String sourceId;
		public final String name;
		public final String company;
		public final String title;
		public final String photo;
		public final String cardId;
		public final String text;
		public final String time;

		public MessageItem(Contact contact) {
			msgId = contact.msgId;
			type = contact.type;
			sourceId = contact.sourceId;
			name = contact.name;
			company = contact.company;
			title = contact.title;
			photo = contact.photo;
			cardId = contact.cardId;
			text = contact.text;
			time = contact.time;
		}
	}

	/** Row views of a message in the new-people list. */
	static class MessageViewHolder {
		LinearLayout itemLayout;
		RelativeLayout messageEntity;
		RelativeLayout entityLayout;
		WebImageView avatar;
		TextView name;
		TextView titleAndCompany;
		TextView titleAndPosition;
		TextView messageTime;
		TextView messageContent;
		Button addButton;
		TextView status;
		ProgressBar progressBar;
		ImageButton loadMoreButton;

		MessageViewHolder(MessageDetailActivity activity) {
		}
	}

	/** Row views of a recommended card. */
	static class RecommendViewHolder {
		ImageView avatar;
		TextView name;
		TextView titleAndCompany;
		ProgressBar progressBar;
		Button addButton;
		TextView recommendLabel;

		RecommendViewHolder(MessageDetailActivity activity) {
		}
	}

	/** Newest first; a time that is no number counts as 0. */
	static class MessageTimeComparator implements Comparator<Contact> {
		MessageTimeComparator(MessageDetailActivity activity) {
		}

		private static long time(Contact c) {
			try {
				return Long.parseLong(c.time);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public int compare(Contact a, Contact b) {
			long ta = time(a);
			long tb = time(b);
			return ta == tb ? 0 : (ta > tb ? -1 : 1);
		}
	}

	/** The list of card updates (101) and exchange requests (102). */
	static class MessageAdapter extends BaseAdapter {
		final MessageDetailActivity activity;
		private final LayoutInflater inflater;

		MessageAdapter(MessageDetailActivity activity, Context context) {
			this.activity = activity;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return activity.messages == null ? 0 : activity.messages.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_message_request, null);
			}
			final Contact message = activity.messages.get(position);
			WebImageView avatar = (WebImageView) view.findViewById(R.id.avatar);
			if (!TextUtils.isEmpty(message.photo)) {
				avatar.loadImage(message.photo, ImageOptions.avatarOptions);
			} else {
				avatar.setImageResource(R.drawable.d_touxiang);
			}
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(message.name);
			name.getPaint().setFakeBoldText("0".equals(message.isRead));
			String title = TextUtils.isEmpty(message.title) ? "" : message.title.split("@@@")[0];
			String company = TextUtils.isEmpty(message.company) ? "" : message.company.split("@@@")[0];
			((TextView) view.findViewById(R.id.title_and_company)).setText(
					TextJoiner.join(" ", title, company));
			long time = 0;
			try {
				time = Long.parseLong(message.time);
			} catch (NumberFormatException e) {
				time = 0;
			}
			((TextView) view.findViewById(R.id.message_time)).setText(MessageActivity.formatTime(activity, time));
			((TextView) view.findViewById(R.id.message_content)).setText(message.text);

			Button agree = (Button) view.findViewById(R.id.btn_agree);
			Button refuse = (Button) view.findViewById(R.id.btn_refuse);
			TextView status = (TextView) view.findViewById(R.id.status);
			String answer = requestAnswer(activity.userId, message);
			if (activity.messageType != 102) {
				agree.setVisibility(View.GONE);
				refuse.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
			} else if (answer.length() > 0) {
				agree.setVisibility(View.GONE);
				refuse.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setText("1".equals(answer) ? R.string.status_agreed : R.string.status_refused);
			} else {
				agree.setVisibility(View.VISIBLE);
				refuse.setVisibility(View.VISIBLE);
				status.setVisibility(View.GONE);
				agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AppPreferences.getString("loginMode", "0").equals("5")) {
							if (!CommonUtils.isCardComplete()) {
								DeviceUtils.promptCompleteCard(MessageDetailActivity.currentInstance);
							} else {
								Bundle data = new Bundle();
								data.putInt("position", position);
								data.putString("userid", activity.userId);
								data.putSerializable("message", message);
								data.putString("action", "1");
								new ExchangeActionTask(activity).execute(new Bundle[] { data });
							}
						} else {
							RegisterActivity.start(activity, 3);
						}
					}
				});
				refuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle data = new Bundle();
						data.putInt("position", position);
						data.putString("userid", activity.userId);
						data.putSerializable("message", message);
						data.putString("action", "2");
						new ExchangeActionTask(activity).execute(new Bundle[] { data });
					}
				});
			}
			return view;
		}
	}

	/**
	 * Answers one request on the server: bundle position, userid, message (Contact) and action
	 * ("1" agree, "2" refuse). Agreeing stores the card the sender gave in return.
	 */
	static class ExchangeActionTask extends AsyncTask<Bundle, Void, ResponseDataBean> {
		private final MessageDetailActivity activity;

		ExchangeActionTask(MessageDetailActivity activity) {
			this.activity = activity;
		}

		/** Sends the answer; the result, or null when nothing came back. */
		static ResponseDataBean reply(Context context, String userId, Contact message, String action) {
			ResponseDataBean result = MessageRequest.ResponseSwapCard(context, userId, message.msgId, action, "1", "1");
			if (result != null && result.getStatus() == 0) {
				AppPreferences.putString(userId + "_swap_" + message.msgId, action);
				if ("1".equals(action)) {
					AppPreferences.putString(userId + "_req_" + message.sourceId, "2");
					if (result.card != null) {
						result.card.userID = userId;
						result.card.store = "true";
						Cards.insertRightCard(context, result.card);
					}
				}
				AppPreferences.commit();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			activity.actionDialog = ProgressDialog.show(activity, "", activity.getString(R.string.rev_handle), true,
					true);
		}

		@Override
		protected ResponseDataBean doInBackground(Bundle... params) {
			Bundle data = params[0];
			return reply(activity.getApplicationContext(), data.getString("userid"),
					(Contact) data.getSerializable("message"), data.getString("action"));
		}

		@Override
		protected void onPostExecute(ResponseDataBean result) {
			if (activity.actionDialog != null && activity.actionDialog.isShowing()) {
				activity.actionDialog.dismiss();
			}
			if (result == null) {
				ToastUtils.show(activity.getApplicationContext(), activity.getString(R.string.network_isslow));
			} else if (result.getStatus() != 0) {
				ToastUtils.show(activity.getApplicationContext(), result.getMessage());
			}
			if (activity.messageAdapter != null) {
				activity.messageAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Results of the new-people load (0) and of a detail screen that handled the message (100). */
	static class ResultHandler extends Handler {
		private final MessageDetailActivity activity;

		ResultHandler(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				if (activity.recommendAdapter == null) {
					activity.recommendAdapter = new RecommendAdapter(activity, activity);
					activity.recommendList.setAdapter(activity.recommendAdapter);
				} else {
					activity.recommendAdapter.notifyDataSetChanged();
				}
				CardService.getRecommendList(activity, activity.userId, "", 1, 25,
						new HttpRequestCallBack(activity, false, false) {
							@Override
							public void onSuccessReceive(BaseResponse resultData) {
								org.json.JSONObject data = resultData.getJson().optJSONObject("data");
								if (data == null || data.optJSONArray("list") == null) {
									return;
								}
								RecommendCard[] cards = new Gson().fromJson(data.optJSONArray("list").toString(),
										RecommendCard[].class);
								activity.recommendCards.clear();
								activity.recommendCards.addAll(Arrays.asList(cards));
								activity.recommendAdapter.notifyDataSetChanged();
							}
						});
				break;
			case 100:
				activity.loadMessages();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * List refreshes: 1 after a local delete, 2 after requests were answered, 3 after the card
	 * updates were fetched, 4 with the loaded exchange requests (obj).
	 */
	static class ListUpdateHandler extends Handler {
		private final MessageDetailActivity activity;

		ListUpdateHandler(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 1 && activity.actionDialog != null && activity.actionDialog.isShowing()) {
				activity.actionDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
			case 2:
				activity.messageCount = activity.messages.size();
				if (activity.messageAdapter != null) {
					activity.messageAdapter.notifyDataSetChanged();
				}
				activity.updateAllButton.setEnabled(activity.messages.size() > 0);
				break;
			case 3:
				activity.refreshMessageList();
				break;
			case 4:
				activity.messages = (List<Contact>) msg.obj;
				activity.messageCount = activity.messages.size();
				if (activity.messageAdapter == null) {
					activity.messageAdapter = new MessageAdapter(activity, activity);
					activity.recommendList.setAdapter(activity.messageAdapter);
				} else {
					activity.messageAdapter.notifyDataSetChanged();
				}
				activity.messageExchangeLayout.setEnabled(true);
				activity.updateAllButton.setEnabled(activity.messages.size() > 0);
				if (!activity.updateAllButton.isEnabled()) {
					activity.updateAllButton.setTextColor(activity.getResources().getColor(R.color.button_text_no_enable));
				}
				break;
			default:
				break;
			}
		}
	}

	/** Loads the new-people messages (three shown at first) and their statuses. */
	static class MessageLoadThread extends Thread {
		private final MessageDetailActivity activity;

		MessageLoadThread(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			List<Contact> list = queryMessages(activity, activity.userId, NEW_PEOPLE_TYPES);
			sortMessagesOf(activity, list);
			HashMap<String, Integer> statuses = new HashMap<String, Integer>();
			activity.statusMap = statuses;
			for (Contact contact : list) {
				updateStatusOf(activity, contact);
			}
			activity.allMessages = list;
			activity.totalCount = list.size();
			activity.messageCount = Math.min(3, list.size());
			activity.messages = new ArrayList<Contact>(list.subList(0, activity.messageCount));
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** Loads the exchange requests (102) and hands them to the list. */
	static class ExchangeRequestLoader implements Runnable {
		private final MessageDetailActivity activity;

		ExchangeRequestLoader(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			List<Contact> list = queryMessages(activity, activity.userId, REQUEST_TYPES);
			sortMessagesOf(activity, list);
			resetUnreadCountOf(activity, list);
			activity.updateHandler.obtainMessage(4, list).sendToTarget();
		}
	}

	/** The loading dialog closed: shows the empty view when nothing was loaded. */
	static class LoadingDismissListener implements DialogInterface.OnDismissListener {
		private final MessageDetailActivity activity;

		LoadingDismissListener(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (activity.recommendList.getAdapter() == null || activity.recommendList.getAdapter().getCount() == 0) {
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** The card of a card-update message is gone: the message is dropped. */
	static class CardNotFoundListener implements DialogInterface.OnClickListener {
		private final MessageDetailActivity activity;
		private final String msgId;

		CardNotFoundListener(MessageDetailActivity activity, String msgId) {
			this.activity = activity;
			this.msgId = msgId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ContactTable.delete(activity, "userid=? AND messageid=?", new String[] { activity.userId, msgId });
			activity.refreshMessageList();
		}
	}

	static class DeleteMessageListener implements DialogInterface.OnClickListener {
		private final MessageDetailActivity activity;
		private final int position;

		DeleteMessageListener(MessageDetailActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteMessageAt(activity, position);
		}
	}

	/** Deletes a message on the server (params userId, ids), then here. */
	static class DeleteRequestTask extends AsyncTask<HashMap<String, String>, Void, ResponseDataBean> {
		private final MessageDetailActivity activity;
		private final Context context;
		private final int position;

		DeleteRequestTask(MessageDetailActivity activity, Context context, int position) {
			this.activity = activity;
			this.context = context.getApplicationContext();
			this.position = position;
		}

		@SuppressWarnings("unchecked")
		void request(HashMap<String, String> params) {
			execute(params);
		}

		@Override
		protected ResponseDataBean doInBackground(HashMap<String, String>... params) {
			ResponseDataBean result = MessageRequest.deleteMsg(context, params[0].get("userId"), params[0].get("ids"));
			if (result != null && result.getStatus() == 0) {
				ContactTable.delete(context, "userid=? AND messageid=?",
						new String[] { params[0].get("userId"), params[0].get("ids") });
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseDataBean result) {
			if (activity.actionDialog != null && activity.actionDialog.isShowing()) {
				activity.actionDialog.dismiss();
			}
			if (result == null || result.getStatus() != 0) {
				ToastUtils.show(context, activity.getString(R.string.network_isslow));
				return;
			}
			if (position < 0 || position >= activity.messages.size()) {
				return;
			}
			Contact removed = activity.messages.remove(position);
			if (activity.messageType == 100) {
				if (activity.allMessages != null && activity.allMessages.remove(removed)) {
					activity.totalCount--;
				}
				activity.messageCount--;
				if (activity.recommendAdapter != null) {
					activity.recommendAdapter.notifyDataSetChanged();
				}
			} else {
				activity.updateHandler.sendEmptyMessage(1);
			}
		}
	}

	static class UpdateAllConfirmListener implements DialogInterface.OnClickListener {
		private final MessageDetailActivity activity;

		UpdateAllConfirmListener(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			updateAll(activity, true, true);
		}
	}

	/**
	 * Fetches the newest form of the user's copy of each updated card (held under his own card id),
	 * stores it over that copy and drops its update message.
	 */
	static class UpdateAllThread extends Thread {
		private final MessageDetailActivity activity;

		UpdateAllThread(MessageDetailActivity activity, boolean confirmed, boolean showProgress) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Context context = activity.getApplicationContext();
			for (Contact message : new ArrayList<Contact>(activity.messages)) {
				Card held = Cards.returnCardByTargetId(context, activity.userId, message.sourceId);
				if (held == null) {
					continue;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cardId", held.cardID);
				params.put("userId", activity.userId);
				NetworkCenter request = new NetworkCenter("/jw/card/get", params, "POST", "JSON");
				if (request.getError() != null || request.getStatusCode() != 200
						|| !"0".equals(request.getResponseStatus())) {
					continue;
				}
				org.json.JSONObject json = request.getDataJSONObject().optJSONObject("card");
				if (json == null) {
					continue;
				}
				Card card = Card.json2Card(json, activity.userId);
				card.store = "true";
				Cards.insertRightCard(context, card);
				ContactTable.delete(context, "userid=? AND messageid=?", new String[] { activity.userId, message.msgId });
			}
			activity.updateHandler.sendEmptyMessage(3);
		}
	}

	static class HandleAllConfirmListener implements DialogInterface.OnClickListener {
		private final MessageDetailActivity activity;
		private final boolean agree;

		HandleAllConfirmListener(MessageDetailActivity activity, boolean agree) {
			this.activity = activity;
			this.agree = agree;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			handleAllRequests(activity, agree);
		}
	}

	/** Agrees to, or refuses, every request not answered yet. */
	static class HandleAllThread extends Thread {
		private final MessageDetailActivity activity;
		private final boolean agree;

		HandleAllThread(MessageDetailActivity activity, boolean agree) {
			this.activity = activity;
			this.agree = agree;
		}

		@Override
		public void run() {
			for (Contact message : new ArrayList<Contact>(activity.messages)) {
				if (requestAnswer(activity.userId, message).length() == 0) {
					ExchangeActionTask.reply(activity.getApplicationContext(), activity.userId, message, agree ? "1" : "2");
				}
			}
			activity.updateHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Reply to an exchange request sent to a new-people sender (row key sourceId: 2 sent, 1 offered
	 * again), or to an invitation sent to the unregistered owner of a card (key cardId: 4 and 3).
	 */
	static class ExchangeCallback extends HttpRequestCallBack {
		private final MessageDetailActivity activity;
		private final Contact contact;
		private final boolean invite;

		ExchangeCallback(MessageDetailActivity activity, Context context, boolean isCreateDialog, boolean isCancellable,
				Contact contact) {
			this(activity, context, isCreateDialog, isCancellable, contact, false);
		}

		ExchangeCallback(MessageDetailActivity activity, Context context, boolean isCreateDialog, boolean isCancellable,
				Contact contact, boolean invite) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			this.contact = contact;
			this.invite = invite;
		}

		private String key() {
			return invite ? contact.cardId : contact.sourceId;
		}

		private void setStatus(int status) {
			activity.statusMap.put(key(), status);
			if (activity.recommendAdapter != null) {
				activity.recommendAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			AppPreferences.putString(activity.userId + "_req_" + key(), "1");
			if (invite) {
				updateRequestStatus(activity, null, contact.cardId, 1);
				setStatus(4);
			} else {
				updateRequestStatus(activity, contact.sourceId, null, 1);
				ToastUtils.show(activity.getApplicationContext(), activity.getString(R.string.toast_request_sent));
				setStatus(2);
			}
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			ToastUtils.show(activity.getApplicationContext(), resultData.getMessage());
			setStatus(invite ? 3 : 1);
		}

		@Override
		public void onServerError(Exception error) {
			ToastUtils.show(activity.getApplicationContext(), activity.getString(R.string.network_isslow));
			setStatus(invite ? 3 : 1);
		}

		@Override
		public void onIoError(Exception error) {
			onServerError(error);
		}
	}

	/** Reply to an invitation sent to the unregistered owner of a card. */
	static class InviteCallback extends ExchangeCallback {
		InviteCallback(MessageDetailActivity activity, Context context, boolean isCreateDialog, boolean isCancellable,
				Contact contact) {
			super(activity, context, isCreateDialog, isCancellable, contact, true);
		}
	}

	/** Reply to an exchange request sent to a recommended card (position: its recommendCards index). */
	static class RecommendExchangeCallback extends HttpRequestCallBack {
		private final MessageDetailActivity activity;
		private final int position;

		RecommendExchangeCallback(MessageDetailActivity activity, Context context, boolean isCreateDialog,
				boolean isCancellable, int position) {
			super(context, isCreateDialog, isCancellable);
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onSuccessReceive(BaseResponse resultData) {
			activity.onRequestSucceeded(position);
		}

		@Override
		public void onFailureReceive(BaseResponse resultData) {
			ToastUtils.show(activity.getApplicationContext(), resultData.getMessage());
			activity.onRequestFailed(position);
		}

		@Override
		public void onServerError(Exception error) {
			activity.onRequestFailed(position);
		}

		@Override
		public void onIoError(Exception error) {
			activity.onRequestFailed(position);
		}
	}

	/**
	 * One list holds two kinds of rows: positions below messageCount are messages, the rest are
	 * recommendCards. messageCount, not messages.size(), sets the split.
	 */
	static class RecommendAdapter extends BaseAdapter implements android.view.View.OnClickListener {

		final MessageDetailActivity activity;
		WeakReference<LayoutInflater> inflaterRef;

		public RecommendAdapter(MessageDetailActivity messagedetailactivity, Context context) {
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
				k = activity.messages.get(i).getMessage_type();
			} else if (activity.recommendCards.size() != 0 && activity.messageCount != 0) {
				k = activity.recommendCards.get(i - activity.messageCount).getMessage_type();
			} else if (activity.recommendCards.size() != 0) {
				k = activity.recommendCards.get(i).getMessage_type();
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
				final Contact contact = activity.messages.get(position);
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
							switch (activity.statusMap.get(contact.cardId).intValue()) {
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
						switch (activity.statusMap.get(contact.sourceId).intValue()) {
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
						handleAddClick(RecommendAdapter.this, position, contact);
					}
				});
				holder.messageEntity.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view1) {
						// Marks the entry read in memory only.
						if ("0".equals(activity.messages.get(position).isRead))
							activity.messages.get(position).isRead = "1";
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
		static void handleAddClick(RecommendAdapter adapter, int position, Contact contact) {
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
					if (!"-1".equals(act.messages.get(position).sourceId)) {
						MessageDetailActivity.exchangeCard(act, act.messages.get(position));
					} else {
						MessageDetailActivity.inviteCard(act, act.messages.get(position));
					}
				}
			}
		}

		/** Long press on a message row: offers to delete it. */
		static class ItemLongClickListener implements View.OnLongClickListener {
			private final RecommendAdapter adapter;
			private final int position;

			ItemLongClickListener(RecommendAdapter adapter, int position) {
				this.adapter = adapter;
				this.position = position;
			}

			@Override
			public boolean onLongClick(View v) {
				MessageDetailActivity act = adapter.activity;
				if (position < 0 || position >= act.messages.size()) {
					return false;
				}
				new AlertDialogBuilder(act).setTitle((CharSequence) act.messages.get(position).name)
						.setItems(new String[] { act.getString(R.string.deletemessage) },
								new DeleteMessageListener(act, position))
						.create().show();
				return true;
			}
		}
	}

}
