/*
 * Shows phone contacts split into groups under one-character header rows, with a floating title
 * above the list that shows the current group's letter. Each contact row has an invite button
 * whose look depends on how long ago the contact was last invited. Tapping it stores the contact
 * in mInviteModel, sets mStartSms and sends a request carrying the download link. onSuccess then
 * builds the SMS text from the returned "url", opens the SMS screen, saves the invite time and
 * caches the raw response. setInvited is a second path: it marks the pending contact invited when
 * a result text contains the user's own card link.
 */
package com.pellezo.card.ui.newpeople;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.model.cache.StringRedisItem;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.pellezo.card.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.cache.RedisClient;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;
import com.yn.framework.view.YJNListView;

import java.util.List;

public class LocalContactListView extends YJNListView<NewPeopleModel> {

    /**
     * Sent as the only request value in sendInvite, and used as the cache key for the response in
     * onSuccess.
     */
    private final String mDownLoadUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.pellezo.card";
    /**
     * Only sendInvite sets this, and every onSuccess clears it, so a success that no invite tap
     * started neither opens SMS nor touches mInviteModel.
     */
    private boolean mStartSms;
    private NewPeople mController;
    /**
     * Contact whose invite button was tapped last; onSuccess and setInvited stamp and save this
     * one.
     */
    private NewPeopleModel mInviteModel;
    private ListViewFloatTitleController mListViewFloatTitleController;


    public LocalContactListView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates mController and the floating title. The context must be an
     * Activity that holds R.id.content, or the cast throws ClassCastException.
     */
    public LocalContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = new NewPeople();
        mListViewFloatTitleController = new ListViewFloatTitleController(this, (ViewGroup) ((Activity) context).findViewById(R.id.content),
                R.layout.item_localcontact_letter);
        mListViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            TextView textView;

            @Override
            public int getHead() {
                return 0;
            }

            @Override
            public boolean isShowTitle() {
                return true;
            }

            @Override
            public String getTitleString(int position) {
                // The title is the item's section key from filterString, or empty when there is no
                // item at that position.
                NewPeopleModel newPeopleModel = getItem(position);
                if (newPeopleModel == null) {
                    return "";
                } else {
                    return LocalContactListView.this.filterString(newPeopleModel.getIndexName());
                }
            }

            @Override
            public void setTitle(int position, ViewGroup view) {
                if (view != null && getItem(position) != null) {
                    // The letter TextView is looked up once from the first view passed in and
                    // registered with the controller; later calls reuse it.
                    if (textView == null) {
                        textView = (TextView) view.findViewById(R.id.letter);
                        mListViewFloatTitleController.setTitleView(textView);
                    }
                    textView.setText(filterString(getItem(position).getIndexName()));
                }
            }

            @Override
            public boolean isResetTitle() {
                return true;
            }
        });
    }

    @Override
    public void setAdapter(List<NewPeopleModel> objects) {
        super.setAdapter(objects);
        // The controller is null when the one-argument constructor was used, so the title handling
        // is skipped then.
        if (mListViewFloatTitleController != null) {
            NewPeopleModel head = null;
            // An empty list hides the floating title. Otherwise the title is seeded from the first
            // item's letter, and an empty letter leaves the old text.
            if (getSize() == 0) {
                mListViewFloatTitleController.closeTitleView();
            } else {
                head = getItem(mListViewFloatTitleController.getFirstVisibleItem());
                String headString = filterString(getItem(0).getIndexName());
                if (!StringUtil.isEmpty(headString))
                    mListViewFloatTitleController.setTitleText(headString);
            }
        }

    }

    @Override
    public View createView(int position, final NewPeopleModel data) {
        return getView(R.layout.item_local_contact, MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Keeps the row's child views, found once and stored as the view tag so recycled rows skip
     * findViewById.
     */
    class Holder {
        TextView nameTextView;
        TextView letterTextView;
        View contentView;
        YNTextView ynTextView;
        View lineView;
    }

    @Override
    public void setViewData(View convertView, int position, final NewPeopleModel data) {
        Holder holder;
        if (convertView.getTag() == null) {
            holder = new Holder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.letterTextView = (TextView) convertView.findViewById(R.id.letter);
            holder.contentView = convertView.findViewById(R.id.content);
            holder.ynTextView = (YNTextView) convertView.findViewById(R.id.invite_friends);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Header rows (see isLetter) show only their letter; contact rows show the name, the
        // divider and the invite button.
        if (isLetter(data)) {
            holder.contentView.setVisibility(View.GONE);
            holder.letterTextView.setVisibility(View.VISIBLE);
            holder.letterTextView.setText(data.getName());
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.letterTextView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(data.getName());
            // A contact whose invite time is less than 7 from now, as measured by
            // SystemUtil.getGapCount, gets a disabled "invited" button; any other contact gets an
            // enabled "invite friend" button.
            if (SystemUtil.getGapCount(data.getInviteTimestamp(), System.currentTimeMillis()) < 7) {
                holder.ynTextView.setText("已邀请");
                holder.ynTextView.setBackgroundResource(R.drawable.jw_button_color_99ccff);
                holder.ynTextView.setEnabled(false);
            } else {
                holder.ynTextView.setText("邀请好友");
                holder.ynTextView.setBackgroundResource(R.drawable.jw_button_color_3366cc);
                holder.ynTextView.setEnabled(true);
            }
        }
        // The divider is hidden when the next item is missing (the last row) or is a header, so no
        // line sits above a letter or at the list end.
        NewPeopleModel newPeopleModel = getItem(position + 1);
        if (newPeopleModel == null || isLetter(newPeopleModel)) {
            holder.lineView.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, so a recycled button always invites the contact it
        // currently shows.
        holder.ynTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(), "CONTACT_INVITE_FRIEND");//统计添加好友次数 
                BaiduStatServiceUtil.onEvent(getContext(), "CONTACT_INVITE_FRIEND", "手机联系人");
                mInviteModel = data;
                sendInvite();
                MobclickAgent.onEvent(getContext(), "PHONE_INVITE_FRIEND");// 用户点击邀请发送手机邀请短信数 
                BaiduStatServiceUtil.onEvent(getContext(), "PHONE_INVITE_FRIEND");
            }
        });
    }

    private void sendInvite() {
        // Set before the request so that onSuccess knows this response should open the SMS screen.
        mStartSms = true;
        new YNController(LocalContactListView.this, (YNCommonActivity) getContext())
                .sendMessage(R.array.jw_short_linlk, new String[]{mDownLoadUrl});
    }

    public void onSuccess(String result) {
        // A response such as {"url":"u"} puts "u" into the invite text. The text is sent to
        // mInviteModel's phone number, and the invite time is stored as the current milliseconds
        // in string form.
        String url = new JSON(result).getString("url");
        String msg =
                "推荐您使用经纬名片通,手机拍名片,识别率高,你的商务好助手!点击 " + url + "打开.";
        if (mStartSms) {
            SystemUtil.startSms(getContext(), msg, mInviteModel
                    .getTel());

            mInviteModel.setInviteTimestamp(System.currentTimeMillis() + "");
            mController.save(mInviteModel);
            // Redrawing rebinds the row, which now shows the disabled invited button.
            notifyDataSetChanged();
        }
        mStartSms = false;
        // The raw response is cached under the download link whether or not an SMS was started.
        RedisClient.putItem(mDownLoadUrl, new StringRedisItem(result));
    }

    private boolean isLetter(NewPeopleModel newPeopleModel) {
        // A header is an item with an empty id and a one-character name from 'A' to 'Z' or '#'.
        // For example, name "K" with no id is a header, while "k", or any item with an id, is a
        // regular row.
        boolean isLetter = StringUtil.isEmpty(newPeopleModel.getId()) && !StringUtil.isEmpty(newPeopleModel.getName()) && newPeopleModel.getName().length() == 1;
        if (isLetter) {
            char ch = newPeopleModel.getName().charAt(0);
            if (ch < 'A' || ch > 'Z')
                if (ch != '#')
                    isLetter = false;
        }
        return isLetter;
    }

    public void setInvited(String result) {
        // Builds the share link from the user's own card. If a response is cached under that link,
        // its "url" field is used instead.
        Card card = Cards.returnMyCard(getContext(), UserSharePreferences.getId());
        String mUrl = WeixinUtil.formUrlNoS(card.getCardid(), card.getUserID());
        StringRedisItem redis = (StringRedisItem) RedisClient.getItem(mUrl);
        String mSendUrl;
        if (redis == null) {
            mSendUrl = mUrl;
        } else {
            mSendUrl = new JSON(redis.data).getString("url");
        }

        // The contact is stamped and saved only if an invite is pending and the result text
        // contains the chosen link.
        if (mInviteModel != null && !TextUtils.isEmpty(result) && result.contains(mSendUrl)) {
            mInviteModel.setInviteTimestamp(System.currentTimeMillis() + "");
            mController.save(mInviteModel);
            notifyDataSetChanged();
        }

    }


    public String filterString(String s) {
        if (StringUtil.isEmpty(s)) {
            return "";
        } else {
            // Only the first character is lower-cased and tested against a-z. For example, "zhang"
            // gives "Z", "9abc" gives "#", and an empty string gives "".
            char c = s.substring(0, 1).toLowerCase().charAt(0);
            if (c >= 'a' && c <= 'z')
                return String.valueOf(c).toUpperCase();
            return "#";
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
