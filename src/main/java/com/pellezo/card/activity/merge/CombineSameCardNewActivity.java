/*
 * Lists groups of duplicate cards and merges them, either all at once or group by group through
 * the detail screens. The finder thread's shared static list SAME_HASH_CARD_DEAL is the source:
 * dealResume runs FindSameCardThread.Asy over it, and the result is the set of groups the
 * one-touch button can merge. When that result is empty, the whole finder list is shown instead,
 * for manual merging. startOneMerge merges the groups in the background and removes each one from
 * the finder, this list and the adapter on the UI thread, then opens OneMergeFinishActivity with
 * the counts kept in two static fields. That screen posts a View event on EventBus, which makes
 * the next resume rescan.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.adapter.CombineExpandableAdapter;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNBroadcastActivity;
import com.yn.framework.model.BroadcastModel;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CombineSameCardNewActivity extends YNBroadcastActivity {

    /**
     * Number of groups merged by the last one-touch run, read by OneMergeFinishActivity for its
     * summary text.
     */
    public static int ONE_MERGE_SIZE = 0;
    /**
     * Groups left for manual merging; -1 means not yet computed. The first scan sets it, and later
     * runs of dealResume keep that value until a one-touch run overwrites it.
     */
    public static int HAND_MERGE_SIZE = -1;
    private ExpandableListView mExpandListView;

    private Button mOneMergeCardView;

    private TextView mCombineText;

    /**
     * Groups returned by the scan, which are the ones the one-touch merge works through; it
     * shrinks as groups are merged.
     */
    private List<List<Card>> mNameSameCardList;

    /**
     * The list currently given to the adapter: either mNameSameCardList or the finder's full list.
     */
    private List<List<Card>> mShowSameCardList;

    private CombineExpandableAdapter mExpandableAdapter;

    private MergeCardController mMergerCardController;

    /**
     * True when the shown list is the one-touch list rather than the finder's full list.
     */
    private boolean mSame;

    private boolean mIsExpand;

    /**
     * Set by the EventBus event so that the next resume rescans instead of only redrawing.
     */
    private boolean mRefreshList;

    /**
     * Blocks dealResume while a one-touch merge is changing the finder's list.
     */
    private boolean mIsRunMerge = false;
    private LinearLayout noSameCard;
    private RelativeLayout haveSameCard;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.card_same_new, R.string.combine_same_card, R.string.jw_expand);
        dealResume();
    }

    @Override
    protected void initData() {
        super.initData();
        // Paired with the unregister in onDestroy, so that onEventMainThread receives the View
        // posted by OneMergeFinishActivity.
        EventBus.getDefault().register(this);
        FindSameCardThread.getSameHashCard();
        mMergerCardController = new MergeCardController(this);
        if (MainActivity.MAIN_ACTIVITY != null) {
            MainActivity.MAIN_ACTIVITY.setClickFoundSameCardRedView(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SameCardDetailActivity.DATA = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getAction() {
        return CombineDetailActivity.ACTION_MERGE;
    }

    @Override
    public void initView() {
        mExpandListView = (ExpandableListView) findViewById(R.id.expand_list);
        noSameCard=(LinearLayout) findViewById(R.id.no_same_card_content);
        haveSameCard=(RelativeLayout) findViewById(R.id.have_same_card_content);
        mOneMergeCardView = (Button) findViewById(R.id.combine_same_card_bt);
        mCombineText = (TextView) findViewById(R.id.combine_same_card_text);
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        if (mExpandableAdapter == null) {
            return;
        }
        // The right bar text works as the toggle state: while it reads the expand label, the
        // groups are collapsed.
        if (TextUtils.equals(getString(R.string.jw_expand), mBarView.getRightTextView().getText().toString())) {
            mBarView.setRightTextView("收起");
            expandAll();
            mExpandableAdapter.setExpand(true);
        } else {
            mBarView.setRightTextView(getString(R.string.jw_expand));
            collapseAll();
            mExpandableAdapter.setExpand(false);
        }

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mOneMergeCardView.setOnClickListener(this);
        showLoadDataNullView();
    }

    @Override
    public void showLoadDataNullView() {
        // Shows either the no-duplicates panel or the list panel, based only on whether the
        // finder's list is null or empty.
        if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
            noSameCard.setVisibility(View.VISIBLE);
            haveSameCard.setVisibility(View.GONE);
        }else {
            noSameCard.setVisibility(View.GONE);
            haveSameCard.setVisibility(View.VISIBLE);
        }
    }

    private void expandAll() {
        mIsExpand = true;
        // Loops over the adapter's group count, so the adapter must already be set.
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            mExpandListView.expandGroup(i);
        }
    }

    private void collapseAll() {
        mIsExpand = false;
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            mExpandListView.collapseGroup(i);
        }
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();

        // A pending event means cards changed on another screen, so the groups are scanned again;
        // otherwise only the rows are redrawn.
        if (mRefreshList) {
            dealResume();
        } else {
            if (mExpandableAdapter != null) {
                mExpandableAdapter.notifyDataSetChanged();
            }
        }
        mRefreshList = false;

        if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
            noSameCard.setVisibility(View.VISIBLE);
            haveSameCard.setVisibility(View.GONE);
            // Clears the expand toggle when nothing is left to show.
            mBarView.setRightTextView("");
        }
    }

    private void dealResume() {
        // Skipped during a one-touch merge, because that run adds and removes groups in the
        // finder's list that this scan reads.
        if (!mIsRunMerge) {
            new FindSameCardThread.Asy() {
                @Override
                protected void onPostExecute(List<List<Card>> result) {
                    super.onPostExecute(result);
                    // Example for the first scan: 10 groups in the finder and 3 returned gives 10
                    // - 3 = 7 left for manual merging.
                    if (HAND_MERGE_SIZE == -1) {
                        HAND_MERGE_SIZE = FindSameCardThread.SAME_HASH_CARD_DEAL.size() - result.size();
                    }
                    mNameSameCardList = result;
                    if (result.size() != 0) {
                        mOneMergeCardView.setEnabled(true);
                        mOneMergeCardView.setText(getString(R.string.jw_one_merge_num, mNameSameCardList.size()));
                        setListTitle(true);
                        setListViewAdapter(true, mNameSameCardList);
                    } else {
                        mOneMergeCardView.setEnabled(false);
                        setListTitle(false);
                        setListViewAdapter(false, FindSameCardThread.SAME_HASH_CARD_DEAL);
                    }
                }
            }.executeOnExecutor(FindSameCardThread.SAME_HASH_CARD_DEAL);
        }
    }

    private void setListViewAdapter(boolean same, List<List<Card>> result) {
        mShowSameCardList = result;
        mSame = same;

        // One-touch groups keep whatever expand state the bar shows. Finder groups are always
        // shown expanded, and setListTitle then clears and disables the toggle.
        if (same && TextUtils.equals(getString(R.string.jw_expand), mBarView.getRightTextView().getText().toString())) {
            mIsExpand = false;
        } else {
            mIsExpand = true;
        }
        // The one-touch button row is only visible for the one-touch list.
        findViewById(R.id.ll_merge_btn).setVisibility(same ? View.VISIBLE : View.GONE);
        // The adapter is created once and then fed new lists, so the expand state is applied again
        // after every swap.
        if (mExpandableAdapter == null) {
            mExpandableAdapter = new CombineExpandableAdapter(this, mShowSameCardList, mExpandListView);
            mExpandListView.setAdapter(mExpandableAdapter);
        } else {
            mExpandableAdapter.notifyDataSetChanged(mShowSameCardList);
        }
        mExpandableAdapter.setExpand(mIsExpand);
        if (mIsExpand) {
            expandAll();
        } else {
            collapseAll();
        }
    }

    private void setListTitle(boolean same) {
        SpannableString spannableString = new SpannableString(same ? getString(R.string.jw_combine_all_same) : getString(R.string.jw_combine_part_same));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff9933"));
        // The span covers characters 4 to 8 of the one-touch title, or 4 to 11 of the other title,
        // so changing either string resource can move the highlight or throw if the text gets
        // shorter.
        spannableString.setSpan(redSpan, 4, same ? 8 : 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCombineText.setText(spannableString);
        if (!same) {
            mBarView.setRightTextView("");
        }
        // The toggle only works on the one-touch list.
        mBarView.getRightView().setEnabled(same);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.combine_same_card_bt:
                MobclickAgent.onEvent(CombineSameCardNewActivity.this, "ONE_TOUCH_MERGE");
                BaiduStatServiceUtil.onEvent(this, "ONE_TOUCH_MERGE");
                startOneMerge();
                break;

            default:
                break;
        }
    }


    /**
     * When no rows are left, a one-touch list whose finder still holds groups opens the finish
     * screen with a count of 0; the screen is then rescanned. Otherwise only the count on the
     * button is updated.
     */
    public void showEmptyDataView() {

        if (mExpandListView.getCount() == 0) {
            if (mSame) {//全部合并才会有这个
                if (FindSameCardThread.SAME_HASH_CARD_DEAL.size() != 0) {
                    OneMergeFinishActivity.open(this, 0);
                }
            }
            dealResume();
            showLoadDataNullView();
        } else {
            mOneMergeCardView.setText(getString(R.string.jw_one_merge_num, mNameSameCardList.size()));
        }
    }

    public void startOneMerge() {
        mIsRunMerge = true;
        new YNAsyncTask<Void, List<Card>, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // The background loop works through a copy, because onProgressUpdate removes the
                // same groups from mNameSameCardList on the UI thread.
                List<List<Card>> temp = new ArrayList<>(mNameSameCardList);
                // The count is taken before any removal, so the result is the number of groups the
                // run started with.
                int count = mNameSameCardList.size();
                while (temp.size() != 0) {

                    List<Card> sames = temp.remove(0);
                    // Each group becomes one merged card, which the finder is told about before
                    // the group is handed to the UI thread.
                    Card newCard = mMergerCardController.oneMergeCard(sames);
                    FindSameCardThread.addNewSameCard(newCard);
                    publishProgress(sames);
                }
                return count;
            }

            @Override
            protected void onProgressUpdate(List<Card>... values) {
                super.onProgressUpdate(values);
                // The merged group is dropped from the finder, the list and the adapter together,
                // so the three stay in step.
                FindSameCardThread.removeNew(values[0]);
                mNameSameCardList.remove(values[0]);
                mExpandableAdapter.remove(values[0]);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                mOneMergeCardView.setEnabled(false);
                if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
                    noSameCard.setVisibility(View.VISIBLE);
                    haveSameCard.setVisibility(View.GONE);
                }
                closeProgressDialog();
                // The finder scans again after the merge, and mIsRunMerge is cleared so that later
                // resumes can scan too.
                FindSameCardThread.reFindCard();
                mIsRunMerge = false;
                // If groups are still left for manual merging, the two static counts are stored
                // for the finish screen before it opens with request code 100.
                if (FindSameCardThread.getSameDealCount() > 0) {
                    ONE_MERGE_SIZE = result;
                    HAND_MERGE_SIZE = FindSameCardThread.SAME_HASH_CARD_DEAL.size();
                    OneMergeFinishActivity.open(CombineSameCardNewActivity.this, result);
                } else {
                    mBarView.setRightTextView("");
                }
            }
        }.executeOnExecutor();
    }

    @Override
    protected void onBroadcastInfo(BroadcastModel model) {
        super.onBroadcastInfo(model);
        // Any non-null broadcast on the merge action opens the detail screen at position 0, first
        // with the one-touch groups and, if that open returns false, with the finder's groups.
        if (model != null) {
            if (!CombineDetailActivity.open(this, mNameSameCardList, 0)) {
                CombineDetailActivity.open(this, FindSameCardThread.SAME_HASH_CARD_DEAL, 0);
            }
        }
    }

    /**
     * Removes empty groups from the front of the given list, changing it in place, and returns the
     * first group StringUtil.isEmpty does not report as empty. Returns null for a null list or
     * when every group is removed. Because i is lowered and raised again, it always stays 0.
     */
    public static List<Card> getNotEmptyCard(List<List<Card>> content) {
        if (content != null) {
            int i = 0;
            while (content.size() > 0) {
                List<Card> detailData = content.get(i);
                if (!StringUtil.isEmpty(detailData)) {
                    return detailData;
                }
                content.remove(i);
                i--;
                i++;
            }
        }
        return null;
    }

    /**
     * Only sets a flag; the rescan waits for notRunStartResume.
     */
    public void onEventMainThread(View view) {
        mRefreshList = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                // A detail screen that returns OK with a position tells the adapter to take that
                // group out of the merge.
                mExpandableAdapter.onQuitMerge(position);
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 1 && resultCode == 1) {
            if (mExpandListView.getCount() == 1 && mSame) {
                if (FindSameCardThread.SAME_HASH_CARD_DEAL.size() != 0) {
                    OneMergeFinishActivity.open(this, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void open(Context context) {
        open(context, false);
    }

    public static void open(Context context, boolean removeMessage) {
        Intent intent = new Intent(context, CombineSameCardNewActivity.class);
        context.startActivity(intent);
    }
}
