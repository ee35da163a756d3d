/*
 * Merges duplicate contact cards into one card, either from a server reply or locally.
 * getOneMergeCard and getOneMergeCardNew pick groups of cards whose English or other full names
 * match. oneMergeCard builds a combined Card whose multi-valued text fields are joined with the
 * "@@@" separator and deduplicated by the static helpers. mergeCardEnd then records the source
 * ids, adjusts group counts, saves the new card and deletes or marks the old ones. visitSuccess
 * handles the server path, where mergeCard replaces the old cards with the card in the reply.
 * mGroupMap caches group id to name and is filled on first use.
 */
package com.pellezo.card.controller.merge;

import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.http.UploadImage;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.StringUtils;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.data.JSON;
import com.yn.framework.data.MyGson;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeCardController extends YNController{


	public MergeCardController(YNCommonActivity activity) {
		super(activity);
	}

	@Override
	public Object visitSuccess(Object result, BackTask backTask) {
		Object back = null;
		// Request code 5 is the merge call. backTask.obj must hold the List<Card> that was merged,
		// and that list, not the new card, is returned.
		switch (backTask.callInterface) {
		//合并名片
		case 5:
			//解析合并后的名片
			mergeCard((List<Card>) backTask.obj, result.toString(), PreferenceWrapper.getUserId());
			back = backTask.obj;
			break;

		default:
			back = super.visitSuccess(result, backTask);
			break;
		}
		return back;
	}

	/**
	 * 合并名片
	 * @param list 被合并的名片
	 * @param result 合并结果JSON
	 * @param uploadUserID 用户ID
	 * @return 合并后的名片
	 */
	public Card mergeCard(List<Card> list, String result, String uploadUserID){
		Card newMergeCard = null;
		// An empty reply yields a blank Card and leaves the database untouched. If new JSONObject
		// or json2Card throws JSONException, newMergeCard stays null, so nothing is deleted or
		// inserted and null is returned.
		if (StringUtil.isEmpty(result)) {
			newMergeCard = new Card();
		}else {
			JSON json = new JSON(result);
			String newCard = json.getString("card");
			try {
				newMergeCard = Card.json2Card(new JSONObject(newCard), uploadUserID);
				newMergeCard.setCardID(json.getString("cardId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (newMergeCard != null) {
				for (int i = 0; i < list.size(); i++) {
					String oldCardId = list.get(i).getCardID();
					Cards.deleteCardByCardId(oldCardId);
				}
				newMergeCard.setIsnew("1");
				// doUpdate runs before insertion only when the front or back image path is a local
				// file.
				if (StringUtil.isLocalFile(newMergeCard.picUrl) || StringUtil.isLocalFile(newMergeCard.backPicUrl)) {
					//本地化名片
					newMergeCard.doUpdate();
				}
				Cards.insertCard(mActivity, newMergeCard);
			}
		}
		return newMergeCard;
	}

	/**
	 * 筛选出所有名片姓名相同、可一次合并的名片组
	 */
	public List<List<Card>> getOneMergeCard(List<List<Card>> groupList){
		// Every card is compared with the first card of its group. A pair matches when the joined
		// last+first English names are equal and non-empty, or the same holds for the other name
		// fields. Any mismatch drops the whole group, while a null card only stops the comparison.
		// Groups under two cards are skipped.
		List<List<Card>> resultList=new ArrayList<List<Card>>();
		if (groupList!=null) {
			for (int i = 0; i < groupList.size(); i++) {
				boolean isSameName=true;
				List<Card> cardlist=groupList.get(i);
				if (cardlist==null||cardlist.size()<2) {
					continue;
				}
				Card fromCard=cardlist.get(0);
				for (int j = 1; j < cardlist.size(); j++) {
					Card toCard=cardlist.get(j);
					if (toCard==null||fromCard==null) {
						break;
					}
					String fromEnName=StringUtil.getString(fromCard.enLastName)+StringUtil.getString(fromCard.enFirstName);
					String toEnName=StringUtil.getString(toCard.enLastName)+StringUtil.getString(toCard.enFirstName);
					//中文名
					String fromName=StringUtil.getString(fromCard.lastName)+StringUtil.getString(fromCard.firstName);
					String toName=StringUtil.getString(toCard.lastName)+StringUtil.getString(toCard.firstName);

					if((StringUtil.isEmpty(fromEnName)||StringUtil.isEmpty(toEnName)||!fromEnName.equals(toEnName))&&
							(StringUtil.isEmpty(fromName)||StringUtil.isEmpty(toName)||!fromName.equals(toName))){
						isSameName=false;
						break;
					}
				}
				if (isSameName) {
					resultList.add(cardlist);
				}
			}
		}
		return resultList;
	}

	public List<List<Card>>getOneMergeCardNew(List<List<Card>> groupListInput){
		// Instead of rejecting a group, this sorts its cards into buckets by name. A card joins
		// the bucket keyed by its English full name if one exists, else the one keyed by its other
		// full name, else it starts a bucket keyed by its English name, or its other name when
		// that is empty. Only buckets holding two or more cards are returned. Example: A and B
		// both with English name "SmithJohn" and C with no English name give [A, B].
		List<List<Card>> groupList=new ArrayList<>();
		if(groupListInput!=null){
			for(int i=0;i<groupListInput.size();i++){
				List<Card> smallList=groupListInput.get(i);
				if(smallList==null||smallList.size()<2) continue;
				HashMap<String,List<Card>> smap=new HashMap<>();
				for(int j=0;j<smallList.size();j++){
					Card c=smallList.get(j);
					if(c==null) continue;
					String enName=StringUtil.getString(c.enLastName)+StringUtil.getString(c.enFirstName);
					String name=StringUtil.getString(c.lastName)+StringUtil.getString(c.firstName);
					if(!TextUtils.isEmpty(enName)&&smap.containsKey(enName)){
						smap.get(enName).add(c);
					}else if(!TextUtils.isEmpty(name)&&smap.containsKey(name)){
						smap.get(name).add(c);
					}else{
						List<Card> clist=new ArrayList<>();
						clist.add(c);
						// A card with both names empty goes under the empty key and replaces any
						// earlier bucket there, so nameless cards never form a group.
						smap.put(TextUtils.isEmpty(enName)?name:enName,clist);
					}
				}
				Set<String> keyset=smap.keySet();
				for (String key:keyset) {
					if(smap.get(key)!=null&&smap.get(key).size()>1) groupList.add(smap.get(key));
				}

			}
		}
		return groupList;
	}

	/**
	 * 将一组名片合并为一张名片
	 */
	public Card oneMergeCard(List<Card> groupList){
		Card resultCard=null;
		if (groupList==null||groupList.size()==0) {
			return resultCard;
		}
		
		String picUrl = "";
		String picBackUrl = "";
		String picUrl_t = "";
		String picBackUrl_t = "";
		// 拼接的旧名片id
		String oldCardId = "";
		// 拼接的本地名片id
		String locId = "";
		// 拼接的被合并名片的ownerId
		String ownerId = "";
		// 判断最大更新时间
		String time = "";
		//星标
		int isStart = 0;
		String maxStartTime = "";
		// Ids are joined with commas in list order, so three cards give "id1,id2,id3". locId gets
		// a comma even after a card with no local id, so it can read "a,,b".
		for (int i = 0; i < groupList.size(); i++) {
			Card card = groupList.get(i);
			// 拼接的旧名片id
			oldCardId += groupList.get(i).getCardID();
			// 拼接的本地名片id
			if (!StringUtil.isEmpty(groupList.get(i).getLocalCardId())) {
				locId += groupList.get(i).getLocalCardId();
			}
			// 拼接的被合并名片的ownerId
			ownerId += groupList.get(i).getTargetId();

			if (i != groupList.size() - 1) {
				// 拼接的旧名片id
				oldCardId += ",";
				// 拼接的本地名片id
				locId += ",";
				// 拼接的被合并名片的ownerId
				ownerId += ",";
			}
			// lastupdate is compared as a string, starting from "". When a card sets a new
			// maximum, its non-empty front and back paths replace picUrl_t and picBackUrl_t; an
			// empty path keeps the earlier one. Example: A (time "2", pic p) then B (time "3", no
			// pic) leaves picUrl_t = p.
			if (card.lastupdate.compareTo(time)>0) {
				if (!StringUtil.isEmpty(card.picUrl)) {
					picUrl_t = card.picUrl;
				}
				if (!StringUtil.isEmpty(card.backPicUrl)) {
					picBackUrl_t=card.backPicUrl;
				}
				time=card.lastupdate;
			}

			// Once picUrl_t is set, picUrl follows it. Before that, picUrl takes each card's own
			// non-empty image, so the last card that has one wins.
			if(!StringUtil.isEmpty(picUrl_t))
			picUrl=picUrl_t;
			else if(!StringUtil.isEmpty(card.picUrl)) picUrl=card.picUrl;
			if(!StringUtil.isEmpty(picBackUrl_t))
			picBackUrl=picBackUrl_t;
			else if(!StringUtil.isEmpty(card.backPicUrl)) picBackUrl=card.backPicUrl;

		}

		if(StringUtil.isEmpty(picUrl)){
			picUrl=picUrl_t;
		}

		if(StringUtil.isEmpty(picBackUrl)){
			picBackUrl=picBackUrl_t;
		}

		// Each card becomes a 22-entry row in a fixed field order. The indexes passed to
		// getString, getIM and dealOther below must match this order.
		List<List<String>> groupString = new ArrayList<List<String>>();
		for (int j = 0; j < groupList.size(); j++) {
			Card card = groupList.get(j);
			List<String> cardStringList = new ArrayList<String>();
			if (card!=null) {
				cardStringList.add(card.getMobile());
				cardStringList.add(card.getPhoneCompany());
				cardStringList.add(card.getPhoneHome());
				cardStringList.add(card.getFax());
				cardStringList.add(card.getAddress());
				cardStringList.add(card.getCompany());
				cardStringList.add(card.getDep());
				cardStringList.add(card.getIndustry());
				cardStringList.add(card.getEmail());
				cardStringList.add(card.getIm());
				cardStringList.add(card.getPosition());
				cardStringList.add(card.getWebSite());
				cardStringList.add(card.getSinaBlog());
				cardStringList.add(card.getSchool());
				cardStringList.add(card.getEmailWork());
				cardStringList.add(card.getEmailPrivate());
				cardStringList.add(card.getPhoneIphone());
				cardStringList.add(card.getPhoneOther());
				cardStringList.add(card.getEmailOther());
				cardStringList.add(card.getWeixin());
				cardStringList.add(card.getQq());
				cardStringList.add(card.getBirthday());
			}
			groupString.add(cardStringList);
			// The merged card is starred if any source card has start 1. maxStartTime keeps the
			// largest startTime among starred cards, compared as strings.
			if (card.getStart()==1) {
				isStart=card.getStart();
				if (TextUtils.isEmpty(maxStartTime)) {
					maxStartTime=card.getStartTime();
				}else {
					if (maxStartTime.compareTo(card.getStartTime())<=0) {
						maxStartTime=card.getStartTime();
					}
				}
			}
		}
		// Fields read with isToRepeat true also go through StringUtil.toRepeatString. Address,
		// department, web site and the remaining fields are only joined.
		String tempMobile = getString(groupString, 0, true);
		String tempTelcompany = getString(groupString, 1, true);
		String tempTelhome = getString(groupString, 2, true);
		String tempFax = getString(groupString, 3, true);
		String tempAddress = getString(groupString, 4);
		String tempCompany = getString(groupString, 5, true);
		String tempDep = getString(groupString, 6);
		String tempIndustry = getString(groupString, 7, true);
		String tempEmailPersonal = getString(groupString, 8, true);
		String[] weixinAndqq = getIM(groupString, 9);
		String tempPosition = getString(groupString, 10, true);
		String webSite = getString(groupString, 11);
		String sinaWeibo = getString(groupString, 12);
		String school = getString(groupString, 13);
		String emailWork = getString(groupString, 14);
		String emailPrivate = getString(groupString, 15);
		String phoneIphone = getString(groupString, 16);
		String phoneOther = dealOther(groupString, 17);
		String emailOther = dealOther(groupString, 18);
		
		String weixin = getString(groupString, 19);
		String qq = getString(groupString, 20);
		String birthday = getString(groupString, 21);
		
		
		// The IM column is split into weixin, qq and other parts. The other part becomes im, and
		// the first two are merged into the weixin and qq fields and deduplicated.
		String im = weixinAndqq[2];
		weixin = dealAllString(weixin,weixinAndqq[0]);
		qq = dealAllString(qq,weixinAndqq[1]);

		// Type, remark, group, photo, related company, signature and names come from the first
		// card only. The group fields may be replaced in mergeCardEnd.
		String cartType = groupList.get(0).getCardType();
		String cardStyleType = groupList.get(0).getCompanyType()+"";
		String remark = groupList.get(0).getRemark();
		String groupId = groupList.get(0).getGroupID();
		String groupName = groupList.get(0).getGroupName();
		String imageRemotePath = groupList.get(0).getPhotoRemotePath();
		String type = groupList.get(0).getRelatedCompany();
		String signature = groupList.get(0).getSignature();

		Card oldCard = groupList.get(0);
		Card newCard = new Card();
		newCard.backPicUrl = picBackUrl;
		newCard.picUrl = picUrl;
		newCard.userID = UserSharePreferences.getId();
		newCard.address = tempAddress;
		newCard.company = tempCompany;
		newCard.dep = tempDep;
		newCard.industry = tempIndustry;
		newCard.email = tempEmailPersonal;
		newCard.firstName = oldCard.firstName;
		newCard.enFirstName = oldCard.enFirstName;
		newCard.lastName = oldCard.lastName;
		newCard.enLastName = oldCard.enLastName;
		newCard.enMiddleName = oldCard.enMiddleName;
		newCard.mobile = tempMobile;
		newCard.phoneCompany = tempTelcompany;
		newCard.fax = tempFax;
		newCard.phoneHome = tempTelhome;
		newCard.cardType = cartType;
		newCard.remark = remark;
		newCard.groupID = groupId;
		newCard.groupName = groupName;
		newCard.im = im;
		newCard.photoRemotePath = imageRemotePath;
		newCard.relatedCompany = type;
		newCard.school = school;
		newCard.signature = signature;
		newCard.position = tempPosition;
		newCard.webSite = webSite;
		newCard.sinaBlog = sinaWeibo;
		newCard.phoneIphone = phoneIphone;
		newCard.phoneOther = phoneOther;
		newCard.emailWork = emailWork;
		newCard.emailPrivate = emailPrivate;
		newCard.emailOther = emailOther;
		newCard.weixin = weixin;
		newCard.qq = qq;
		newCard.birthday = birthday;
		newCard.setStart(isStart);
		newCard.setStartTime(maxStartTime);
		resultCard = newCard;
		mergeCardEnd(oldCardId, resultCard, locId, ownerId);
		
		return resultCard;
	}

	public void mergeCardEnd(String oldCardId, Card newCard, String locId,
			String ownerId) {
		CardController cardController = new CardController(mActivity);
		// Ids accepted by StringUtils.isSyncCardId go to sourceCardIds and the rest to
		// localCardIds, with trailing commas removed. Example: "s1,l1,s2" gives "s1,s2" and "l1".
		String[] oldCardIds = oldCardId.split(",");
		String newOldCardIds = "";
		String newLocCardIds = "";
		for (String id : oldCardIds) {
			if (StringUtils.isSyncCardId(id)) {
				newOldCardIds += id + ",";
			} else {
				newLocCardIds += id + ",";
			}
		}
		newOldCardIds = StringUtil.removeLastChar(newOldCardIds);
		newLocCardIds = StringUtil.removeLastChar(newLocCardIds);
		JSON mergeJson = new JSON(new String[] { "sourceCardIds", "localCardIds", "targetIds" },
				new String[] { newOldCardIds, newLocCardIds, ownerId });

		// The merge descriptor JSON is stored in other, and the card's merge state and flags are
		// set before it is saved.
		newCard.other = mergeJson.toString();
		newCard.name = newCard.getAllName();
		newCard.doMerge();
		newCard.doUpLoadFailFlag();
		newCard.doMergeFlag();
		
		
		//分组名片计数更新和新名片分组设置
		if(!StringUtil.isEmpty(oldCardId)){
			if (mGroupMap==null||mGroupMap.size()==0) {
				List<Group> groups = Groups.returnGroups(mActivity);
				for (Group group: groups) {
					mGroupMap.put(group.getGroupID(), group.getGroupName());
				}
			}

			Map<String,Integer> groups=Cards.getGroupIdByCardId(oldCardId);
			for(Map.Entry<String, Integer> entry:groups.entrySet()){
				// Each group's count changes by 1 minus the value mapped to it, so a value of 3
				// gives -2.
				Groups.addGroupNum(mActivity, entry.getKey(), -entry.getValue()+1);
			}
			List<String> groupId=new ArrayList<>();
			List<String> groupName=new ArrayList<>();

			for(String key:groups.keySet()){
				String cardName=mGroupMap.get(key);
				if(!StringUtil.isEmpty(cardName) && !"1".equals(key)){
					groupId.add(key);
					groupName.add(cardName);
				}
			}

			// The new card keeps every named group other than "1". If it lands in at least one
			// such group, group "1" loses one more count; otherwise the card goes into group "1"
			// with the default name.
			if(groupId.size()!=0){
				if(groups.containsKey("1")) Groups.addGroupNum(mActivity, "1", -1);
				newCard.setGroupID(StringUtil.getArraySeparate(",",groupId));
				newCard.setGroupName(StringUtil.getArraySeparate(",",groupName));
			}else{
				newCard.setGroupID("1");
				newCard.setGroupName("未分组");
			}
		}
		
		cardController.saveNewCard(newCard, newCard.getGroupID(), newCard.getGroupName());
		
		// Sync ids are deleted directly. Other ids are not deleted; instead, the rows matching
		// them by localcardid get the sync and flag values that doDelete, doUpLoadFailFlag and
		// doDeleteFlag set on a scratch Card.
		String[] deleteCardIds = oldCardId.split(",");
		for (String cardId : deleteCardIds) {
			if (!StringUtil.isEmpty(cardId)) {
				if (StringUtils.isSyncCardId(cardId)) {
					Cards.deleteCard(mActivity, cardId);
				}else {
					Card card = new Card();
					card.doDelete();
					card.doUpLoadFailFlag();
					card.doDeleteFlag();
					new Cards().update(
							new String[] { "sync","flag" },
							new String[] { card.sync + "",card.flag + "" }, "localcardid",
							cardId);
				}
			}
		}
		
		MessageService.open(mActivity);
	}

	private void uploadImage(String imageUrl, UploadImage.OnUpLoadImageListener listener) {
		UploadImage up = new UploadImage();
		up.setOnUpLoadImageListener(listener);
		up.update(mActivity, new Card(), imageUrl, true);
	}

	/**
	 * CardController.getIM splits each non-empty IM value into three parts. Each part is built up
	 * with "@@@" across cards and then deduplicated. A null or empty input yields three empty
	 * strings.
	 */
	public static String[] getIM(List<List<String>> groupString, int index) {
		String[] strings = null;
		if (groupString != null && groupString.size() != 0) {
			String weixin = "";
			String qq = "";
			String other = "";
			for (int i = 0; i < groupString.size(); i++) {
				String im = groupString.get(i).get(index);
				if (!StringUtil.isEmpty(im)) {
					Object[] imgBean = CardController.getIM(im);
					weixin = dealString(weixin, imgBean[0].toString());
					qq = dealString(qq, imgBean[1].toString());
					other = dealString(other, imgBean[2].toString());
				}
			}
			weixin = removeRepeatInfo(weixin);
			qq = removeRepeatInfo(qq);
			other = removeRepeatInfo(other);
			strings = new String[] {weixin, qq, other };
		} else {
			strings = new String[] {"", "", "" };
		}
		return strings;
	}
	public static String removeRepeatInfo(String info){
		String newInfo="";
		if(StringUtil.isEmpty(info)){
			return newInfo;
		}
		// Duplicates and empty entries are dropped through a HashSet, so the output order is the
		// set's order, not the input's. Example: "a@@@b@@@a" becomes a and b joined once each.
		String[] infos=info.split("@@@");
		HashSet<String> hashSet=new HashSet<>();
		for (String string : infos) {
			hashSet.add(string);
		}
		for (String inf : hashSet) {
			if(!StringUtil.isEmpty(inf)){
				if (StringUtil.isEmpty(newInfo)) {
					newInfo+=inf;
				}else {
					newInfo+="@@@"+inf;
				}
			}
		}
		return newInfo;
	}
	public static String dealString(String allString, String phone) {
		// An empty accumulator is replaced rather than prefixed, so ("", "x") gives "x" and ("x",
		// "y") gives "x@@@y".
		if (!StringUtil.isEmpty(allString)) {
			allString += "@@@" + phone;
		} else {
			allString = phone;
		}
		return allString;
	}
	public String dealAllString(String allString,String str){
		allString=dealString(allString, str);
		allString=removeRepeatInfo(allString);
		return allString;
	}

	public String dealOther(List<List<String>> groupString,int index){
		// Each row's value at index is read as a JSON object. Values for the same key from all
		// cards are split on "@@@" and pooled in a set, then rejoined per key and serialized by
		// MyGson. Example: {"k":"1"} and {"k":"2@@@1"} give key k holding 1 and 2 once each.
		HashMap<String, HashSet<String>> stringMap = new HashMap<String, HashSet<String>>();
		for (List<String> list : groupString) {
			String otherStr = list.get(index);
			List<String> keys = new ArrayList<>();
			List<String> values = new ArrayList<String>();
			new JSON(otherStr).toKeyAndValue(keys, values);
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				HashSet<String> valueSet = stringMap.get(key);
				if (valueSet == null) {
					valueSet = new HashSet<String>();
					stringMap.put(key, valueSet);
				}
				String[] temp = values.get(i).split("@@@");
				for (String val : temp) {
					valueSet.add(val);
				}
			}
		}
		HashMap<String, String> dealMap = new HashMap<String, String>();
		Set<String> keySet = stringMap.keySet();
		for (String key : keySet) {
			HashSet<String> valueSet = stringMap.get(key);
			String valueString = "";
			for (String val : valueSet) {
				if (StringUtil.isEmpty(valueString)) {
					valueString = val;
				} else {
					valueString += "@@@" + val;
				}
			}
			dealMap.put(key, valueString);
		}
		String other = new MyGson().toJSON(dealMap);
		return other;
	}
	
	//以@@@拼接各名片同一字段的值
	public static String getString(List<List<String>> groupString, int index) {
		return getString(groupString, index, false);
	}

	public static String getString(List<List<String>> groupString, int index,
			boolean isToRepeat) {
		String newGropuString = "";
		if (groupString.size() == 0)
			return "";
		// For every row except the last, empty values and values already ending in "@@@" are
		// skipped, and the rest get a trailing "@@@". The last row is always appended, and if it
		// is empty the trailing separator is cut first. Examples: "a", "b", "" gives "a@@@b"; "",
		// "", "c" gives "c".
		for (int j = 0; j < groupString.size() - 1; j++) {
			String s = groupString.get(j).get(index);
			if (StringUtil.isEmpty(s)) {
				continue;
			} else {
				if (s.length()>="@@@".length()&&"@@@".equals(s.substring(s.length()-"@@@".length(), s.length()))) {
					continue;
				}
			}
				newGropuString = newGropuString
					+ groupString.get(j).get(index) + "@@@";
		}
		String s = groupString.get(groupString.size() - 1).get(index);
		if (StringUtil.isEmpty(newGropuString)) {
			newGropuString=s;
		} else {
			if (StringUtil.isEmpty(s)) {
				newGropuString = newGropuString.substring(0, newGropuString.length()-"@@@".length());
			} 
			newGropuString +=s;
			// Only when a row before the last contributed a value does the joined string go
			// through toRepeatString, with non-empty results rejoined by "@@@".
			if (isToRepeat) {
				List<String> strings = StringUtil.toRepeatString(newGropuString.split("@@@"));
				String newString = "";
				for (int k = 0; k < strings.size(); k++) {
					s = strings.get(k);
					if (!StringUtil.isEmpty(s)) {
						newString = newString + strings.get(k);
						if (k != strings.size() -1) {
							newString += "@@@";
						}
					}
				}
				newGropuString = newString;
			}
		}
		return newGropuString;
	}

	// 分组缓存，Key为groupID，Value为groupName
	private Map<String, String> mGroupMap = new HashMap<String, String>();
}
