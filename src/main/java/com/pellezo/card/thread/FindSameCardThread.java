/*
 * Groups a user's cards that share a phone number or email into duplicate sets for the message
 * screen's merge area, on a background thread. Each pass builds or updates the static PHONE_MAP
 * index (value string to a shared HashSet, with every indexed card's sameCards pointing at its
 * group). It turns groups of two or more into SAME_HASH_CARD, starts Asy to count one-tap merges,
 * posts handlerMessage through the Handler and then waits. startFind and stopRun wake the thread.
 * addFindCard queues cards for an incremental update, while reFindCard and clear force a full
 * rebuild. Screens edit SAME_HASH_CARD_DEAL, a copy made by getSameHashCard.
 */
package com.pellezo.card.thread;

import android.os.Handler;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

// 消息界面合并区域所用
public abstract class FindSameCardThread extends Thread {

	public static List<Card> FIND_CARD;
	public static List<List<Card>> SAME_HASH_CARD_DEAL;
	public static List<List<Card>> SAME_HASH_CARD;
	/**
	 * Copies each group into a new list, so edits to SAME_HASH_CARD_DEAL do not change the
	 * thread's result lists; with no result the copy is empty.
	 */
	public static List<List<Card>> getSameHashCard() {
		SAME_HASH_CARD_DEAL = new ArrayList<List<Card>>(getSameCount());
		if (SAME_HASH_CARD == null) {
			return SAME_HASH_CARD_DEAL;
		}
		for (List<Card> cards : SAME_HASH_CARD) {
			SAME_HASH_CARD_DEAL.add(new ArrayList<Card>(cards));
		}
		return SAME_HASH_CARD_DEAL;
	}

	private static HashMap<String, HashSet<Card>> PHONE_MAP = null;
	public static int SAME_CARD_COUNT = 0;
	public static boolean IS_FIND = false;
	private String mUserId;

	private boolean mIsStart = false;

	public boolean mIsFind = true;

	private volatile boolean mRun = true;

	private Handler mHandler;

	public static FindSameCardThread FIND_SAME_CARD_THREAD;
	public FindSameCardThread(String userId) {
		// The no-argument Handler binds to the constructing thread's Looper, so handlerMessage
		// later runs on that thread.
		mHandler = new Handler();
		mUserId = userId;
	}

	public abstract void handlerMessage();

	@Override
	public void run() {
		super.run();

		boolean isFindCard = true;
		while (mRun) {
			boolean is = true;
			mIsFind = false;
			SystemUtil.printlnInfo("开始查询重复名片");
			TimeUtil timeUtil = new TimeUtil();

			isFindCard = true;

			// false将去从本地查询所有名片
			if (PHONE_MAP == null || PHONE_MAP.size() == 0) {
				SystemUtil.printlnInfo("same", "从新查询名片");
				PHONE_MAP = new HashMap<String, HashSet<Card>>();
				SAME_HASH_CARD = startFindSameCard(mUserId);
				SystemUtil.printlnInfo("same", "从新查询名片：" + SAME_HASH_CARD.size());
				FIND_CARD = null;
				isFindCard = false;
			}
			// The local copy keeps this pass on one list even if addFindCard replaces FIND_CARD
			// meanwhile; the synchronized check further down clears the queue only if it is still
			// that same list, so a newer queue survives for the next pass.
			List<Card> findCard = FIND_CARD;
			if (isFindCard && findCard != null) {
				// 为true，PHONE_MAP 已经存值，直接添加新名片信息
				SystemUtil.printlnInfo("same", "add");
				is = dealSameHashMap(findCard);
				SystemUtil.printlnInfo("same", "add:" + is);
				if (SAME_HASH_CARD != null) {
					SAME_HASH_CARD = new ArrayList<List<Card>>();
				}
				if (is) {
					SAME_HASH_CARD = findSameCard(findCard);
					SystemUtil.printlnInfo("same", "add:is" + SAME_HASH_CARD.size());
					synchronized (FindSameCardThread.class) {
						if (FIND_CARD == findCard) {
							FIND_CARD = null;
						}
					}
				} else {
					// An empty index together with is false makes the loop skip the wait and do a
					// full rebuild on its next iteration.
					PHONE_MAP = new HashMap<String, HashSet<Card>>();

				}
			}
			Asy asy = new Asy();
			asy.executeOnExecutor(SAME_HASH_CARD);

			SystemUtil.printlnInfo("same", "----------FindSameCardThread.getSameCount() = " + FindSameCardThread.getSameCount());

			ChatMessages.insertSameCard(JwApplication.getAppContext());
			
			timeUtil.println("结束重复名片查询");
			if (is) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						handlerMessage();
					}
				});
				try {
					// mIsFind marks the thread idle. Checking mRun under the lock before wait
					// means a stopRun that has already run does not leave the thread waiting
					// forever.
					synchronized (this) {
						mIsFind = true;
						if (mRun) {
							wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * True while a pass is running.
	 */
	public boolean isFind() {
		return !mIsFind;
	}

	public static void clear() {
		if (PHONE_MAP != null) {
			PHONE_MAP.clear();
			PHONE_MAP = null;
		}

		if (SAME_HASH_CARD != null) {
			SAME_HASH_CARD.clear();
			SAME_HASH_CARD = null;
		}
	}

	/**
	 * Does nothing until user data is loaded. If the thread is idle and no new cards were queued
	 * (IS_FIND false) while the index holds entries, the last result is just redelivered on the
	 * caller's thread; otherwise IS_FIND is cleared and the thread is woken for another pass.
	 */
	public void startFind() {
		if (!UserSharePreferences.isLoad()) {
			return;
		}

		if (!mIsStart) {
			start();
		}
		if (mIsFind) {
			if (!IS_FIND && PHONE_MAP != null
					&& PHONE_MAP.size() != 0) {
				handlerMessage();
			} else {
				IS_FIND = false;
				synchronized (this) {
					try {
						notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void addPhoneMap(Card card) {
		if (PHONE_MAP != null) {
			addCard2Map(card.mobile, card);
		}
	}

	public static void addNewSameCard(Card card) {
		if (SAME_HASH_CARD_DEAL == null
				|| SAME_HASH_CARD_DEAL.size() == 0) {
			return;
		}
		for (int v = 0; v < SAME_HASH_CARD_DEAL.size(); v++) {
			List<Card> cards = SAME_HASH_CARD_DEAL
					.get(v);
			if (cards != null && cards.size() > 0) {
				Card c = cards.get(0);
				if (!TextUtils.isEmpty(c.getMobile()) && !TextUtils.isEmpty(card.mobile)) {
					String[] mobiles = c.getMobile().split(
							"@@@");
					if (mobiles.length == 0) {
						return;
					}
					for (String mobile : mobiles) {
						String[] cmobiles = card.mobile.split("@@@");
						for (String cm : cmobiles) {

							if (TextUtils.equals(mobile, cm)) {
								cards.add(card);
								return;
							}
						}
					}
				}
				if (!TextUtils.isEmpty(c.email) && !TextUtils.isEmpty(card.email)) {
					String[] emails = c.email.split("@@@");
					if (emails.length == 0) {
						return;
					}
					for (String mobile : emails) {
						String[] cemails = card.email.split("@@@");
						for (String cm : cemails) {
							if (TextUtils.equals(mobile, cm)) {
								cards.add(card);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Links the card to the group's shared set and appends it; index must be inside
	 * SAME_HASH_CARD_DEAL or get throws.
	 */
	public static void addNewSameCard(int index, Card card) {
		if (SAME_HASH_CARD_DEAL == null
				|| SAME_HASH_CARD_DEAL.size() == 0) {
			return;
		}
		List<Card> cards = SAME_HASH_CARD_DEAL
				.get(index);
		if (cards == null || cards.size() == 0) {
			return;
		}
		card.sameCards = cards.get(0).sameCards;
		cards.add(card);
	}

	public void stopRun() {
		// mRun is set before notify, so the woken thread sees false after its wait and leaves the
		// loop.
		mRun = false;
		synchronized (this) {
			try {
				notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Files the card under each "@@@" part with no normalisation and no merging; card.sameCards
	 * ends up pointing at the set of the last part.
	 */
	private static void addCard2Map(String str, Card card) {
		if (str == null || str.length() == 0) {
			return;
		}
		String[] strs = str.split("@@@");
		if (strs.length == 0) {
			return;
		}
		for (int i = 0, j = strs.length; i < j; i++) {
			HashSet<Card> cards = PHONE_MAP
					.get(strs[i]);
			if (cards == null) {
				cards = new HashSet<Card>();
				PHONE_MAP.put(strs[i], cards);
			}
			card.sameCards = cards;
			cards.add(card);
		}
	}

	public static int getSameCount() {
		return SAME_HASH_CARD != null ? SAME_HASH_CARD.size() : 0;
	}

	public static int getSameDealCount() {
		return SAME_HASH_CARD_DEAL != null ? SAME_HASH_CARD_DEAL.size()
				: 0;
	}

	/**
	 * Returns 0 for a null list or an index out of range.
	 */
	public static int getSameIndexCount(int index) {
		return SAME_HASH_CARD_DEAL != null && index >= 0
				&& index < SAME_HASH_CARD_DEAL.size() ? SAME_HASH_CARD_DEAL
				.get(index).size() : 0;
	}

	// 放入两种名片，新增或者新导入
	public static synchronized void addFindCard(Card... cards) {
		try {
			if (cards != null) {
				FIND_CARD = new ArrayList<Card>();
				IS_FIND = cards.length == 0 ? false : true;
				for (int i = 0, j = cards.length; i < j; i++) {
					cards[i].isEdit = true;
					FIND_CARD.add(cards[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while the thread is idle. Dropping the index forces a rebuild, and setting IS_FIND
	 * makes startFind wake the thread instead of replaying the old result.
	 */
	public static void reFindCard() {
		// 重新加载条目，判断是否是不加新名片
		if (FIND_SAME_CARD_THREAD == null)
			return;
		if (FIND_SAME_CARD_THREAD.mIsFind) {
			PHONE_MAP = null;
			IS_FIND = true;
		}
	}

	public static void removeCard(Card... cards) {
		List<Card> removeCard = new ArrayList<Card>();
		for (int i = 0, j = cards.length; i < j; i++) {
			removeCard.add(cards[i]);
		}
		removeCard(removeCard, true);
	}

	public static void removeCard(List<Card> cards) {
		removeCard(cards, true);
	}

	public static void removeCard(List<Card> cards,
			boolean isDel) {
		if (cards == null || cards.size() == 0) {
			return;
		}

		// The given cards serve only for the empty check; removal works by forcing the full
		// rebuild.
		reFindCard();

		ChatMessages.needInsertSameCard(ContextManager
				.getContext());
	}

	/**
	 * Removes matching cards (by non-empty cardID) from each group and also from the caller's
	 * cards list. When isDelOne is set, groups left with at most one card are dropped, and the
	 * scan stops once cards is empty. Example: cards [A], groups [[A,B],[C,D]] gives [[C,D]].
	 */
	public static void removeSameCard(List<Card> cards,
			boolean isDelOne, List<List<Card>> sameCards) {
		if (sameCards == null)
			return;
		for (int v = 0; v < sameCards.size(); v++) {
			boolean is = false;
			List<Card> items = sameCards.get(v);
			for (int i = 0; i < items.size(); i++) {
				Card item = items.get(i);
				for (int j = 0; j < cards.size(); j++) {
					if (!StringUtil.isEmpty(item.cardID)) {
						if (item.cardID.equals(cards
								.get(j).cardID)) {
							if (cards != null && cards.size() > j) {
								cards.remove(j);
								j--;
							}
							if (items != null && items.size() > i) {
								items.remove(i);
								i--;
							}
							continue;
						}
					}
				}
				if (cards.size() == 0) {
					is = true;
					break;
				}
			}
			if (items.size() <= 1 && isDelOne) {
				if (sameCards != null) {
					sameCards.remove(v);
					v--;
				}

			}
			if (is) {
				return;
			}
		}
	}

	/**
	 * For each queued card, matched by cardID or local id, removes the first index entry found
	 * from its group set and forgets the current key when that set empties. Index cards with an
	 * empty cardID are never matched. Returns false when there is no index or an exception occurs.
	 */
	public static boolean dealSameHashMap(List<Card> addCard) {
		Card c = null;
		List<Card> cardList = new ArrayList<Card>();
		for (int i = 0; i < addCard.size(); i++) {
			cardList.add(addCard.get(i));
		}
		if (PHONE_MAP == null) {
			return false;
		}
		try {
			Iterator<Entry<String, HashSet<Card>>> iteratorSet = PHONE_MAP
					.entrySet().iterator();
			List<String> del = new ArrayList<String>();
			while (iteratorSet.hasNext()) {
				Entry<String, HashSet<Card>> map = iteratorSet.next();
				Iterator<Card> iterator = map.getValue().iterator();
				String key = map.getKey();
				while (iterator.hasNext()) {
					c = iterator.next();
					boolean isDel = false;
					for (int i = 0; i < cardList.size(); i++) {

						if (StringUtil.isEmpty(c.cardID)
								|| (!c.cardID.equals(cardList
										.get(i).cardID)
								&& !c.getLocalCardId().equals(
										cardList
												.get(i)
												.getLocalCardId()))) {
							continue;
						}

						HashSet<Card> cardSet = c.sameCards;

						cardSet.remove(c);
						// 组内已无名片，删除该键
						if (cardSet.size() == 0) {
							del.add(key);
						}
						cardList.remove(i);
						isDel = true;
						break;
					}
					if (cardList.size() == 0) {
						break;
					}
					if (isDel) {
						break;
					}
				}
				if (cardList.size() == 0) {
					break;
				}
			}
			for (int i = 0; i < del.size(); i++) {
				PHONE_MAP.remove(del.get(i));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized void start() {
		// mIsStart lets startFind call start only once; starting a Thread twice throws
		// IllegalThreadStateException.
		super.start();
		mIsStart = true;
	}

	/** 查询重复名片 */
	private List<List<Card>> startFindSameCard(String userId) {
		List<Card> cards = Cards.returnAllCard(ContextManager.getContext(), userId);
		List<List<Card>> cardList = findSameCard(cards);
		return cardList;
	}

	/**
	 * Indexes each card's mobile (type 0) and email (type 1), then gathers the distinct groups
	 * behind keys holding more than one card. A group keeps all its cards if any has isnew "1",
	 * otherwise only those with is_add "0"; groups left with fewer than two are dropped. Example:
	 * A (isnew "0", is_add "0") plus B (is_add "1") keeps [A] and drops it.
	 */
	public List<List<Card>> findSameCard(List<Card> addCard) {
		List<List<Card>> cardListHash = new ArrayList<List<Card>>();
		Card card;
		for (int j = 0; j < addCard.size(); j++) {
			card = addCard.get(j);

			find(card.mobile, PHONE_MAP, card, 0);
			find(card.email, PHONE_MAP, card, 1);
		}

		HashSet<HashSet<Card>> cardSet = new HashSet<HashSet<Card>>();

		if (PHONE_MAP != null) {

			getHashSet(PHONE_MAP, cardSet);
		}
		SystemUtil.printlnInfo("same", "本来查询出的数据:" + cardSet.size());
		List<Card> newc;
		List<Card> oldc;
		List<List<Card>> cc = new ArrayList<List<Card>>();
		for (HashSet<Card> c : cardSet) {
			Iterator<Card> i = c.iterator();
			newc = new ArrayList<Card>();
			oldc = new ArrayList<Card>();
			boolean isNew = false;
			while (i.hasNext()) {
				Card ca = i.next();
				newc.add(ca);
				if ("1".equals(ca.isnew)) {
					isNew = true;
				}
				if ("0".equals(ca.is_add)) {
					oldc.add(ca);
				}
			}
			List<Card> lastC = isNew ? newc : oldc;
			if (lastC.size() > 1) {
				cc.add(lastC);
			}
		}
		return cc;
	}

	public static void remove(List<Card> cards) {
		if (cards == null)
			return;
		if (cards.size() == 0)
			return;
		if (SAME_HASH_CARD_DEAL == null) {
			return;
		}
		// Removes the first group equal to the given list.
		SAME_HASH_CARD_DEAL.remove(cards);
	}
	/**
	 * Each card is removed from the first copied group that holds it, then groups under two cards
	 * are dropped; i advances only when a group stays, so no group is skipped after a removal.
	 */
	public static void removeNew(List<Card> cards) {
		if (cards == null)
			return;
		if (cards.size() == 0)
			return;
		if (SAME_HASH_CARD_DEAL == null) {
			return;
		}
		for (int i =0 ; i<cards.size();i++){
			Card c = cards.get(i);
			for (int v =0 ; v< SAME_HASH_CARD_DEAL.size();v++){
				List<Card> removeCard = SAME_HASH_CARD_DEAL.get(v);
				boolean val = removeCard.remove(c);
				if (val)
					break;
			}
		}
		for (int i=0;i<SAME_HASH_CARD_DEAL.size();){
			List<Card> removeCard = SAME_HASH_CARD_DEAL.get(i);
			if (removeCard.size()<2){
				SAME_HASH_CARD_DEAL.remove(i);
			}else{
				i++;
			}
		}
	}
	private void getHashSet(HashMap<String, HashSet<Card>> phoneMap,
			HashSet<HashSet<Card>> hashSetResult) {
		Set<Entry<String, HashSet<Card>>> set = phoneMap.entrySet();
		HashSet<Card> sameList;
		Iterator<Card> i;
		for (Entry<String, HashSet<Card>> entry : set) {
			sameList = entry.getValue();
			// After merges the set stored under a key can be stale, so the group is read from its
			// first card's sameCards and added to the result set, which collapses repeats reached
			// through several keys.
			if (sameList.size() > 1) { // 重复名片个数大于1
				i = sameList.iterator();
				if (i.hasNext())
					sameList = i.next().sameCards;
				hashSetResult.add(sameList);
			}
		}
	}

	private static void find(String phone, HashMap<String, HashSet<Card>> mPhoneMap, Card card, int type) {

		if (mPhoneMap == null) {
			mPhoneMap = new HashMap<String, HashSet<Card>>();
		}
		if (phone == null || phone.length() == 0) {
			return;
		}
		// Parts are normalised: "+86" is stripped, and a 13-character "86…" string that passes
		// isPhoneNum86 loses "86"; "+8613800000000" becomes "13800000000". Phone parts starting
		// with "400" are skipped.
		String[] phones = phone.split("@@@");
		if (phones.length == 0) {
			return;
		}
		String p;
		for (int i = 0, k = phones.length; i < k; i++) {
			p = phones[i];
			if (p == null || p.length() == 0) {
				continue;
			}
			if (p.startsWith("+86")) {
				p = p.substring(3, p.length());
			} else if (p.length() == 13 && p.startsWith("86")) {
				if (StringUtil.isPhoneNum86(p)) {
					p = p.substring(2, p.length());
				}
			}

			if (type == 0) {
				if (StringUtil.isEmpty(p) || p.indexOf("400") == 0) {
					continue;
				}
			}

			HashSet<Card> cards = mPhoneMap.get(p);

			if (cards == null) {
				if (card.sameCards != null) {
					cards = card.sameCards;
				} else {
					cards = new HashSet<Card>();
					card.sameCards = cards;
					cards.add(card);
				}
				mPhoneMap.put(p, cards);
			} else {
				boolean reput = false;
				// 只看组内第一张名片
				for (Card c : cards) {
					// Only the first card is checked: if its sameCards differs from the stored
					// set, that newer group is used and reput makes the key point at it again.
					if (c.sameCards != cards) {
						cards = c.sameCards;// 名片变化了，重新判断！
						reput = true;
					}
					break;
				}
				// The card already belongs to another group, so every card under this key moves
				// into the card's group, and the key now points there.
				if (card.sameCards != null && card.sameCards != cards) { // 名片已属于另一组，合并两组
					for (Card c : cards) {
						card.sameCards.add(c);
						c.sameCards = card.sameCards;
					}
					mPhoneMap.put(p, card.sameCards);
				} else {
					if (card.sameCards == null) {
						cards.add(card);
						card.sameCards = cards;
					}
					if (reput) {
						mPhoneMap.put(p, cards);
					}
				}
			}
		}
	}

	/**
	 * Runs MergeCardController's getOneMergeCardNew on the grouping in the background; afterwards
	 * it stores the count in SAME_CARD_COUNT and posts "message_activity_update" on EventBus.
	 */
	public static class Asy extends YNAsyncTask<List<List<Card>>, Void, List<List<Card>>> {

		@Override
		protected List<List<Card>> doInBackground(List<List<Card>>... params) {
			return new MergeCardController(null).getOneMergeCardNew(params[0]);
		}

		@Override
		protected void onPostExecute(List<List<Card>> result) {
			super.onPostExecute(result);
			FindSameCardThread.SAME_CARD_COUNT = result.size();
			EventBus.getDefault().post("message_activity_update");
			SystemUtil.printlnInfo("一键合并数量: " + SAME_CARD_COUNT);
		}
	}
}
