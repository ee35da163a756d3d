/*
 * Static wrappers that each put request parameters into a map and build a NetworkCenter or
 * CardService with an endpoint and HTTP method. Most return a ResponseDataBean from
 * readResponseData, which is null unless the call had no error and HTTP 200. Request methods other
 * than deleteMsg catch and log exceptions and return their initial value. getMsgArray parses the
 * message list into JwMessage objects and reopens cleared bubble switches. It also saves a
 * timestamp, deletes local messages the server removed, and persists the highest id seen. It reads
 * and sets MainActivity.messageReqSended, so until one call succeeds it asks for everything from
 * id 0.
 */
package com.pellezo.card;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.entity.ResponseDataBean;
import com.pellezo.card.entity.dao.JwMessages;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.network.NetworkCenter;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRequest {

	/**
	 * 获取信息条数
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public static String getMsgCount(String userId) {
		// Stays empty on any error, on a non-200 status or on a response status other than "0".
		String msgCount = "";
		try {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_MSGC, hashMap, "POST", "JSON");
			if (messageNetInterface.getError() == null) {
				int statusCode = messageNetInterface.getStatusCode();
				DebugLog.logd("statusCode=" + statusCode);
				if (statusCode == 200) {
					if ("0".equals(messageNetInterface.getResponseStatus())) {
						msgCount = messageNetInterface.getCount();
						DebugLog.logd("msgCount=" + msgCount);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgCount;
	}

	/**
	 * 获取信息详情
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public static ArrayList<JwMessage> getMsgArray(String userId, String maxMsgId, boolean needAll) {
		ArrayList<JwMessage> msgArray = new ArrayList<JwMessage>();
		String key = "_pellezo_maxMsgId";
		String _id = UserSharePreferences.get(key);
		// A stored id overrides the argument, so a caller's maxMsgId only counts before the first
		// successful sync stores one.
		if (!StringUtil.isEmpty(_id)) {
			maxMsgId = _id;
		}
		int id = StringUtil.parseInt(maxMsgId);

		// Trial users get an empty list without any request being built.
		if (Tool.isTrialUser()) {
			return msgArray;
		}

		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			// Before any success the caller's maxMsgId and needAll are ignored and all messages
			// after id 0 are requested.
			if (MainActivity.messageReqSended) {
				hashMap.put("userId", userId);
				hashMap.put("afterMessageId", maxMsgId);
				hashMap.put("needAll", needAll ? "true" : "false");
			} else {
				hashMap.put("userId", userId);
				hashMap.put("afterMessageId", "0");
				hashMap.put("needAll", "true");
			}

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_MSG_LIST_NEW, hashMap, "POST",
					"JSON");
			if (messageNetInterface.getError() == null) {
				int statusCode = messageNetInterface.getStatusCode();
				if (statusCode == 200) {
					if ("0".equals(messageNetInterface.getResponseStatus())) {
						boolean hasRmdMsg = false;
						boolean hasNearbySwap = false;
						MainActivity.messageReqSended = true;
						JSONArray jsonArray = new JSONArray(messageNetInterface.getMessagesArray());
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject bjsonObject = (JSONObject) jsonArray.opt(index);
							JwMessage msg = new JwMessage();
							msg.Content = bjsonObject.optString("title");
							msg.sourceId = bjsonObject.optString("senderId");
							msg.sourceName = bjsonObject.optString("senderName");
							msg.distance = bjsonObject.optString("distance");
							msg.msg_id = bjsonObject.optString("id");
							// The id is compared with the newest id seen so far, starting from
							// the baseline read before the request.
							if (StringUtil.parseInt(msg.msg_id) > id) {
								maxMsgId = msg.msg_id;
								id = StringUtil.parseInt(msg.msg_id);
							}
							msg.type = bjsonObject.optString("reason");
							msg.sourceCompany = bjsonObject.optString("senderCompany");
							msg.sourceTitle = bjsonObject.optString("senderTitle");
							msg.sourcePhoto = bjsonObject.optString("senderHeadPic");
							msg.cardId = bjsonObject.optString("cardId");
							msg.dateline = bjsonObject.optString("sendTime");
							// Only status "0" maps to unread "0"; any other value, including a
							// missing one read as "", becomes "1".
							msg.isread = "0".equals(bjsonObject.optString("status")) ? "0" : "1";

							String extendsJsonData = bjsonObject.optString("extendsJsonData");

							// Wrapping in brackets lets one object or several comma-separated
							// objects parse as an array; an empty value gives "[]", which is an
							// empty array.
							JSONArray Jarray = new JSONArray("[" + extendsJsonData + "]");
							for (int i = 0; i < Jarray.length(); i++) {
								JSONObject bjson = (JSONObject) Jarray.opt(i);
								String textData = bjson.optString("textData");
								if (!TextUtils.isEmpty(textData)) {
									String colleague = "";
									// textData is itself a JSON array string whose items are
									// joined with "@@@", so ["a","b"] becomes "a@@@b".
									JSONArray JarrayData = new JSONArray(textData);
									for (int j = 0; j < JarrayData.length(); j++) {
										String tmp = (j == 0 ? "" : "@@@") + JarrayData.optString(j);
										colleague = colleague + tmp;
									}
									msg.colleague = colleague;
								}

								// Statistics are skipped for senderId "-1".
								if (!"-1".equals(msg.sourceId)) {
									String count = bjson.optString("statisticInfo");
									if (!TextUtils.isEmpty(count)) {
										// The first and last characters are stripped and the rest
										// is split on commas. For example, "[12,3,4]" gives total
										// 12, contact 3 and contacted 4. Any other number of parts
										// leaves the three fields unset.
										count = count.substring(1, count.length() - 1);
										String[] cardCount = count.split(",");

										if (cardCount != null && cardCount.length == 3) {
											msg.totalCount = cardCount[0];
											msg.contactCount = cardCount[1];
											msg.contactedCount = cardCount[2];
										}
									}
								}

								// These flags are set inside the extends loop and drive the switch
								// resets after all messages are parsed.
								if (JwMessage.TYPE_SWAP_CARD.equals(msg.type)) {
									hasNearbySwap = true;
								}
								if (JwMessage.isRecommend(msg.type)) {
									hasRmdMsg = true;
								}

							}

							// Null values, and values with a leading or trailing "@@@" separator,
							// are blanked.
							if (msg.sourceCompany == null || msg.sourceCompany.startsWith("@@@")
									|| msg.sourceCompany.endsWith("@@@")) {
								msg.sourceCompany = "";
							}
							if (msg.sourceTitle == null || msg.sourceTitle.startsWith("@@@")
									|| msg.sourceTitle.endsWith("@@@")) {
								msg.sourceTitle = "";
							}

							msg.printMsg();
							msgArray.add(msg);
						}
						if (hasRmdMsg) {
							// 冒泡有可推荐类型的消息类型时 ,把已删除的冒泡（推荐可加）的缓存开关重新开启
							PreferenceWrapper.put(userId + "_del_rmd", "0");
						}
						if (hasNearbySwap) {
							// 冒泡有附近可交换名片类型的消息类型时 ,把已删除的冒泡（附近可交换可加）的缓存开关重新开启
							PreferenceWrapper.put(userId + "_del_swap", "0");
						}

						// The timestamp is saved per user only after a response status of "0".
						PreferenceWrapper.put(userId + "_msgtimestamp", messageNetInterface.getTimeStamp());
						PreferenceWrapper.commit();

						// 删除已经在服务器端删除的消息
						JSONArray jsonArray1 = messageNetInterface.getDeleteMessageArray();
						DebugLog.logd("delete " + jsonArray1.length() + " messages :" + jsonArray1.toString());
						if (jsonArray1.length() > 0) {
							int j = jsonArray1.length();
							for (int i = 0; i < j; i++) {
								JwMessages.deleteMessageById(JwApplication.getAppContext(),
										String.valueOf(jsonArray1.getInt(i)));
							}
						}
						// The highest id is saved last, so an exception earlier keeps the previous
						// baseline for the next call.
						UserSharePreferences.set(key, maxMsgId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgArray;
	}

	/**
	 * 向他人申请名片或位置信息
	 * 
	 * @param srcUserId
	 *            用户id（消息接受者）
	 * @param destUserId
	 *            被申请人信息id
	 * @param cardId
	 *            申请名片id
	 * @return
	 */
	public static ResponseDataBean shareMycard(String srcUserId, String destUserId, String cardId, String isPhone,
			String isMoblie) {
		ResponseDataBean responseData = null;
		try {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("cardId", cardId);
			hashMap.put("displayPhone", isPhone);
			hashMap.put("displayMobile", isMoblie);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_REQUIRE, hashMap, "POST", "JSON");
			responseData = readResponseData(messageNetInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 反馈申请信息
	 * 
	 * @param context
	 *            app主类
	 * @param userId
	 *            用户Id
	 * @param mid
	 *            消息Id
	 * @param reply
	 *            其中1是同意，2是拒绝
	 * @return
	 */
	public static ResponseDataBean ResponseToShare(Context context, String userId, String mid, String reply,
			String isMobile, String isPhone) {
		ResponseDataBean responseData = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			hashMap.put("mid", mid);
			hashMap.put("reply", reply);
			hashMap.put("displayMobile", isMobile);
			hashMap.put("displayPhone", isPhone);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_EXCHANGE, hashMap, "POST",
					"JSON");
			responseData = readResponseData(messageNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 交换名片
	 * 
	 * @param srcUserId
	 *            用户id（消息接受者）
	 * @param destUserId
	 *            被申请人信息id
	 * @return
	 */
	public static ResponseDataBean swapCard(String srcUserId, String destUserId, String isPhone, String isMoblie,
			String sourceRefer) {
		ResponseDataBean responseData = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("displayPhone", isPhone);
			hashMap.put("displayMobile", isMoblie);
			hashMap.put("refer", sourceRefer);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_SWAPCARD, hashMap, "POST",
					"JSON");
			responseData = readResponseData(messageNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 反馈交换名片信息
	 * 
	 * @param context
	 *            app的主类
	 * @param userId
	 *            用户Id
	 * @param mid
	 *            消息Id
	 * @param reply
	 *            其中1是同意，2是拒绝
	 * @param isMobile
	 *            是否公开手机号
	 * @param isPhone
	 *            是否公开电话号
	 * @return
	 */
	public static ResponseDataBean ResponseSwapCard(Context context, String userId, String mid, String reply,
			String isMobile, String isPhone) {
		ResponseDataBean responseData = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			hashMap.put("mid", mid);
			hashMap.put("reply", reply);
			hashMap.put("displayMobile", isMobile);
			hashMap.put("displayPhone", isPhone);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_SWAPCARD_RESP, hashMap, "POST",
					"JSON");
			responseData = readResponseData(messageNetInterface);
			// The data object then needs result true and a non-null card, which is marked store
			// "true" and converted through NetMethods into responseData.card.
			org.json.JSONObject jsonObj = messageNetInterface.getDataJSONObject();

			boolean result = jsonObj.optBoolean("result");
			if (result) {
				if (jsonObj.has("card") && !jsonObj.isNull("card")) {
					org.json.JSONObject jcard = jsonObj.optJSONObject("card");
					jcard.putOpt("store", "true");
					responseData.card = NetMethods.getInstance(context).handleServerCardWithouBubble1(jcard);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 邀请名片交换(对方一定有in)名片
	 * 
	 * @param cardId
	 *            名片id
	 * @param type
	 *            in:邀请收到的名片交换 ;out:邀请发出
	 * @return
	 * 
	 * */
	public static ResponseDataBean swapCard(String cardId, String type) {
		ResponseDataBean responseData = null;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("type", type);
			hashMap.put("cardId", cardId);
			// Unlike the five-argument swapCard, this one takes the user id from preferences and
			// calls the invite endpoint.
			hashMap.put("userId", PreferenceWrapper.getUserId());

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_SWAPCARD_INVITE, hashMap, "POST",
					"JSON");
			responseData = readResponseData(messageNetInterface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/***
	 * 短地址转换
	 * 
	 * @param url
	 */
	public static String shortUrl(String url) {
		// Falls back to the original url when the request fails or the status is not 0.
		String shortUrl = url;
		try {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("url", url);

			NetworkCenter messageNetInterface = new NetworkCenter(SysConstants.REQUEST_SHORT_URL, hashMap, "GET",
					"JSON");
			ResponseDataBean responseData = readResponseData(messageNetInterface);
			if (responseData.getStatus() == 0) {
				shortUrl = responseData.getResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shortUrl;
	}

	/**
	 * 获取名片交换状态
	 * 
	 * @param context
	 *            app主类
	 * @param srcUserId
	 *            自己的用户ID
	 * @param card
	 *            对方的名片
	 * @return
	 */
	public static ResponseDataBean getRefState(Context context, String srcUserId, Card card) {
		ResponseDataBean responseData = null;
		// The card fields are read outside the try, so a null card throws to the caller instead of
		// returning null.
		String destUserId = card.userID;
		String cardId = card.cardID;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", srcUserId);
			hashMap.put("target", destUserId);
			hashMap.put("cardId", cardId);
			CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_REF, hashMap, "POST", "JSON");
			responseData = readResponseData(cardServiceNetInterface);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 删除消息
	 * 
	 * @param context
	 *            app主类
	 * @param userId
	 *            用户id（消息接受者）
	 * @param msgids
	 *            要删除消息的ID
	 * @return
	 */
	public static ResponseDataBean deleteMsg(Context context, String userId, String msgids) {
		// There is no try/catch here, so request exceptions reach the caller.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", userId);
		hashMap.put("msgids", msgids);

		CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_REF, hashMap, "POST", "JSON");
		ResponseDataBean responseData = readResponseData(cardServiceNetInterface);
		return responseData;
	}

	/**
	 * Maps a 200 reply into status, message and result. Integer.valueOf throws if the response
	 * status is not numeric.
	 */
	public static ResponseDataBean readResponseData(CardService service) {
		ResponseDataBean data = null;
		if (service != null && service.getError() == null) {
			if (service.getStatusCode() == 200) {
				data = new ResponseDataBean();
				data.setStatus(Integer.valueOf(service.getResponseStatus()));
				data.setMessage(service.getMessage());
				data.setResult(service.getResult());
			}
		}
		return data;
	}

	/**
	 * Same mapping for NetworkCenter replies; an errored or non-200 call yields null.
	 */
	public static ResponseDataBean readResponseData(NetworkCenter service) {
		ResponseDataBean data = null;
		if (service != null && service.getError() == null) {
			if (service.getStatusCode() == 200) {
				data = new ResponseDataBean();
				data.setStatus(Integer.valueOf(service.getResponseStatus()));
				data.setMessage(service.getMessage());
				data.setResult(service.getResult());
			}
		}
		return data;
	}
}
