/*
 * Shows a paged, pull-to-refresh list of recommended cards, each row with an exchange button,
 * above a banner image that opens a web page. onCreate wires up the list and starts a refresh, and
 * RefreshCallBack replaces the cards with page 1. When scrolling stops on the last row,
 * LoadMoreRunnable is posted; it calls loadPage, and PageCallBack appends the next page. readPage
 * copies totalPages and pageKey from each reply, and these fields, together with currentPage and
 * isLoadingMore, decide whether more pages may load. A row's button calls addContact, whose
 * AddContactCallBack marks the card sent or resets it, while onStart asks WorkHttpService for the
 * banner addresses that LicaiUrlCallBack receives.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pellezo.card.app.AppPreferences;
import com.pellezo.card.entity.CardConstants;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.CardService;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.WorkHttpService;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.ToastUtils;
import com.pellezo.card.view.AlertDialogBuilder;
import com.pellezo.card.view.AlertDialogView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommActivity extends BaseTabSubActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshListener {

    /**
     * Read from preferences in onCreate, falling back to "0"; sent with every list and exchange
     * request and copied into the CardInfo opened from a row.
     */
    private String userId;

    PullToRefreshListView recommendList;

    int addingPosition;

    /**
     * Data index of the last visible row, header rows excluded, so it can be compared with
     * adapter.getCount() - 1 to tell that the end of the list is showing.
     */
    private int lastVisibleIndex;

    /**
     * Page most recently loaded: a refresh resets it to 1 and each appended page adds one;
     * totalPages stays 0 until a reply sets it, and until then loadPage and LoadMoreRunnable load
     * nothing.
     */
    int currentPage = 1;
    /**
     * Set before LoadMoreRunnable is posted, so further idle scroll events queue no second load;
     * it is cleared in PageCallBack.onFinally, or by the runnable when it decides not to load.
     */
    boolean isLoadingMore;
    int totalPages;
    boolean loading;

    /**
     * Row last opened in the detail screen; onActivityResult uses it to mark that card as sent.
     */
    private int selectedIndex;

    Context context;
    /**
     * Banner page and image addresses, filled in by LicaiUrlCallBack.
     */
    String licaiUrl;
    String licaiImageUrl;

    /**
     * Backing list of the adapter: a refresh replaces its contents and each further page is
     * appended.
     */
    List<RecommendCard> cards = new ArrayList<RecommendCard>();

    /**
     * Cards whose exchange request is in flight, keyed by card id; addContact adds an entry and
     * AddContactCallBack.onFinally, or the catch in addContact, removes it.
     */
    Map<String, RecommendCard> addingCards = new HashMap<String, RecommendCard>();

    ImageView licaiImage;

    BaseAdapter adapter = new RecommendAdapter(this);

    View footerView;
    /**
     * Paging key taken from each reply and sent with further page requests; a refresh sends an
     * empty key instead.
     */
    String pageKey;

    /**
     * Looks up a row's subviews once per inflated row and stores them in the holder, making the
     * name bold through the paint's fake-bold flag.
     */
    protected static void bindViews(View itemView, ViewHolder holder) {
        holder.avatar = (ImageView) itemView.findViewById(R.id.avatar);
        holder.name = (TextView) itemView.findViewById(R.id.name);
        TextPaint paint = holder.name.getPaint();
        paint.setFakeBoldText(true);
        holder.company = (TextView) itemView.findViewById(R.id.company);
        holder.title = (TextView) itemView.findViewById(R.id.title);
        holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);

        holder.addButton = (Button) itemView.findViewById(R.id.btn_add_to_contact);
    }

    /**
     * Rows are recycled, so every bind sets the button label, enabled state, tag, listener and
     * spinner visibility again. A reqStatus of 1 shows the disabled "sent" label; any other value
     * shows the enabled exchange label.
     */
    protected final void bindCard(ViewHolder holder, RecommendCard based, int position) {
        if (1 == based.getReqStatus()) {
            holder.addButton.setText(R.string.sended);
            holder.addButton.setEnabled(false);
        } else {
            holder.addButton.setText(R.string.card_exchange);
            holder.addButton.setEnabled(true);
        }
        // The click reads the card from the tag set in this bind, so a recycled row acts on the
        // card it currently shows.
        holder.addButton.setTag(based);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tourist registers first. An incomplete card then gets a dialog offering to
                // fix it. Only a complete card reaches addContact.
                if (DeviceUtils.needsRegister()) {
                    RegisterActivity.start(RecommActivity.this, 3);
                    return;
                } else {
                    if (!CommonUtils.isCardComplete()) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(RecommActivity.this);
                        builder.setTitle(RecommActivity.this.getString(R.string.card_unfilled));
                        builder.setMessage(RecommActivity.this
                                .getString(R.string.card_info_unfilled));
                        builder.setNegativeButton(RecommActivity.this.getString(R.string.cancel),
                                null);
                        builder.setPositiveButton(RecommActivity.this.getString(R.string.fixcard),
                                new FixCardListener(RecommActivity.this));
                        AlertDialogView dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        CommonUtils.showDialog(RecommActivity.this, dialog);
                        return;
                    } else {
                        addingPosition = position;
                        RecommendCard addingCard = (RecommendCard) v.getTag();
                        addContact(addingPosition, addingCard, holder.progressBar, holder.addButton);
                        return;
                    }
                }
            }
        });

        // While a request runs the row shows the spinner in place of the button.
        if (based.isAdding()) {
            holder.addButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Loads the avatar asynchronously with Universal Image Loader into the row's ImageView.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(based.getHeadUrl(), holder.avatar, ImageOptions.AVATAR);

        holder.name.setText(based.getName());

        // Company and title may hold several values joined by "@@@", and only the first is shown,
        // so "A@@@B" shows "A"; a null or empty value shows blank text.
        String company = "";
        if (!TextUtils.isEmpty(based.getCompany())) {
            String[] comp = CommonUtils.split("@@@", based.getCompany());
            company = comp[0];
        }

        String title = "";
        if (!TextUtils.isEmpty(based.getTitle())) {
            String[] comp = CommonUtils.split("@@@", based.getTitle());
            title = comp[0];
        }

        holder.company.setText(company);
        holder.title.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_recomm);

        userId = AppPreferences.getString("userID", "0");
        context = this;

        // The list reports item clicks, scroll changes and pull gestures back to this activity.
        recommendList = (PullToRefreshListView) this.findViewById(R.id.recommendlist);
        recommendList.setAdapter(adapter);
        recommendList.setOnItemClickListener(this);
        recommendList.setOnScrollListener(this);
        recommendList.setPullToRefreshListener(this);

        footerView = this.findViewById(R.id.card_detail_footer_view);

        licaiImage = (ImageView) findViewById(R.id.licai);
        if (!TextUtils.isEmpty(licaiImageUrl) && !TextUtils.isEmpty(licaiUrl)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(licaiImageUrl, licaiImage, ImageOptions.LICAI);
        }
        // Banner taps go to onClick, which opens the page only once LicaiUrlCallBack has filled
        // licaiUrl.
        licaiImage.setOnClickListener(this);

        // The first load takes the same path as a pull, with the same network check and page-1
        // request.
        onRefresh(recommendList);
    }

    /**
     * Loads more only when scrolling has stopped on the last data row and pages remain. For
     * example, with 50 cards, lastVisibleIndex 49, currentPage 2 and totalPages 3, page 3 is
     * requested 100 ms later. Once every page is loaded, the "no more" toast appears only when the
     * last child's bottom, moved into the parent's coordinates by adding the list's top, equals
     * the list's bottom, that is, when the last row sits flush with the bottom edge.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null
                && !isLoadingMore && currentPage < totalPages
                && lastVisibleIndex == adapter.getCount() - 1) {
            isLoadingMore = true;
            view.postDelayed(new LoadMoreRunnable(this), 100);
        } else if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && (currentPage >= totalPages)
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            View localView = view.getChildAt(view.getChildCount() - 1);
            if (null != localView) {
                int lastViewBottom = localView.getBottom() + view.getTop();
                if (view.getBottom() == lastViewBottom) {
                    Toast.makeText(this, R.string.no_load_more, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Converts adapter positions to a data index: with firstVisibleItem 10, visibleItemCount 8
        // and one header, the result is 10 + 8 - 1 - 1 = 16.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1
                - recommendList.getHeaderViewsCount();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.licai:
                // Until the banner address has arrived, a tap shows the request-failed toast.
                if (!TextUtils.isEmpty(licaiUrl)) {
                    FinancingSecondaryActivity.start(this, licaiUrl);
                } else {
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.request_failed));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only logged-in users open details. The click position includes header rows, so they are
        // subtracted before indexing cards.
        if (CommonUtils.isLoggedIn()) {
            int pos = position - recommendList.getHeaderViewsCount();
            if (cards != null && pos < cards.size() && cards.get(pos) != null) {
                selectedIndex = pos;
                RecommendCard card = cards.get(selectedIndex);
                CardInfo cardInfo = new CardInfo();
                if (card != null) {
                    cardInfo.setUserID(userId);
                    cardInfo.setCardID(card.getCardId());
                    cardInfo.setTargetId(card.getUserId());
                    cardInfo.setCompany(card.getCompany());

                    // Emails and mobiles are joined with "@@@" and no trailing separator, so
                    // ["a","b"] becomes "a@@@b", matching the separator bindCard splits on.
                    String[] email = card.getEmail();
                    if (email != null && email.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < email.length; j++) {
                            if (j != email.length - 1) {
                                sb.append(email[j]).append("@@@");
                            } else {
                                sb.append(email[j]);
                            }

                        }
                        cardInfo.setEmail(sb.toString());

                    }

                    String[] mobile = card.getMobile();
                    if (mobile != null && mobile.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int k = 0; k < mobile.length; k++) {
                            if (k != mobile.length - 1) {
                                sb.append(mobile[k]).append("@@@");
                            } else {
                                sb.append(mobile[k]);
                            }
                        }
                        cardInfo.setMobile(sb.toString());
                    }

                    cardInfo.setPosition(card.getTitle());
                    cardInfo.setStore("false");
                    cardInfo.setCardType("0");
                    cardInfo.name = card.getName();
                    cardInfo.setIsupload("1");
                    cardInfo.setIssuccess("1");
                    cardInfo.setPhotoRemotePath(card.getHeadUrl());
                    cardInfo.setReqStatus(card.getReqStatus() + "");
                }
                // Request code 200 ties this launch to the case 200 in onActivityResult, which
                // reads back "reqstatus".
                ChangeCardDetailActivity.start(this, cardInfo, 200,
                        CardConstants.RECOMMEND_DETAIL_SOURCE);
            }
        }
    }

    /**
     * Refuses any page above 40 or above totalPages. Otherwise it shows the footer, posts a scroll
     * to the end of the list and requests the page with the current pageKey; PageCallBack advances
     * currentPage only on success.
     */
    protected final void loadPage(int pageNum) {
        if (pageNum > 40 || pageNum > totalPages) {
            return;
        } else {
            footerView.setVisibility(View.VISIBLE);
            recommendList.post(new ShowLoadingRunnable(this));
            CardService.getRecommendList(getApplicationContext(), userId, pageKey, pageNum,
                    25,
                    new PageCallBack(this, getApplicationContext(), false, false));
        }
    }

    /**
     * Without network it only shows a toast and the row keeps its button. Otherwise the card's
     * adding flag is set before the request, so any rebind in the meantime keeps the spinner, and
     * AddContactCallBack later reports the outcome.
     */
    protected final void addContact(int position, RecommendCard card, ProgressBar progBar, View btn) {
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                card.setAdding(true);
                progBar.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);
                addingCards.put(card.getCardId(), card);
                CardService.requestAddContact(getApplicationContext(), userId, card.getUserId(),
                        card.getCardId(), true, true, CardConstants.RECOMMEND_EXCHANGE_SOURCE, "", null,
                        new AddContactCallBack(this, getApplicationContext(), false, false, card));
            } catch (Exception e) {
                // A thrown exception clears the entry, flag and spinner and brings the button back.
                addingCards.remove(card.getCardId());
                card.setAdding(false);
                progBar.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the in-flight flag and redraws the list; reqStatus is unchanged, so the row gets its
     * enabled exchange button back.
     */
    protected final void resetAdding(RecommendCard card) {
        card.setAdding(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets reqStatus to 1, so the next bind shows the disabled "sent" button in place of the
     * spinner.
     */
    protected final void onRequestSent(RecommendCard card) {
        ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_request_sent));
        card.setAdding(false);
        card.setReqStatus(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A "1" returned from the detail screen marks the opened card as sent; the size check
        // keeps cards.get in range if the list has shrunk since the row was opened.
        switch (requestCode) {
            case 200:
                if (data != null) {
                    String reqstaus = data.getStringExtra("reqstatus");
                    if (!TextUtils.isEmpty(reqstaus) && cards != null && cards.size() > 0
                            && cards.size() > selectedIndex) {
                        if ("1".equals(reqstaus)) {
                            RecommendCard card = cards.get(selectedIndex);
                            card.setReqStatus(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * With no network it shows the error and ends the refresh indicator. Otherwise it requests
     * page 1 with an empty pageKey and starts the indicator; StopRefreshRunnable ends the
     * indicator after 1000 ms whether or not the reply has come, and RefreshCallBack.onFinally
     * ends it too.
     */
    @Override
    public final void onRefresh(final PullToRefreshListView listView) {

        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtils.showNetworkError(this);

            if (recommendList != null) {
                recommendList.onRefreshComplete();
            }
        } else {
            CardService.getRecommendList(getApplicationContext(), userId, "", 1,
                    25,
                    new RefreshCallBack(this, getApplicationContext(), false, false));
            recommendList.startRefresh();
            listView.postDelayed(new StopRefreshRunnable(this), 1000);
            final Thread thread = new Thread();
            thread.start();
        }
    }

    /**
     * Runs each time the activity becomes visible, so the banner addresses are requested again on
     * every start. The receiver from the callback travels as an extra, so the service's reply
     * reaches LicaiUrlCallBack.
     */
    @Override
    protected void onStart() {
        // ask the work service for the licai page address
        Context context = this.context;
        String userId = this.userId;
        HttpRequestCallBack callBack = new LicaiUrlCallBack(this, this.context, false, false);
        Intent intent = new Intent(context, WorkHttpService.class);
        intent.setAction("com.pellezo.card.action.getlicaiUrl");
        intent.putExtra("com.pellezo.card.extras.receiver",
                callBack == null ? null : callBack.getReceiver());
        intent.putExtra("userId", userId);
        context.startService(intent);
        super.onStart();
    }

    /** Row views of a recommended card. */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView company;
        TextView title;
        ProgressBar progressBar;
        Button addButton;
    }

    /** The recommended cards. */
    static class RecommendAdapter extends BaseAdapter {
        private final RecommActivity activity;

        RecommendAdapter(RecommActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.cards.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and builds its holder only when there is no view to recycle; a
            // recycled view brings its holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_recomm_card, null);
                holder = new ViewHolder();
                bindViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            activity.bindCard(holder, activity.cards.get(position), position);
            return convertView;
        }
    }

    /** Loads the page after the current one. */
    static class LoadMoreRunnable implements Runnable {
        private final RecommActivity activity;

        LoadMoreRunnable(RecommActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.currentPage >= activity.totalPages || activity.currentPage >= 40) {
                activity.isLoadingMore = false;
                return;
            }
            activity.loadPage(activity.currentPage + 1);
        }
    }

    /** Scrolls to the loading row at the end of the list. */
    static class ShowLoadingRunnable implements Runnable {
        private final RecommActivity activity;

        ShowLoadingRunnable(RecommActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.loading = true;
            activity.recommendList.setSelection(activity.recommendList.getCount() - 1);
        }
    }

    /**
     * Ends the pull-to-refresh indicator, posted with a delay from onRefresh.
     */
    static class StopRefreshRunnable implements Runnable {
        private final RecommActivity activity;

        StopRefreshRunnable(RecommActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recommendList.onRefreshComplete();
        }
    }

    /** Reads a page reply: its cards, and the paging state it gives. */
    static List<RecommendCard> readPage(RecommActivity activity, BaseResponse response) {
        JSONObject data = response.getJson().optJSONObject("data");
        List<RecommendCard> list = new ArrayList<RecommendCard>();
        if (data == null) {
            return list;
        }
        activity.totalPages = data.optInt("totalPages", activity.totalPages);
        activity.pageKey = data.optString("pageKey", activity.pageKey);
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            list.addAll(Arrays.asList(new Gson().fromJson(array.toString(), RecommendCard[].class)));
        }
        return list;
    }

    /** A further page: appended to the list. */
    static class PageCallBack extends ToastErrorCallBack {
        private final RecommActivity activity;

        PageCallBack(RecommActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
            super(context, isCreateDialog, isCancellable);
            this.activity = activity;
        }

        @Override
        public void onSuccessReceive(BaseResponse resultData) {
            activity.cards.addAll(readPage(activity, resultData));
            activity.currentPage++;
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFinally() {
            super.onFinally();
            activity.isLoadingMore = false;
            activity.loading = false;
            activity.footerView.setVisibility(View.GONE);
        }
    }

    /** The first page again: replaces the list. */
    static class RefreshCallBack extends ToastErrorCallBack {
        private final RecommActivity activity;

        RefreshCallBack(RecommActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
            super(context, isCreateDialog, isCancellable);
            this.activity = activity;
        }

        @Override
        public void onSuccessReceive(BaseResponse resultData) {
            List<RecommendCard> list = readPage(activity, resultData);
            activity.cards.clear();
            activity.cards.addAll(list);
            activity.currentPage = 1;
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFinally() {
            super.onFinally();
            activity.recommendList.onRefreshComplete();
        }
    }

    /** Reply to an exchange request sent from a row. */
    static class AddContactCallBack extends HttpRequestCallBack {
        private final RecommActivity activity;
        private final RecommendCard card;

        AddContactCallBack(RecommActivity activity, Context context, boolean isCreateDialog, boolean isCancellable,
                RecommendCard card) {
            super(context, isCreateDialog, isCancellable);
            this.activity = activity;
            this.card = card;
        }

        @Override
        public void onSuccessReceive(BaseResponse resultData) {
            activity.onRequestSent(card);
        }

        @Override
        public void onFailureReceive(BaseResponse resultData) {
            ToastUtils.showToast(activity.getApplicationContext(), resultData.getMessage());
            activity.resetAdding(card);
        }

        @Override
        public void onServerError(Exception error) {
            ToastUtils.showNetworkError(activity.getApplicationContext());
            activity.resetAdding(card);
        }

        @Override
        public void onIoError(Exception error) {
            onServerError(error);
        }

        @Override
        public void onFinally() {
            super.onFinally();
            activity.addingCards.remove(card.getCardId());
        }
    }

    /** The banner's page and image addresses. */
    static class LicaiUrlCallBack extends HttpRequestCallBack {
        private final RecommActivity activity;

        LicaiUrlCallBack(RecommActivity activity, Context context, boolean isCreateDialog, boolean isCancellable) {
            super(context, isCreateDialog, isCancellable);
            this.activity = activity;
        }

        @Override
        public void onSuccessReceive(BaseResponse resultData) {
            JSONObject data = resultData.getJson().optJSONObject("data");
            if (data == null) {
                return;
            }
            activity.licaiUrl = data.optString("url");
            activity.licaiImageUrl = data.optString("imageUrl");
            if (!TextUtils.isEmpty(activity.licaiImageUrl)) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(activity.licaiImageUrl,
                        activity.licaiImage, ImageOptions.LICAI);
            }
        }
    }
}
