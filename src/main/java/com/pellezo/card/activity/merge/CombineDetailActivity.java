/*
 * Lets the user merge one group of duplicate cards into a single card. open() stores the chosen
 * group in the static SameCardDetailActivity.DATA and starts the activity. onCreate reads that
 * list and data() builds a title-to-distinct-values map from it. The map feeds an expandable list
 * where the user ticks the values to keep. On the combine button, getCombineCardData() turns the
 * adapter's selection maps into the string fields, and createNewCard() copies them into a new
 * Card. startMergeCard() then merges in the background, refreshes FindSameCardThread's duplicate
 * lists, clears DATA and closes, so the fields must be filled before the task starts.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.adapter.CombineDetailAdapter;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.dialog.LoadingDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChildHolder;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNBroadcastActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CombineDetailActivity extends YNBroadcastActivity{
	/**
	 * Group title to its distinct values, in first-seen order. Titles go in the case order of
	 * data(), and groups with no values are left out, so a group's adapter position depends on the
	 * cards being merged.
	 */
	private LinkedHashMap<String, LinkedHashSet<String>> maps = new LinkedHashMap<String, LinkedHashSet<String>>();
	private CombineDetailAdapter adapter;
	/**
	 * The cards being merged, taken from SameCardDetailActivity.DATA; the last one supplies
	 * userId.
	 */
	private List<Card> checkData ;
	
	
	/**
	 * Broadcast action sent once a merge has finished.
	 */
	public static String ACTION_MERGE="merge";
	
	// 存入的联系人属性
	private String userId = "";
	/**
	 * Comma-joined card ids of every card in checkData order, rebuilt by getCombineCardData().
	 */
	private String sourceCardIds = "";
	private String localCardIds="";
	
	private String firstName = "";
	private String firstNameEn = "";
	private String lastName = "";
	private String lastNameEn = "";
	private String middleNameEn = "";
	private String mobile = "";
	private String phoneCompany = "";
	private String phoneOther = "";
	private String strPhoneNumber = "";
	private String phoneFax = "";
	private String address = "";
	private String company = "";
	private String department = "";
	private String industry = "";
	private String email = "";
	private String emailPrivate = "";
	private String emailWork = "";
	private String emailOther = "";
	private String picFront = "";
	private String picBehind = "";

	private String targetId = "";
	private String targetIds = "";
	private String cardId="";

	
	private ExpandableListView mExpandableListView;

	private String cardType;
	private String companyCard;
	private String desc;
	private String groupId ;
	private String groupName;
	private String im;
	private String img;
	private String postalCode;
	private String relCompany;
	private String source;
	private String school;
	private String signature;
	private String title;
	private String website;
	private String weibo;
	private String weixin;
	private String qq;
	private String iphone;
	private String birthday;

	/**
	 * 1 when any source card is starred; the timestamp is the greatest one by string comparison.
	 */
	private int mStar;
	private String mStarTimestamp;
	/**
	 * Selection state of the clicked group, keyed by child position: 1 means kept, 0 means not
	 * kept.
	 */
	private Map<Integer,Integer> hasSeleced;
	
	/**
	 * Makes the first combine press only scroll to the bottom, then click again 100 ms later; it
	 * is never reset, so later presses go straight to the checks.
	 */
	private boolean isScrollBottom = false;
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.combine_detail);
		// Without a group stored by open() there is nothing to merge, so the activity closes at
		// once.
		checkData=SameCardDetailActivity.DATA;
		if(checkData==null){
			finish();
			return;
		}
		initView();
		// data() must fill maps before the adapter is built from it.
		data();
		adapter = new CombineDetailAdapter(this, maps);
		mExpandableListView.setAdapter(adapter);
		mExpandableListView.setGroupIndicator(null);
		// Expands every group, and the group click listener returns true to consume clicks, so
		// groups never collapse.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// adapter.isSelected holds one child-selection map per group position.
				hasSeleced =  adapter.isSelected.get(groupPosition);
				if(hasSeleced==null){
					hasSeleced = new HashMap<Integer,Integer>();
				}
				String group=  (String) adapter.getGroup(groupPosition);
				ChildHolder holder = (ChildHolder) v.getTag();
				// The two image groups are single-choice and tracked by the adapter itself, not by
				// isSelected.
				if(group.equals("名片正面图像")||group.equals("名片反面图像")){
					adapter.setCardImgSelect(groupPosition, childPosition);
				}else{
					// Toggles against the checkbox state shown at click time: a checked row
					// becomes 0, an unchecked row becomes 1.
					if( holder.checkbox.isChecked()){
						hasSeleced.put(childPosition, 0);
					}else{
						hasSeleced.put(childPosition, 1);
					}
					if(group.equals("姓名")){
						adapter.mNameSelect = childPosition;
					}else if(group.equals("电话")|| group.equals("邮箱")){
						// Keeps at least one phone or email selected. For example, if the only
						// ticked phone is unticked while no email is ticked, both checks fail and
						// the row is set back to 1. The company/position pair below follows the
						// same rule.
						if(!hasSelect("电话")&& !hasSelect("邮箱") ){
							hasSeleced.put(childPosition, 1);
						}
					}else if((group.equals("公司")|| group.equals("职位"))){
						if(!hasSelect("公司")&& !hasSelect("职位") ){
							hasSeleced.put(childPosition, 1);
						}
					}
					adapter.isSelected.put(groupPosition, hasSeleced);
				}
				adapter.notifyDataSetChanged();
				
				return false;
			}
		});
	};

	@Override
	protected boolean isDoBackgroundRun() {
		// Returns the opposite of the superclass answer.
		return !super.isDoBackgroundRun();
	}
	@Override
	protected Object doBackground(Object... params) {
		int count =0;
		for (int i = 0; i < FindSameCardThread.getSameDealCount(); i++) {
			if(!StringUtil.isEmpty(FindSameCardThread.SAME_HASH_CARD_DEAL.get(i))) count++;
		}
		return count;
	}
	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		int count = (Integer) obj;
		TextView mRightText = (TextView) findViewById(R.id.rightTextView);
		// Shows the groups left besides this one: a count of 3 shows 2 through
		// jw_combine_last_num, and a count of 1 or less shows nothing.
		mRightText.setText(count-1<1?"":getString(R.string.jw_combine_last_num,count-1));
	}
	@Override
	protected String getAction() {
		return null;
	}

	/**
	 * True only when the group exists and at least one of its children maps to 1. The containsKey
	 * test runs first because a group missing from maps has no adapter position, and indexOf would
	 * give -1.
	 */
	private boolean hasSelect(String groupName){
		if(!maps.containsKey(groupName)) return false;
		// This local map shadows the maps field.
		Map<Integer, Integer> maps = adapter.isSelected.get(adapter.titleData.indexOf(groupName));
		if(maps!=null){
			for(Integer i:maps.keySet()){
				if(maps.get(i)==1) return true;
			}
		}
		return false;
	}
	@Override
	public void initView() {
		new LoadingDialog(this).setMessage("正在合并...");
		
		mExpandableListView = (ExpandableListView) findViewById(R.id.lv);
        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        final YNTextView btnCombine = (YNTextView) findViewById(R.id.combine);
        btnCombine.setOnBackListener(new OnYNBackListener() {
        	@Override
        	public boolean checkParams() {
        		boolean isNext = true;
        		// 先滚动到底部，再触发合并
        		if(!isScrollBottom){
        			isScrollBottom=true;
        			mExpandableListView.setSelection(mExpandableListView.getBottom());
        			btnCombine.postDelayed(new Runnable() {
  						@Override
  						public void run() {
  							if(btnCombine!=null) btnCombine.onStartClick();
  							else CombineDetailActivity.this.finish();
  						}
        			} , 100);
        		}else {
        			isNext= super.checkParams();
        		}
        		return isNext;
        	}
        	@Override
        	public boolean onItemClick(View view, int position, Object data) {
        		// The fields must be collected before the task starts, because its background step
        		// reads them.
        		getCombineCardData();
        		startMergeCard();
        		return true;
        	}
        });
	}

	
	/**
	 * Shows the progress dialog, then builds the card and calls mergeCardEnd off the main thread
	 * with the comma-joined id strings from getCombineCardData().
	 */
	private void startMergeCard() {
		new YNAsyncTask<Void, Void, Card>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CombineDetailActivity.this.showProgressDialog();
			}
			@Override
			protected Card doInBackground(Void... params) {
				Card newCard = createNewCard();	
				MergeCardController controller = new MergeCardController(
						CombineDetailActivity.this);
				controller.mergeCardEnd(sourceCardIds, newCard,localCardIds, targetIds);
				
				return newCard;
			}
			@Override
			protected void onPostExecute(Card newCard) {
				super.onPostExecute(newCard);
				// With a group index, the merged cards leave SAME_HASH_CARD_DEAL and the new card
				// and its phones are added to the duplicate finder before the search restarts.
				if(CombineDetailActivity.this.getIntentInt("index")!=-1){
					FindSameCardThread.removeSameCard(checkData,false,FindSameCardThread.SAME_HASH_CARD_DEAL);
					FindSameCardThread.addNewSameCard(newCard);
					FindSameCardThread.addPhoneMap(newCard);
				}
				FindSameCardThread.reFindCard();
				FindSameCardThread.FIND_SAME_CARD_THREAD.startFind();
				ToastUtil.showSucceeImageToast(CombineDetailActivity.this.getContext(), "合并成功");
				// Cleared so that a later onCreate without a new open() finishes instead of
				// showing a group that was already merged.
				SameCardDetailActivity.DATA = null;
				
				CombineDetailActivity.this.sendBroadcastMessage(ACTION_MERGE);
				EventBus.getDefault().post(new View(CombineDetailActivity.this));
				CombineDetailActivity.this.finish();
			}
		}.executeOnExecutor();
	}


	/**
	 * Copies the collected fields onto a fresh Card. Phone, email and other multi-value fields
	 * already hold "@@@"-joined or JSON strings built by getCombineCardData().
	 */
	private Card createNewCard() {
		Card card = new Card();
		card.backPicUrl = picBehind;
		card.picUrl = picFront;
		card.userID = userId;
		card.address = address;
		card.company = company;
		card.dep = department;
		card.industry = industry;
		card.email = email;
		card.firstName = firstName;
		card.enFirstName = firstNameEn;
		card.lastName = lastName;
		card.enLastName = lastNameEn;
		card.enMiddleName = middleNameEn;
		card.mobile = mobile;
		card.phoneCompany = phoneCompany;
		card.fax = phoneFax;
		card.phoneHome = strPhoneNumber;
		
		card.targetId = targetId;
		card.cardType = cardType;
		card.remark = desc;
		card.groupID = groupId;
		card.groupName = groupName;
		card.im = im;
		card.photoRemotePath = img;
		card.relatedCompany = relCompany;
		card.school = school;
		card.signature = signature;
		card.position = title;
		card.webSite = website;
		card.sinaBlog = weibo;
		card.phoneIphone = iphone;
		card.phoneOther = phoneOther;
		
		card.emailWork = emailWork;
		card.emailPrivate = emailPrivate;
		card.emailOther = emailOther;
		card.weixin = weixin;
		card.qq = qq;
		
		card.birthday = birthday;
		card.setStart(mStar);
		card.setStartTime(mStarTimestamp);
		return card;
	}
	/**
	 * 获取合并名片的数据
	 */
	private void getCombineCardData() {
		// Every field starts empty, because the id strings and the remark are built with += and
		// would otherwise keep text from an earlier call.
		sourceCardIds = "";
		targetId = "";
		company = "";
		mobile = "";
		phoneCompany = "";
		strPhoneNumber = "";
		phoneFax = "";
		address = "";
		company = "";
		department = "";
		industry = "";
		email = "";
		picFront = "";
		picBehind = "";

		cardType = "";
		companyCard = "";
		desc = "";
		groupId = "";
		groupName = "";
		im = "";
		img = "";
		postalCode = "";
		relCompany = "";
		source = "";
		school = "";
		signature = "";
		title = "";
		website = "";
		weibo = "";
		weixin = "";
		qq = "";
		emailWork = "";
		emailPrivate = "";
		emailOther = "";
		phoneOther = "";
		iphone = "";
		birthday = "";
		localCardIds ="";
		targetIds ="";
		mStar=0;
		mStarTimestamp="";
		
		// The chosen name comes from group 0, which is the name group whenever data() added it
		// first.
		String name =  adapter.contentData.get(0).get(adapter.mNameSelect);
		String synctarId="";
		String synccardId="";
		// Joins ids with commas and no trailing comma, so cards A, B and C give "A,B,C". Cards
		// with an empty local id are skipped, which can leave a trailing comma, and that comma is
		// removed below.
		for (int i = 0; i < checkData.size(); i++) {
			if(checkData.get(i).getStart()==1){
				mStar=1;
				if(TextUtils.isEmpty(mStarTimestamp)){
					mStarTimestamp = checkData.get(i).getStartTime();
				}else{
					mStarTimestamp = mStarTimestamp.compareTo(checkData.get(i).getStartTime())>0?mStarTimestamp:checkData.get(i).getStartTime();
				}
			}
			if(i != checkData.size() - 1){
				sourceCardIds += checkData.get(i).cardID + ",";
				if(!StringUtil.isEmpty(checkData.get(i).getLocalCardId()))
					localCardIds += checkData.get(i).getLocalCardId() + ",";
				targetIds += checkData.get(i).getTargetId() + ",";
			}else{
				sourceCardIds += checkData.get(i).cardID;
				if(!StringUtil.isEmpty(checkData.get(i).getLocalCardId()))
					localCardIds += checkData.get(i).getLocalCardId();
				targetIds += checkData.get(i).getTargetId();
				userId = checkData.get(i).userID;
			}
			// The card whose display name matches the chosen name supplies the name parts, type,
			// group, photo and related company; if several cards match, the later one wins.
			if(name.equals(CardTool.getPersonCardName(checkData.get(i)))) {
				firstName = checkData.get(i).getFirstName();
				firstNameEn = checkData.get(i).getEnFirstName();
				lastName = checkData.get(i).getLastName();
				lastNameEn = checkData.get(i).getEnLastName();
				middleNameEn = checkData.get(i).getEnMiddleName();
				// A stored, synced card sets targetId first; any target other than "-1" then
				// overrides it.
				if("true".equals(checkData.get(i).getStore())&&checkData.get(i).isAsyData()){
					targetId = checkData.get(i).getTargetId();
					cardId=checkData.get(i).getCardID();
					
				}
				if(!TextUtils.equals("-1", checkData.get(i).getTargetId())){
					targetId = checkData.get(i).getTargetId();
				}
				cardType = checkData.get(i).getCardType();
				companyCard = checkData.get(i).getCompanyType() + "";
				groupId = checkData.get(i).getGroupID();
				groupName = checkData.get(i).getGroupName();
				img = checkData.get(i).getPhotoRemotePath();
				postalCode = "";
				relCompany = checkData.get(i).getRelatedCompany();
				source = "singleshoot";
			}
			// Remembers the last stored, synced card as the fallback target.
			if("true".equals(checkData.get(i).getStore())&&checkData.get(i).isAsyData()){
				synctarId=checkData.get(i).getTargetId();
				synccardId=checkData.get(i).getCardID();
			}
		}
		if(localCardIds.endsWith(",")){
			localCardIds = localCardIds.substring(0, localCardIds.length() - 1);
		}
		// 如果找到targetid是空的 则重新调用同步的id
		if(StringUtil.isEmpty(targetId)){
			targetId=synctarId;
			cardId=synccardId;
		}
		// targetid修正
		if(!StringUtil.isEmpty(targetId))
			synctarId=targetId;
		
		targetId = synctarId;
        // mImgSelected maps an image group position to its chosen child.
        for (Map.Entry<Integer, Integer> entry : adapter.mImgSelected.entrySet()) {
        	 String title = (String) adapter.getGroup(entry.getKey());
        	if(title.equals("名片正面图像")){
        		picFront = adapter.contentData.get(entry.getKey())
        				.get(entry.getValue());
        	} else if(title.equals("名片反面图像")){
        		picBehind = adapter.contentData.get(entry.getKey())
        				.get(entry.getValue());
        	}
        }
        // Collects the values mapped to 1 in each group with selections, then routes them by group
        // title.
        for (Map.Entry<Integer, Map<Integer, Integer>> entry : adapter.isSelected.entrySet()) {
			Iterator<Map.Entry<Integer, Integer>>iterator = entry.getValue().entrySet().iterator();
			String title = (String) adapter.getGroup(entry.getKey());
			List<String> str = new ArrayList<String>();
			while(iterator.hasNext()){
				Map.Entry<Integer, Integer> entrying = iterator.next();
				if(entrying.getValue()==1){
					str.add(adapter.contentData.get(entry.getKey())
							.get(entrying.getKey()));
				}
			}
			// Phone values look like "number-type" from data(). Each one is appended, with "@@@"
			// after it, to the slot of its type. For example, "123-手机" and "456-手机" give
			// "123@@@456@@@", which tellString2 trims to "123@@@456". Other phones are wrapped as
			// JSON under the key "other".
			if(title.equals("电话")){
				String[] tells = {"","","","","",""};
				for (String string : str) {
					//mobile，phoneCompany，strPhoneNumber，phoneFax，iphone，phoneOther
					tells[0] = tellString(tells[0], "手机", string);
					tells[1] = tellString(tells[1], "工作电话", string);
					tells[2] = tellString(tells[2], "住宅电话", string);
					tells[3] = tellString(tells[3], "工作传真", string);
					tells[4] = tellString(tells[4], "iphone", string);
					tells[5] = tellString(tells[5], "其他电话", string);
				}
				mobile = tellString2(tells[0]);
				phoneCompany = tellString2(tells[1]);
				strPhoneNumber = tellString2(tells[2]);;
				phoneFax = tellString2(tells[3]);;
				iphone = tellString2(tells[4]);
				phoneOther = new JSON(new String[]{"other"},new String[]{tells[5]
						}).toString();
			} else if(title.equals("公司")){
				company = getString(str, company);
			} else if(title.equals("地址")){
				address = getString(str, address);
			} else if(title.equals("邮箱")){
				// Same routing as the phones, with four email types; other emails are wrapped as
				// JSON under "other".
				String[] tells = {"","","",""};
				for (String string : str) {
					//email,EMAIL_PRIVATE,EMAIL_WORK,EMAIL_OTHER
					tells[0] = tellString(tells[0], "邮箱", string);
					tells[1] = tellString(tells[1], "私人邮箱", string);
					tells[2] = tellString(tells[2], "工作邮箱", string);
					tells[3] = tellString(tells[3], "其他邮箱", string);
				}
				email = tellString2(tells[0]);
				emailPrivate = tellString2(tells[1]);
				emailWork = tellString2(tells[2]);;
				emailOther = new JSON(new String[]{"other"},new String[]{tells[3]
						}).toString();
				
			} else if(title.equals("行业")){
				industry = getString(str, industry);
			} else if(title.equals("部门")){
				department = getString(str, department);
			} else if(title.equals("职位")){
				this.title = getString(str, this.title);
			} else if(title.equals("网站")){
				website = getString(str, website);
			} else if(title.equals("备注")){
				// Remarks are concatenated with no separator.
				for (String string : str) {
					desc += string;
				}
			} else if(title.equals("即时通讯")){
				// IM values carry a WeChat, QQ or IM suffix, as added by data().
				String[] tells = {"","",""};
				for (String string : str) {
					tells[0] = tellString(tells[0], "微信", string);
					tells[1] = tellString(tells[1], "QQ", string);
					tells[2] = tellString(tells[2], "IM", string);
				}
				weixin = tellString2(tells[0]);
				qq = tellString2(tells[1]);
				im = tellString2(tells[2]);
			} else if(title.equals("生日")){
				birthday = getString(str, birthday);
			} else if(title.equals("微博")){
				weibo = getString(str, weibo);
			} else if(title.equals("学校")){
				school = getString(str, school);
			}
        }
	}
	
	// 条目格式为 "值-类型"，类型匹配时把值追加到tell后
	private String tellString(String tell ,String name,String string){
		int index = string.lastIndexOf("-");
		String key = string.substring(index+1, string.length());
		String value = string.substring(0, index);
		if(name.equals(key)) return tell+value+"@@@";
		return tell;
	}
	
	/**
	 * Drops the trailing three-character "@@@"; an empty input gives "".
	 */
	private String tellString2(String string){
		return StringUtil.isEmpty(string)?"":string.substring(0, string.length()-3);
	}
	
	private String getString(List<String> str, String name){
		for (String string : str) {
			name += string + "@@@";
		}
		return StringUtil.isEmpty(name)?"": name.substring(0, name.length() - 3);
	}
	
	/**
	 * Builds 16 value categories across all cards. Stored fields are split on "@@@", and the
	 * LinkedHashSet removes duplicates between cards while keeping first-seen order. Phone, email
	 * and IM values get a "-type" suffix so that getCombineCardData() can route them back.
	 * Categories with no values are skipped and never reach maps.
	 */
	private void data() {
		for (int i = 0; i < 16; i++) {
			LinkedHashSet<String> sets = new LinkedHashSet<String>();
			for (Card card : checkData) {
				switch (i) {
					case 0:
						sets.add(CardTool.getPersonCardName(card));
						break;
					case 1:
						if (!"".equals(card.mobile)) {
							String[] s = card.mobile.split("@@@");
							for (String str : s) {
								sets.add(str + "-手机");
							}
						}
						if (!"".equals(card.phoneCompany)) {
							String[] s = card.phoneCompany.split("@@@");
							for (String str : s) {
								sets.add(str + "-工作电话");
							}
						}
						if (!"".equals(card.phoneHome)) {
							String[] s = card.phoneHome.split("@@@");
							for (String str : s) {
								sets.add(str + "-住宅电话");
							}
						}
						if (!"".equals(card.fax)) {
							String[] s = card.fax.split("@@@");
							for (String str : s) {
								sets.add(str + "-工作传真");
							}
						}
						//iphone
						setHashSet(sets,card.getPhoneIphone(), "iphone");
						//其他
						setHashSet(sets,new JSON(card.phoneOther).getString("other"), "其他电话");
						break;
			
					case 2:
						if (!"".equals(card.company)) {
							String[] s = card.company.split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 3:
						if (!"".equals(card.address)) {
							String[] s = card.address.split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 4:
						setHashSet(sets, card.email,"邮箱");
						setHashSet(sets, card.emailPrivate,"私人邮箱");
						setHashSet(sets, card.emailWork,"工作邮箱");
						setHashSet(sets,new JSON(card.emailOther).getString("other") ,"其他邮箱");
						break;
					case 5:
						if (!"".equals(card.industry)) { // 行业
							String[] s = card.industry.split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 6:
						if (!"".equals(card.dep)) {
							String[] s = card.dep.split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 7: // 职位
						if (!StringUtil.isEmpty(card.getPosition())) {
							String[] s = card.getPosition().split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 8: // 网站
						if (!StringUtil.isEmpty(card.getWebSite())) {
							String[] s = card.getWebSite().split("@@@");
							for (String str : s) {
								sets.add(str);
							}
						}
						break;
					case 9: // 备注
						if (!StringUtil.isEmpty(card.getRemark())) {
							// A remark is added whole, not split on "@@@".
							sets.add(card.getRemark());
						}
						break;
					case 10: // Im 微信qq
						// Elements 0, 1 and 2 are used as the WeChat, QQ and IM values.
						String[] ims = CardController.getAllIM(card);
						setHashSet(sets, ims[0], "微信");
						setHashSet(sets, ims[1], "QQ");
						setHashSet(sets, ims[2], "IM");
						
						break;
					case 11://生日
						setHashSet(sets,card.getBirthday());
						break;
					case 12://微博
						setHashSet(sets,card.getSinaBlog());
						break;
					case 13://学校
						setHashSet(sets,card.getSchool());
						break;
					case 14:
						if (!StringUtil.isEmpty(card.picUrl))
							sets.add(card.picUrl);
						break;
					case 15:
						if (!StringUtil.isEmpty(card.backPicUrl))
							sets.add(card.backPicUrl);
						break;
				}
			}
			// An empty category adds no group, which shifts the positions of the groups after it.
			if (sets.size() == 0)
				continue;
			switch (i) {
				case 0:
					maps.put("姓名", sets);
					break;
				case 1:
					maps.put("电话", sets);
					break;
		
				case 2:
					maps.put("公司", sets);
					break;
				case 3:
					maps.put("地址", sets);
					break;
				case 4:
					maps.put("邮箱", sets);
					break;
		
				case 5:
					maps.put("行业", sets);
					break;
				case 6:
					maps.put("部门", sets);
					break;
				case 7:
					maps.put("职位", sets);
					break;
				case 8:
					maps.put("网站", sets);
					break;
				case 9:
					maps.put("备注", sets);
					break;
				case 10:
					maps.put("即时通讯", sets);
					break;
				case 11:
					maps.put("生日", sets);
					break;
					
				case 12:
					maps.put("微博", sets);
					break;
				case 13:
					maps.put("学校", sets);
					break;
				case 14:
					maps.put("名片正面图像", sets);
					break;
				case 15:
					maps.put("名片反面图像", sets);
					break;
			}
		}
	}
	/**
	 * Adds each "@@@"-separated part of data; empty input adds nothing.
	 */
	public void setHashSet(LinkedHashSet<String> sets,String data){
		if(!StringUtil.isEmpty(data)){
			String[] s = data.split("@@@");
			for (String str : s) {
				sets.add(str);
			}
		}
	}
	/**
	 * Same as above, but each part gets "-" plus title so the type can be recovered later.
	 */
	public void setHashSet(LinkedHashSet<String> sets,String data,String title){
		if(!StringUtil.isEmpty(data)){
			String[] s = data.split("@@@");
			for (String str : s) {
				sets.add(str+"-"+title);
			}
		}
	}
	
	/**
	 * 打开名片合并详情页
	 */
	public static boolean open(Context context,List<List<Card>> sameHashCard,int groupPosition){
		// Returns false when the list is null, when groupPosition is past its end, or when
		// getNotEmptyCard finds nothing; otherwise it records two analytics events and starts the
		// activity.
		if(sameHashCard==null||groupPosition>=sameHashCard.size()) return false;
		List<Card> card = CombineSameCardNewActivity.getNotEmptyCard(sameHashCard);
		if(StringUtil.isEmpty(card)) return false;
		MobclickAgent.onEvent(context, "MANUAL_MERGE");
		BaiduStatServiceUtil.onEvent(context, "MANUAL_MERGE");
		// The group is handed over through a static field, not through the intent; onCreate reads
		// it back.
		SameCardDetailActivity.DATA=sameHashCard.get(groupPosition);
		Intent intent = new Intent(context,CombineDetailActivity.class);
		// "last" is true when only one duplicate group remains; "index" is the group position,
		// which startMergeCard compares against -1.
		intent.putExtra("last", sameHashCard!=null&&sameHashCard.size()==1);
		intent.putExtra("index", groupPosition);
		context.startActivity(intent);
		return true;
	}
}
