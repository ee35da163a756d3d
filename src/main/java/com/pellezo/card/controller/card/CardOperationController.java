package com.pellezo.card.controller.card;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the user's cards for the card lists: all of them or one group's, optionally only those
 * matching a search text, in the stored order of the card holder.
 */
public class CardOperationController {

    private final Activity mActivity;
    private Cursor mCursor;
    private String mGroupId = "";
    private String mSearch = "";

    public CardOperationController(Activity activity) {
        mActivity = activity;
    }

    /**
     * The cards of the group ("" for all cards), params[0] the search text if any. With
     * {@code isSearch} an empty search text finds nothing.
     */
    public Cursor dealAllCards(String groupId, Object[] params, boolean isSearch) {
        mGroupId = groupId == null ? "" : groupId;
        mSearch = params != null && params.length > 0 && params[0] != null ? params[0].toString().trim() : "";
        if (isSearch && mSearch.length() == 0) {
            mCursor = null;
            return null;
        }
        mCursor = query(mActivity, mGroupId, mSearch,
                AdapterController.getOrderBy(PreferenceWrapper.get(UserSharePreferences.getId(), AdapterController.SORT_TYPE_KEY, 1)));
        return mCursor;
    }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Reads every card of the last query again off the main thread and hands them to the listener. */
    public void reSelectAllCard(final OnQueryListener listener) {
        final String groupId = mGroupId;
        final String search = mSearch;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Card> cards = DaoBase.fillAll(query(mActivity, groupId, search,
                        AdapterController.getOrderBy(PreferenceWrapper.get(UserSharePreferences.getId(), AdapterController.SORT_TYPE_KEY, 1))), Card.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQuery(cards);
                        }
                    }
                });
            }
        }).start();
    }

    /** The user's cards of others (own and deleted cards left out) of a group, matching the text. */
    public static Cursor query(Activity activity, String groupId, String search, String orderBy) {
        StringBuilder where = new StringBuilder("userid=? AND cardtype<>'1' AND sync!='4'");
        List<String> args = new ArrayList<String>();
        args.add(UserSharePreferences.getId());
        if (!TextUtils.isEmpty(groupId)) {
            where.append(" AND (','||groupid||',') LIKE ?");
            args.add("%," + groupId + ",%");
        }
        if (!TextUtils.isEmpty(search)) {
            where.append(" AND (name LIKE ? OR nameindex LIKE ? OR company LIKE ? OR position LIKE ? OR mobile LIKE ? OR email LIKE ?)");
            String like = "%" + search + "%";
            for (int i = 0; i < 6; i++) {
                args.add(like);
            }
        }
        return activity.getContentResolver().query(JwProvider.CARD_CONTENT_URI, null, where.toString(),
                args.toArray(new String[args.size()]), orderBy);
    }

    public interface OnQueryListener {
        void onQuery(List<Card> cards);
    }
}
