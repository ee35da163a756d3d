/*
 * Handles card work after a scan for a YNCommonActivity. startUpLoadCloudCard inserts one Image
 * row for each recognised card in a background task, deletes leftover files, then starts
 * MessageService. scanQrCode takes a code out of scanned text, resolves its owner and card id
 * through WeixinUtil, and sends a SCAN_QR_CODE request. onQrSuccess and onQrFail handle that
 * reply: they save the card and open its details, or restart scanning through the listener.
 * getCardInfoByCardId requests a card by id, by default the one the last scanQrCode stored, and
 * onGetCardSuccess saves it and opens its details.
 */
package com.pellezo.card.controller.camera;

import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.model.camera.CloudCardModel;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.manager.LogManager;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.pellezo.card.weixin.WechatCardInfo;
import com.pellezo.card.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.controller.BaseController;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraController extends BaseController {
    /**
     * Card id from the last scanQrCode; the no-argument getCardInfoByCardId reads it, so that call
     * relies on a scan having run first.
     */
    private String mToId;
    /**
     * Owner user id from the last scanQrCode, sent together with mToId by the no-argument
     * getCardInfoByCardId.
     */
    private String mToUserId;
    /**
     * Optional; onQrFail checks it for null before asking for scanning to resume.
     */
    private OnScanOperationListener mOnScanOperationListener;

    public CameraController(YNCommonActivity activity) {
        super(activity);
    }

    /**
     * 开始执行云端名片识别的存储功能
     */
    public void startUpLoadCloudCard(final List<CloudCardModel> mCloudCardResultInfo, final String groupid) {
        if (mCloudCardResultInfo != null) {
            // Each model is handled on its own; a failed insert is only logged and the loop moves
            // on to the next card.
            new YNAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    LogManager.addLog("\u5f00\u59cb\u63d2\u5165\u4e91\u7aef\u8bc6\u522b\u540d\u7247\u5230\u6570\u636e\u5e93\u91cc\u9762");
                    for (CloudCardModel model : mCloudCardResultInfo) {
                        String mFrontImage = model.frontUrl;
                        String mBackImage = model.backUrl;
                        //直接插入到数据库里面
                        Image image = new Image();
                        image.setImageID(Tool.getUUID());
                        image.setUserID(UserSharePreferences.getId());
                        // Both the full-size path and the small path point at the front URL.
                        image.setImagePath(model.frontUrl);
                        image.setImageSmallPath(mFrontImage);
                        image.setDateline(Tool.nowTime());
                        image.setGroupId(groupid);
                        image.setInvite("1");
                        // The upload status is fixed when the row is inserted: "4" when there is
                        // no network, "0" otherwise.
                        if (!Tool.hasInternet(mActivity)) {
                            image.setIsupload("4");
                        } else {
                            image.setIsupload("0");
                        }
                        //修改名字。
                        if (!TextUtils.isEmpty(mBackImage)) {
                            // Renames the back image to a name that Tool.changeFile derives from
                            // the front path, and runs before the cleanup below, which is passed
                            // the original back path.
                            Tool.renameFile(mBackImage, Tool.changeFile(mFrontImage));
                        }
                        deleteRedundantFiles(mFrontImage, mBackImage);
                        //是否保存到通讯录里面
                        image.setSave(Setting.isSaveContacts() ? "1" : "0");
                        // Images.insertImages returns -1 on failure; either result is only logged.
                        if (Images.insertImages(mActivity, image) == -1) {
                            LogManager.addLog("\u63d2\u5165\u4e91\u7aef\u8bc6\u522b\u540d\u7247\u5230\u6570\u636e\u5e93\u91cc\u9762\u5931\u8d25:\u6b63\u9762:" + mFrontImage + "    \u53cd\u9762:" + mBackImage);
                        } else {
                            LogManager.addLog("\u63d2\u5165\u4e91\u7aef\u8bc6\u522b\u540d\u7247\u5230\u6570\u636e\u5e93\u91cc\u9762\u6210\u529f:\u6b63\u9762:" + mFrontImage + "    \u53cd\u9762:" + mBackImage);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs once per batch after all inserts, whether or not any insert failed.
                    if (mActivity != null) {
                        mActivity.startService(new Intent(mActivity, MessageService.class));
                    }
                }
            }.executeOnExecutor();
        }
    }


    public interface OnScanOperationListener {
        void startQRCode(boolean mContinueScan);
    }

    public void setOnScanOperationListener(OnScanOperationListener onScanOperationListener) {
        this.mOnScanOperationListener = onScanOperationListener;
    }

    /**
     * 删除多余文件
     */
    private void deleteRedundantFiles(String mFrontImage, String mBackImage) {
        // Paths containing _jwor are mapped through Common.modifyOrPath and other paths through
        // modifyPath; each derived file is deleted only if it exists. Any exception is printed and
        // swallowed so the caller's loop continues. A null front path, for example, stops here
        // before the back path is checked.
        try {
            if (mFrontImage.contains("_jwor")) {
                String mOrginPath = Common.modifyOrPath(mFrontImage);
                File file = new File(mOrginPath);
                if (file.exists())
                    file.delete();
            } else {
                String mOrginPath = Common.modifyPath(mFrontImage);
                File file = new File(mOrginPath);
                if (file.exists())
                    file.delete();
            }
            // The back side is optional; an empty or null back path skips its cleanup.
            if (!TextUtils.isEmpty(mBackImage)) {
                if (mBackImage.contains("_jwor")) {
                    String mOrginPath = Common.modifyOrPath(mBackImage);
                    File file = new File(mOrginPath);
                    if (file.exists())
                        file.delete();
                } else {
                    String mOrginPath = Common.modifyPath(mBackImage);
                    File file = new File(mOrginPath);
                    if (file.exists())
                        file.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Object visitSuccess(Object result, BackTask task) {
        // A null result becomes an empty string; anything else goes through toString.
        if (result == null) {
            return "";
        } else {
            return result.toString();
        }
    }

    /**
     * 分析二维码 上传二维码信息
     */
    public boolean scanQrCode(String result) {
        if (StringUtil.isEmpty(result))
            return false;
        // The code is the text after "scode=" up to the next "{" or the end; "a?scode=abc{x}"
        // gives "abc".
        String split = "scode=";
        int begin = result.indexOf(split);
        // Text without scode= is not treated as a card code, and nothing is sent.
        if (begin < 0)
            return false;
        // The search for "{" starts after the marker, so a brace earlier in the text cannot end
        // the code.
        int end = result.indexOf("{", begin + split.length());
        if (end < 0) {
            end = result.length();
        }
        String code = result.substring(begin + split.length(), end);
        String userId = "";
        // Both fields are overwritten before the self-scan check, so scanning one's own code still
        // replaces mToId and mToUserId.
        WechatCardInfo wechatCardInfo = WeixinUtil.isSameAccount(code, "");
        userId = wechatCardInfo.userId;
        mToUserId = wechatCardInfo.userId;
        mToId = wechatCardInfo.cardId;
        // Scanning one's own code shows a toast and returns false without sending a request.
        if (UserSharePreferences.getId().equals(userId)) {
            ToastUtil.showNormalMessage("\u5f53\u524d\u4e3a\u81ea\u5df1\u4e8c\u7ef4\u7801\u540d\u7247");
            return false;
        }
        SocketInfoManager socketInfoManager = new SocketInfoManager();
        // The body carries card_ID; toJson wraps it with type SCAN_QR_CODE, sender SYSTEM and the
        // owner's user id.
        String confersInfo = new JSON(new String[]{"card_ID"}, new String[]{wechatCardInfo.cardId}).toString();
        String json = socketInfoManager.toJson("SCAN_QR_CODE", "SYSTEM", userId, confersInfo);
        mMethodObj = this;
        sendMessage(R.array.jw_scan_qr_code, new String[]{json});
        // true means the request was sent, not that it succeeded.
        return true;
    }

    public void onQrSuccess(String mResult) {
        // str starts as the whole reply, so a parse failure before "card" is read passes the full
        // reply to onQrFail; after that read, onQrFail gets the card text.
        String str = mResult;
        try {
            //传回card对象，需要解析结果
            JSON json = new JSON(mResult);
            str = json.getString("card");
            Card card = Card.json2Card(new JSONObject(str), UserSharePreferences.getId());
            // Stamped with the current time before insertion.
            card.setTimeStamp(System.currentTimeMillis());
            Cards.insertRightCard(mActivity, card);
            CardDetailNewActivity.open(mActivity, card.cardID);
            // Runs after the detail screen is opened, so the duplicate check sees the newly
            // inserted card.
            FindSameCardThread.reFindCard();
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught; the toast is shown, then onQrFail restarts scanning.
            ToastUtil.showNormalMessage("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
            onQrFail(str);
        }
    }

    public void onQrFail(String mResult) {
        // Scanning resumes in continuous mode when a listener is set; the analytics event is
        // recorded either way.
        if (mOnScanOperationListener != null)
            mOnScanOperationListener.startQRCode(true);
        MobclickAgent.onEvent(mActivity, "QR_CODE_ERROR_REMINDER");
    }

    /**
     * 根据id获取名片信息
     */
    public void getCardInfoByCardId() {
        getCardInfoByCardId(mToId, mToUserId);
    }

    /**
     * The parameters hide the fields of the same names, so this overload ignores the stored scan
     * result.
     */
    public void getCardInfoByCardId(String mToId, String mToUserId) {
        mMethodObj = this;
        sendMessage(R.array.jw_get_card_by_id, new String[]{mToId, mToUserId});
    }

    public void onGetCardSuccess(String result) {
        // Built outside the try, so only the "card" lookup and the card parsing are covered by the
        // catch.
        JSON json = new JSON(result);
        String str = "";
        try {
            str = json.getString("card");
            Card card = Card.json2Card(new JSONObject(str), UserSharePreferences.getId());
            // When insertCard returns -1, cardType is set to "0" and the card is written with
            // updateCard instead.
            if (Cards.insertCard(mActivity, card) == -1) {
                card.setCardType("0");
                Cards.updateCard(mActivity, card);
            }
            // The detail screen opens before the current activity finishes, so going back skips
            // this screen.
            CardDetailNewActivity.open(mActivity, card.cardID);
            if (mActivity != null) {
                mActivity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showNormalMessage("\u6570\u636e\u5f02\u5e38");
        }
    }

    public void onGetCardFail(String result) {

    }
}
