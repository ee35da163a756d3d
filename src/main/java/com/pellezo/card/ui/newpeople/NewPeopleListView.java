/*
 * Lists people together with a friend-request state, and sets each row's action button from a
 * status code: "0" add, "1" waiting for verification, "2" added, "6" accept. The button carries
 * the request id through setHttpId and sends the row's target id through an OnYNBackListener. When
 * the request succeeds, the model moves to status "1" or "2" and is written back to the NewPeople
 * store, matched by local id and phone, and the list is redrawn. When it fails, response status
 * "112" runs a card existence check and "301" shows the server message.
 */
package com.pellezo.card.ui.newpeople;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.MyContactDetailActivityNew;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.YJNListView;

public class NewPeopleListView extends YJNListView<NewPeopleModel> {
    private NewPeople mNewPeople;

    public NewPeopleListView(Context context) {
        super(context);
    }

    public NewPeopleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor creates the store that the success callback writes to.
        mNewPeople = new NewPeople();
    }

    class Holder {
        TextView nameTextView;
        YNTextView ynTextView;
    }

    @Override
    public View createView(int position, final NewPeopleModel data) {
        // Rows have a fixed height of 43dp, converted to pixels.
        return getView(R.layout.item_new_people, MATCH_PARENT, SystemUtil.dipTOpx(43.0F));
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void setViewData(View convertView, int position, final NewPeopleModel data) {
        TextView nameTextView;
        YNTextView ynTextView;
        final YNTextView sendView;
        if (convertView.getTag() == null) {
            nameTextView = (TextView) convertView.findViewById(R.id.name);
            ynTextView = (YNTextView) convertView.findViewById(R.id.send);
            Holder holder = new Holder();
            holder.nameTextView = nameTextView;
            holder.ynTextView = ynTextView;
            convertView.setTag(holder);
        } else {
            Holder holder = (Holder) convertView.getTag();
            nameTextView = holder.nameTextView;
            ynTextView = holder.ynTextView;
        }

        nameTextView.setText(data.getName());
        // Colour and enabled state are reset on every bind, because a recycled row may still carry
        // the look of an earlier status; only status "2" then greys the text.
        ynTextView.setTextColor(0xFFFFFFFF);
        ynTextView.setEnabled(true);
        // A status other than 0, 1, 2 or 6 changes neither the text, the background nor the
        // request id.
        if ("0".equals(data.getStatus())) {
            ynTextView.setText("添加好友");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_3366cc);
            ynTextView.setHttpId(R.array.jw_send_friends_request_from);
        } else if ("1".equals(data.getStatus())) {
            ynTextView.setText("等待验证");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_f19149);
            ynTextView.setEnabled(false);
        } else if ("2".equals(data.getStatus())) {
            ynTextView.setText("已添加");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_ececec);
            ynTextView.setEnabled(false);
            ynTextView.setTextColor(0xFF999999);
        } else if ("6".equals(data.getStatus())) {
            ynTextView.setText("接受");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_669933);
            ynTextView.setHttpId(R.array.jw_agreed_friends_request);
        }
        sendView = ynTextView;
        ynTextView.setOnBackListener(new OnYNBackListener() {
            // The listener keeps this row's model, and a new listener replaces it on each bind.
            NewPeopleModel model = data;

            @Override
            public String[] getHttpValue() {
                return new String[]{model.getTargetId()};
            }

            @Override
            public void onHttpSuccess(View view, int position, Object res) {
                super.onHttpSuccess(view, position, res);
                // The request id shows which request succeeded: accepting moves the status to "2",
                // while the add request moves it to "1" (waiting).
                if (sendView.getHttpId() == R.array.jw_agreed_friends_request) {
                    model.setStatus("2");
                    MobclickAgent.onEvent(JwApplication.getAppContext(), "NEW_PEOPLE_ACCEPT");//统计接受好友请求次数
                    BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), "NEW_PEOPLE_ACCEPT");
                } else {
                    model.setStatus("1");
                    MobclickAgent.onEvent(JwApplication.getAppContext(), "NEW_PEOPLE_ADD");//统计添加好友次数
                    BaiduStatServiceUtil.onEvent(JwApplication.getAppContext(), "NEW_PEOPLE_ADD");
                }
                // The update is matched by local id and phone number, and the model's id is
                // blanked before it is saved.
                NewPeopleModel where = new NewPeopleModel();
                where.setLocalId(model.getLocalId());
                where.setTel(model.getTel());
                model.setId("");
                mNewPeople.update(model, where);
                notifyDataSetChanged();
            }

            @Override
            public void onHttpFail(View view, int position, Object res) {
                super.onHttpFail(view, position, res);
                SystemUtil.printlnInfo(res.toString());
                // The failure body is parsed as JSON. Status codes other than "112" and "301" are
                // only logged.
                JSON result = new JSON(res.toString());
                String status = result.getString("status");
                SystemUtil.printlnInfo(result.getString("status"));
                if ("112".equals(status)) {
                    MyContactDetailActivityNew.judgeExist(getContext());
                } else if ("301".equals(status)) {
                    ToastUtil.showNormalMessage(result.getString("message"));
                }
            }
        });
    }
}
