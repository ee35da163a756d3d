package com.pellezo.card.controller.card;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardHolderAdapter;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data side of the card lists (the card holder, the export and batch lists): the cards of a
 * provider cursor in the chosen order (1 name, 2 time added, 3 company), their section titles, one
 * row's views, and which cards are selected.
 *
 * Selection: with "all selected" on, every card is selected except those in
 * {@link #mRemoveSelectMap}; otherwise the cards in the select map are.
 */
public class AdapterController {

    /** Rows with a check box (export, batch). */
    public static final int STATUS_SELECT = 1;
    /** Plain rows (the card holder). */
    public static final int STATUS_HOLDER = 2;

    /** The preference (per user) holding the chosen order of the card holder. */
    public static final String SORT_TYPE_KEY = "MAIN_LIST_SORT_TYPE";

    private final Context mContext;
    private ImageLoaderOperationListener mImageLoaderOperationListener;
    private BaseAdapter mAdapter;
    private Cursor mCursor;
    private int mStatus = STATUS_HOLDER;
    private int mSortType = 1;
    private int mDividerIndex = -1;
    private boolean mIsSearch;
    private String mQuery = "";
    private boolean mShowTitle = true;
    private boolean mGetCardAllData;
    /** With "get all data" on: every card of the cursor, read at once so the list outlives it. */
    private List<Card> mAllCards;

    private final Map<Integer, Card> mCacheCards = new HashMap<Integer, Card>();
    private final Map<String, Card> mSelectMap = new LinkedHashMap<String, Card>();
    /** With "all selected" on: the cards taken out of the selection. */
    public final Map<String, Card> mRemoveSelectMap = new LinkedHashMap<String, Card>();
    private boolean mIsAllSelect;
    private int mSelectCount;

    public AdapterController(Context context, ImageLoaderOperationListener listener) {
        mContext = context;
        mImageLoaderOperationListener = listener;
        mSortType = readSortType();
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setDividerIndex(int index) {
        mDividerIndex = index;
    }

    public void setImageLoaderOperationListener(ImageLoaderOperationListener listener) {
        mImageLoaderOperationListener = listener;
    }

    /** Lists the rows of the cursor; the cursor before it is closed. */
    public void setCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = cursor;
        mCacheCards.clear();
        mAllCards = null;
        if (mGetCardAllData && cursor != null) {
            mAllCards = new ArrayList<Card>();
            for (int i = 0; cursor.moveToPosition(i); i++) {
                mAllCards.add(Cards.cursor2Card(cursor));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void closeHistoryCursor() {
        closeCursor();
    }

    public void closeCursor() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        mCacheCards.clear();
    }

    public void setSearch(boolean isSearch) {
        mIsSearch = isSearch;
    }

    /** The text searched for; matches in the rows are highlighted. */
    public void setQuery(String query) {
        mQuery = query == null ? "" : query;
    }

    public void setGetCardAllData(boolean getCardAllData) {
        mGetCardAllData = getCardAllData;
    }

    public int getSize() {
        if (mAllCards != null) {
            return mAllCards.size();
        }
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    public Card getItem(int position) {
        if (mAllCards != null) {
            return position >= 0 && position < mAllCards.size() ? mAllCards.get(position) : null;
        }
        Card card = mCacheCards.get(position);
        if (card == null && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            card = Cards.cursor2Card(mCursor);
            mCacheCards.put(position, card);
        }
        return card;
    }

    public void clearCacheCard() {
        mCacheCards.clear();
    }

    // ---- order and section titles

    public int getSortType() {
        return mSortType;
    }

    /** Takes the stored order of the user again and returns it. */
    public int setSortType() {
        mSortType = readSortType();
        return mSortType;
    }

    /** Orders this list by the type (the stored choice of the card holder stays). */
    public void setNewSortType(int sortType) {
        mSortType = sortType;
        mCacheCards.clear();
    }

    /** Stores the order the user chose for the card holder. */
    public static void saveSortType(int sortType) {
        PreferenceWrapper.put(UserSharePreferences.getId(), SORT_TYPE_KEY, sortType);
        PreferenceWrapper.commit();
    }

    private static int readSortType() {
        int type = PreferenceWrapper.get(UserSharePreferences.getId(), SORT_TYPE_KEY, 1);
        return type >= 1 && type <= 3 ? type : 1;
    }

    /** The provider's sort order for an order type. */
    public static String getOrderBy(int sortType) {
        switch (sortType) {
            case 2:
                return "CAST(dateline AS INTEGER) DESC";
            case 3:
                return "companyindex = '', companyindex, nameindex";
            default:
                return "nameindex = '', nameindex, companyindex";
        }
    }

    /** The section title of a card: the name's or company's initial, or the month it was added. */
    public String getFirst(Card card, int sortType) {
        if (card == null) {
            return "";
        }
        switch (sortType) {
            case 2:
                try {
                    long time = Long.parseLong(card.getDateLine());
                    return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(time));
                } catch (NumberFormatException e) {
                    return "#";
                }
            case 3:
                String company = card.getCompanyIndex();
                return TextUtils.isEmpty(company) ? "#" : company.substring(0, 1).toUpperCase(Locale.ROOT);
            default:
                return CardHolderAdapter.getFirstLetter(card, sortType);
        }
    }

    public void showTitle() {
        mShowTitle = true;
    }

    public void closeShowTitle() {
        mShowTitle = false;
    }

    // ---- rows

    /** The views of a row of layout holder_item. */
    public ViewHolder findObject(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.holderLayout = (LinearLayout) convertView;
        holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layoutTop);
        holder.line = convertView.findViewById(R.id.line);
        holder.headNameTextView = (TextView) convertView.findViewById(R.id.headName);
        holder.userName = (TextView) convertView.findViewById(R.id.userName);
        holder.userPosition = (TextView) convertView.findViewById(R.id.userPosition);
        holder.userCompany = (TextView) convertView.findViewById(R.id.userCompany);
        holder.hsanews = convertView.findViewById(R.id.hasnews);
        holder.status = (ImageView) convertView.findViewById(R.id.status);
        holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        CardHolderAdapter.initHeadView(holder, convertView);
        return holder;
    }

    /** Shows a card in its row: section title, fields, avatar, badges and check box. */
    public void setViewData(View convertView, int position, Card card) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (card == null) {
            return;
        }
        CardHolderAdapter.setViewData(holder, card, null, mIsSearch ? mQuery : "", mImageLoaderOperationListener);
        if (holder.headNameTextView != null) {
            String title = getFirst(card, mSortType);
            boolean first = position == 0 || position == mDividerIndex
                    || !title.equals(getFirst(getItem(position - 1), mSortType));
            boolean show = mShowTitle && !mIsSearch && first;
            holder.headNameTextView.setText(title);
            holder.headNameTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (holder.checkbox != null) {
            holder.checkbox.setVisibility(mStatus == STATUS_SELECT ? View.VISIBLE : View.GONE);
            holder.checkbox.setChecked(isSelect(card));
        }
    }

    // ---- selection

    public void setIsAllSelect(boolean isAllSelect) {
        mIsAllSelect = isAllSelect;
        if (isAllSelect) {
            mSelectMap.clear();
        } else {
            mRemoveSelectMap.clear();
        }
    }

    public boolean isAllSelect() {
        return mIsAllSelect;
    }

    public boolean isSelect(Card card) {
        String key = key(card);
        return mIsAllSelect ? !mRemoveSelectMap.containsKey(key) : mSelectMap.containsKey(key);
    }

    /** Selects or deselects one card. */
    public void select(Card card, boolean select) {
        String key = key(card);
        if (isSelect(card) == select) {
            return;
        }
        if (mIsAllSelect) {
            if (select) {
                mRemoveSelectMap.remove(key);
            } else {
                mRemoveSelectMap.put(key, card);
            }
        } else {
            if (select) {
                mSelectMap.put(key, card);
            } else {
                mSelectMap.remove(key);
            }
        }
        mSelectCount += select ? 1 : -1;
    }

    /** Selects every card of the list. */
    public void selectAll() {
        setIsAllSelect(true);
        mRemoveSelectMap.clear();
        mSelectCount = getSize();
    }

    /** Selects no card. */
    public void selectNotAll() {
        setIsAllSelect(false);
        mSelectMap.clear();
        mSelectCount = 0;
    }

    public void clearAllSelectCard() {
        mSelectMap.clear();
        mRemoveSelectMap.clear();
        mSelectCount = 0;
    }

    public void setSelectCount(int count) {
        mSelectCount = count;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    /** The selected cards by card id (with "all selected" on: every card of the list not taken out). */
    public Map<String, Card> getSelectMap() {
        if (!mIsAllSelect) {
            return mSelectMap;
        }
        Map<String, Card> map = new LinkedHashMap<String, Card>();
        for (int i = 0; i < getSize(); i++) {
            Card card = getItem(i);
            if (card != null && !mRemoveSelectMap.containsKey(key(card))) {
                map.put(key(card), card);
            }
        }
        return map;
    }

    private static String key(Card card) {
        return TextUtils.isEmpty(card.getCardID()) ? card.getLocalCardId() : card.getCardID();
    }
}
