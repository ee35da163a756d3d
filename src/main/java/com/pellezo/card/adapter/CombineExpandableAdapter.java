/*
 * Presents groups of duplicate cards in an ExpandableListView. Each inner list's first card is
 * drawn as the group row, and the remaining cards are its children. Rows open card screens with
 * startActivityForResult. Long presses can drop one card from a group, both here and in
 * FindSameCardThread.SAME_HASH_CARD_DEAL. A button under each group's last child drops the whole
 * group and restarts the duplicate search. mGroupPosition and mLongClickIndex hold the last
 * pressed row, so the shared menu callback and onQuitMerge know which card to remove. List scroll
 * state is passed to ImageLoaderScrollerObservation and read back through getStatue.
 */
package com.pellezo.card.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.ImageOptions;
import com.pellezo.card.R;
import com.pellezo.card.CardDetailActivity;
import com.pellezo.card.activity.merge.CombineDetailActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.activity.merge.SameCardDetailActivity;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter and also as the scroll-state proxy and the image-loader listener handed to
 * SameCardAdapter.setDataView.
 */
public class CombineExpandableAdapter extends BaseExpandableListAdapter
        implements ImageLoaderScrollerObservation.OnListViewProxy ,ImageLoaderOperationListener {
    /**
     * Outer list holds the groups. Inner index 0 is the group row, and inner index n+1 is child n.
     */
    private List<List<Card>> mList;
    private Activity mContext;
    private ImageLoaderScrollerObservation mImageLoaderScrollerObservation;

    /**
     * Created on the first qualifying long press and reused for every later one.
     */
    private ListMenuFloatWindow mFloatWindow;
    /**
     * Child index of the last pressed row, or -1 for a group row. Removal uses mLongClickIndex +
     * 1, so -1 maps to card 0 and child 0 maps to card 1.
     */
    private int mLongClickIndex;
    /**
     * Group position of the last long-pressed row or the last pressed "not prompt" button. Menu
     * and dialog callbacks read it when they fire.
     */
    private int mGroupPosition;
    /**
     * Keys are group positions that lost a card through the menu, with the value equal to the key.
     * A marked group skips Cards.updateIsAdds when it is ignored.
     */
    private Map<Integer, Integer> mIgnoreMap = new HashMap<>();

    /**
     * When false, group rows show the duplicate count, hide the line, and open
     * SameCardDetailActivity on click. When true, they open the card detail instead.
     */
    private boolean mIsExpand;

    /**
     * Installs a scroll listener on the list, which replaces any earlier one. Only scroll-state
     * changes are forwarded, and onScroll does nothing.
     */
    public CombineExpandableAdapter(Activity context, List<List<Card>> list,
                                    ExpandableListView mListView) {
        mList = list;
        this.mContext = context;
        mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mImageLoaderScrollerObservation.changeState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Swaps in the caller's list reference and redraws. Later changes the adapter makes land in
     * that same list.
     */
    public void notifyDataSetChanged(List<List<Card>> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws through notifyChangeSet, because the flag changes the text and click target of every
     * group row.
     */
    public void setExpand(boolean expand) {
        mIsExpand = expand;
        notifyChangeSet();
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * The first card is the group row, so children are size - 1. For example, 3 cards give 2
     * children and 1 card gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).size() - 1;
    }

    @Override
    public List<Card> getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    /**
     * Offsets by one past the group's head card, matching getChildrenCount.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).get(childPosition + 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions and reported as unstable, since cards and groups are removed in
     * place.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        List<Card> data = mList.get(groupPosition);
        if (convertView == null) {
            // Group rows reuse the child layout but set no operation bar or buttons in the holder,
            // so those holder fields stay unset here.
            convertView = View.inflate(mContext, R.layout.item_combine_expand_child, null);
            ViewHolder holder = new ViewHolder();
            holder.backImageView = (WebImageView) convertView.findViewById(R.id.back);
            holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
            holder.headNameTextView = (TextView) convertView.findViewById(R.id.head_name);
            holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
            holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
            holder.allMobile = (TextView) convertView.findViewById(R.id.same_card_allMobile);
            holder.allEmail = (TextView) convertView.findViewById(R.id.same_card_allEmail);
            holder.line = convertView.findViewById(R.id.main_line);

            holder.myBackground = convertView.findViewById(R.id.group_divider);
            holder.holderLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Shows the group size with the suffix, e.g. a group of 3 gives "3张重复". The text is empty
        // when expanded.
        holder.num.setText(mIsExpand ? "" : String.valueOf(mList.get(groupPosition).size()) + "张重复");

        // Hides the divider above the first group. The empty click handler makes the divider
        // clickable, so taps on it are absorbed.
        holder.myBackground.setVisibility(groupPosition != 0 ? View.VISIBLE : View.GONE);
        holder.myBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // An empty group leaves the recycled view's old content untouched.
        if(data.size() > 0) {
            final Card card = data.get(0);
            holder.name.setText(CardTool.getPersonCardName(card));
            holder.allMobile.setText(splitString(card.getMobile()));
            holder.allEmail.setText(splitString(card.getEmail()));

            SameCardAdapter.setDataView(holder, card, CombineExpandableAdapter.this);

            if(!mIsExpand) holder.line.setVisibility(View.GONE);
            else holder.line.setVisibility(View.VISIBLE);

            holder.holderLayout.setOnClickListener(new View.OnClickListener() {//点击名片
                @Override
                public void onClick(View v) {
                    // Marks the group row as the pressed card, so a later onQuitMerge removes card
                    // 0.
                    mLongClickIndex = -1;
                    // Expanded: opens this card's detail with request code 0, and showQuitBtn is
                    // true only when the group has more than two cards. Collapsed: hands the whole
                    // group to SameCardDetailActivity through its static DATA with request code 1,
                    // and "last" is true when only one group is left.
                    if (mIsExpand) {
                        Intent intent = new Intent(mContext, CardDetailActivity.class);
                        intent.putExtra("cardId", card.getCardID()); // 名片id
                        intent.putExtra("userId", card.getUserID()); // 用户id
                        intent.putExtra("fcount", card.getfCardsCount());
                        intent.putExtra("actType", card.getCompanyType()?"2":"1");
                        intent.putExtra("isNew", card.getIsnew());
                        intent.putExtra("from", "SameCardDetailActivity"); // 判断从哪
                        intent.putExtra("position", groupPosition);
                        intent.putExtra("showQuitBtn", mList.get(groupPosition).size() > 2);
                        mContext.startActivityForResult(intent, 0);
                    } else {
                        SameCardDetailActivity.DATA = getGroup(groupPosition);
                        Intent intent = new Intent(mContext,
                                SameCardDetailActivity.class);
                        intent.putExtra("item_num", groupPosition);
                        intent.putExtra("last", mList != null && mList.size() == 1);
                        mContext.startActivityForResult(intent, 1);
                    }
                }
            });
            holder.holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mGroupPosition = groupPosition;
                    mLongClickIndex = -1;

                    // Offered only when expanded and the group has at least 3 cards, so dropping
                    // one still leaves a duplicate pair.
                    if (mList.get(mGroupPosition).size() >= 3 && mIsExpand) {
                        // The window and its handler are built once, by whichever row is
                        // long-pressed first. That handler serves all later presses and reads
                        // mGroupPosition and mLongClickIndex at click time.
                        if (mFloatWindow == null) {
                            mFloatWindow = new ListMenuFloatWindow(mContext,
                                    new ListMenuFloatWindow.OnItemListener() {
                                        @Override
                                        public void onItemClick(String str) {
                                            switch (str) {
                                                case "不参与合并":
                                                    // After marking the group, removes card
                                                    // mLongClickIndex + 1 (card 0 here, so the next card
                                                    // becomes the head). It then removes that same
                                                    // object from the first list in SAME_HASH_CARD_DEAL
                                                    // that holds it, matched by equals.
                                                    mIgnoreMap.put(mGroupPosition, mGroupPosition);
                                                    Card card = mList.get(mGroupPosition)
                                                            .remove(mLongClickIndex + 1);
                                                    for(List<Card> list : FindSameCardThread.SAME_HASH_CARD_DEAL) {
                                                        if(list.remove(card)) {
                                                            break;
                                                        }
                                                    }
                                                    notifyDataSetChanged();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        mFloatWindow.show(new String[]{
                                "不参与合并"});
                    }
                    // Returns true on every long press, consuming it even when no menu is shown.
                    return true;
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Draws child childPosition as card childPosition + 1 of the group, with its own click,
        // long-press and operation-bar buttons.
        List<Card> data = mList.get(groupPosition);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_combine_expand_child, null);
            ViewHolder holder = new ViewHolder();
            holder.backImageView = (WebImageView) convertView.findViewById(R.id.back);
            holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
            holder.headNameTextView = (TextView) convertView.findViewById(R.id.head_name);
            holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
            holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
            holder.allMobile = (TextView) convertView.findViewById(R.id.same_card_allMobile);
            holder.allEmail = (TextView) convertView.findViewById(R.id.same_card_allEmail);
            holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.ll_operate);
            holder.holderLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.completeInfoBtn = (Button)convertView.findViewById(R.id.shoudong_combine);
            holder.revView = (Button)convertView.findViewById(R.id.not_prompt);
            holder.line = convertView.findViewById(R.id.main_line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // 子项从每组第二张名片开始
        final Card card = data.get(childPosition + 1);
        holder.name.setText(CardTool.getPersonCardName(card));

        holder.allMobile.setText(splitString(card.getMobile()));
        holder.allEmail.setText(splitString(card.getEmail()));

        SameCardAdapter.setDataView(holder, card, CombineExpandableAdapter.this);

        if (isLastChild) holder.line.setVisibility(View.VISIBLE);
        else holder.line.setVisibility(View.VISIBLE);
        // Only the last child shows the operation bar with the manual-merge and not-prompt
        // buttons, so each expanded group shows it once.
        holder.layoutTop.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

        holder.holderLayout.setOnClickListener(new View.OnClickListener() {//点击名片
            @Override
            public void onClick(View v) {
                // Records which child was opened, so onQuitMerge can remove card childPosition + 1
                // when the detail screen reports back.
                mLongClickIndex = childPosition;
                Intent intent = new Intent(mContext, CardDetailActivity.class);
                intent.putExtra("cardId", card.getCardID()); // 名片id
                intent.putExtra("userId", card.getUserID()); // 用户id
                intent.putExtra("fcount", card.getfCardsCount());
                intent.putExtra("actType", card.getCompanyType()?"2":"1");
                intent.putExtra("isNew", card.getIsnew());
                intent.putExtra("from", "SameCardDetailActivity"); // 判断从哪
                intent.putExtra("position", groupPosition);
                intent.putExtra("showQuitBtn", mList.get(groupPosition).size() > 2);
                mContext.startActivityForResult(intent, 0);
            }
        });
        holder.holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mGroupPosition = groupPosition;
                mLongClickIndex = childPosition;

                // Same 3-card minimum as the group row, but this check does not look at mIsExpand.
                if (mList.get(groupPosition).size() >= 3) {
                    if (mFloatWindow == null) {
                        mFloatWindow = new ListMenuFloatWindow(mContext,
                                new ListMenuFloatWindow.OnItemListener() {
                                    @Override
                                    public void onItemClick(String str) {
                                        switch (str) {
                                            case "不参与合并":
                                                mIgnoreMap.put(mGroupPosition, mGroupPosition);
                                                Card card = mList.get(mGroupPosition)
                                                        .remove(mLongClickIndex + 1);
                                                for(List<Card> list : FindSameCardThread.SAME_HASH_CARD_DEAL) {
                                                    if(list.remove(card)) {
                                                        break;
                                                    }
                                                }
                                                notifyDataSetChanged();
                                                ((CombineSameCardNewActivity)mContext).showEmptyDataView();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                    mFloatWindow.show(new String[]{
                            "不参与合并"});
                }
                return true;
            }
        });
        // After confirmation, drops the whole group from the list and restarts the duplicate
        // search.
        holder.revView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupPosition = groupPosition;
                RemindAlertDialog alertDialog = new RemindAlertDialog(mContext, new String[]{"取消", "确认"},
                        "提示", "该组名片将不再被认为是重复的名片",
                        new RemindAlertDialog.OnClickListener() {
                            @Override
                            public void onRemindItemClick(int i, int flag) {
                                // Only item 2 acts, and any other value leaves the group in place.
                                switch (i) {
                                    case 2:
                                        List<Card> cards;
                                        // Removes by position, then updates the cards through
                                        // Cards only if the group was not marked in mIgnoreMap.
                                        cards = mList.remove(mGroupPosition);
                                        SystemUtil.printlnInfo("不再提示 : " + cards.size() + "   " + cards.toString());
                                        if (!mIgnoreMap.containsKey(mGroupPosition))
                                            new Cards().updateIsAdds(cards);
                                        // Must run after mList.remove and the mIgnoreMap check, so
                                        // the keys are re-based to the new positions.
                                        shiftIgnoreMap(mGroupPosition);
                                        SameCardDetailActivity.removeIgCard(cards);
                                        notifyDataSetChanged();
                                        // The list is updated first, then the duplicate search is
                                        // reset and started again.
                                        FindSameCardThread.reFindCard();
                                        FindSameCardThread.FIND_SAME_CARD_THREAD
                                                .startFind();
                                        ((CombineSameCardNewActivity)mContext).showEmptyDataView();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                alertDialog.show();
            }
        });
        // Opens manual merging with the whole group list and this group's index.
        holder.completeInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CombineDetailActivity.open(mContext, mList, groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes card mLongClickIndex + 1 from the given group, using the last pressed row. For
     * example, child 1 removes card 2, and a group-row click removes card 0.
     */
    public void onQuitMerge(int position) {
        mList.get(position).remove(mLongClickIndex + 1);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the ignore marks after a group removal: the removed key is dropped and higher keys
     * move down one. For example, keys {1, 4} with 2 removed become {1, 3}.
     */
    private void shiftIgnoreMap(int removed) {
        Map<Integer, Integer> shifted = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : mIgnoreMap.entrySet()) {
            int key = e.getKey();
            if (key < removed) shifted.put(key, key);
            else if (key > removed) shifted.put(key - 1, key - 1);
        }
        mIgnoreMap = shifted;
    }

    private String splitString(String str) {
        String[] split = str.split("@@@");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            if (i != split.length - 1)
                sb.append(split[i]).append(", ");
            else
                sb.append(split[i]);
        }
        return sb.toString();
    }

    /**
     * Removes the group matched by equals and redraws, without re-basing mIgnoreMap.
     */
    public void remove(List<Card> data) {
        mList.remove(data);
        notifyDataSetChanged();
    }

    /**
     * Reports the scroll state last forwarded by the constructor's scroll listener.
     */
    @Override
    public int getStatue() {
        return mImageLoaderScrollerObservation.getState();
    }

    /** Fills a duplicate-card row's pictures: the card picture, else the head photo, else the name's first letter. */
    static class SameCardAdapter {

        /**
         * An empty or missing card URL falls through to the photo path, then to the name letter.
         * Each branch makes exactly one of the three views visible, so recycled rows show no stale
         * picture.
         */
        static void setDataView(ViewHolder holder, Card card, ImageLoaderOperationListener listener) {
            String cardUrl = card.getCardImageUrl();
            if (!TextUtils.isEmpty(cardUrl)) {
                holder.backImageView.setVisibility(View.VISIBLE);
                holder.fontImageView.setVisibility(View.GONE);
                holder.headNameTextView.setVisibility(View.GONE);
                holder.backImageView.setImageUrl(cardUrl, ImageOptions.cardImageOptions);
            } else if (!TextUtils.isEmpty(card.photoRemotePath)) {
                holder.backImageView.setVisibility(View.GONE);
                holder.fontImageView.setVisibility(View.VISIBLE);
                holder.headNameTextView.setVisibility(View.GONE);
                // Sizes are passed as 0, 0. The task shows the avatar placeholder first and
                // carries the caller's listener.
                NetworkPhotoTask task = NetworkPhotoTask.build(card.photoRemotePath, 0, 0);
                task.startDrawId = R.drawable.image_placeholder_avatar;
                task.imageLoaderOperationListener = listener;
                holder.fontImageView.setImageParams(task);
            } else {
                holder.backImageView.setVisibility(View.GONE);
                holder.fontImageView.setVisibility(View.GONE);
                holder.headNameTextView.setVisibility(View.VISIBLE);
                String name = CardTool.getPersonCardName(card);
                // Shows the first character of the name, or empty text when the name is empty.
                holder.headNameTextView.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
            }
        }
    }

    /**
     * Listener callback routed to a full redraw, also used by setExpand.
     */
    @Override
    public void notifyChangeSet() {
        notifyDataSetChanged();
    }
}
