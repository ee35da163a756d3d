/*
 * A list adapter for saved cards that hands data access and most row binding to AdapterController,
 * while it keeps the list-level pieces itself. Each getView call stores the bound Card in
 * mCacheMap by position. The floating section title set up in the constructor reads that map to
 * get the group letter for a position, so a title exists only for rows that have already been
 * bound. mDividerIndex splits the list into an upper block without section titles and the rest
 * with them. The static helpers fill a row's name, position, company, avatar and status icon,
 * highlighting a search query, and a newly added card named in MainActivity is flashed once.
 */
package com.pellezo.card.holder;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;

import java.util.HashMap;
import java.util.Set;

public class CardHolderAdapter extends BaseAdapter {

    /**
     * This field is never assigned in this class, so it is still null when the constructor passes
     * it to the controller. A listener reaches the controller only through
     * setImageLoaderOperationListener.
     */
    private ImageLoaderOperationListener mImageLoaderOperationListener;

    private AdapterController mAdapterController ;
    private Context mContext;

    private ObjectAnimator objectAnimator;

    //判断是否为编辑状态
    private boolean isBulkMode = false;

    //选中的名片ID
    private Set<String> checkedCardIds;

    private String userid;

    /**
     * Maps each position to its card as rows are bound. A rebind overwrites the entry, and this
     * class never removes entries.
     */
    private HashMap<Integer,Card> mCacheMap = new HashMap<Integer,Card>();

    /**
     * Index of the first row of the titled section; -1 means there is no divider, so every row
     * gets a title.
     */
    private int mDividerIndex = -1;
    private JwSearchBar mEditText;

    /**
     * 构造方法
     * @param context
     */
    public CardHolderAdapter(Context context,String userid,ListView listView) {
        this.mContext = context;
        this.userid = userid;
        mAdapterController = new AdapterController(context,mImageLoaderOperationListener);
        mAdapterController.setAdapter(this);
        mAdapterController.setStatus(2);
        // The context must be an Activity whose layout contains R.id.content, because the floating
        // title is attached there; any other Context fails this cast.
        final ListViewFloatTitleController listViewFloatTitleController = new ListViewFloatTitleController(listView,(ViewGroup)((Activity)mContext).findViewById(R.id.content),R.layout.holder_item_header);
        listViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {

            // Looked up once from the first title view and then reused, so later calls assume the
            // same title layout.
            TextView textView;

            @Override
            public boolean isResetTitle(){
                return true;
            }
            @Override
            public void setTitle(int position, ViewGroup titleV) {
                Card  c  = mCacheMap.get(position);
                // Returns early for positions that getView has not bound yet, because the map has
                // no card for them.
                if(titleV==null||c==null)
                    return;
                if(textView==null)
                    textView = (TextView)titleV.findViewById(R.id.itemTitle);
                textView.setText(mAdapterController.getFirst(mCacheMap.get(position),mAdapterController.getSortType()));
                // Rows above the divider belong to the untitled block, so the floating title is
                // closed while one of them is at the top.
                if(position<mDividerIndex){
                    listViewFloatTitleController.closeTitleView();
                }


            }

            @Override
            public int getHead() {
                return 3;
            }

            @Override
            public boolean isShowTitle() {
                return true;
            }

            @Override
            public String getTitleString(int position) {
                return mAdapterController.getFirst(mCacheMap.get(position),mAdapterController.getSortType());
            }
        });
    }

    /**
     * Kept here for getView and also passed on to the controller.
     */
    public void setDividerIndex(int index){
        this.mDividerIndex = index;
        mAdapterController.setDividerIndex(mDividerIndex);
    }

    /**
     * Returns "" for a null card, "#" when the name index is empty, and otherwise the first
     * character in upper case; for example, "zhang" gives "Z".
     */
    public static String getFirstLetter(Card c,int sortType){


        if(c==null){
            return "";
        }

        return  StringUtil.isEmpty(c.getNameindex())?"#":c.getNameindex().substring(0,1).toUpperCase();

    }

    /**
     * 查询历史
     * @param cursor
     */
    public void setCursor(Cursor cursor){
        mAdapterController.setCursor(cursor);
    }

    /**
     * 关闭查询历史
     */
    public void closeCursor(){
        if(mAdapterController!=null){
            mAdapterController.closeHistoryCursor();
        }

    }

    /**
     * 设置搜索状态
     * @param
     */
    public void setSearch(){
        mAdapterController.setSearch(true);

    }

    /**
     * 设置editText
     * @param
     */
    public void setEditText(JwSearchBar editText){
        this.mEditText = editText;
    }


    public AdapterController getAdapterController(){

        return mAdapterController;
    }

    /**
     * 设置图片加载器
     * @param listener
     */
    void setImageLoaderOperationListener(ImageLoaderOperationListener listener){
        mAdapterController.setImageLoaderOperationListener(listener);
    }

    @Override
    public int getCount() {
        return mAdapterController.getSize();
    }

    @Override
    public Card getItem(int position) {
        return mAdapterController.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderS ;
        // A new row gets its holder from the controller and keeps it in the view's tag, so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.holder_item, null, false);
            holderS = mAdapterController.findObject(convertView);
            convertView.setTag(holderS);
        }
        else {
            holderS = (ViewHolder)convertView.getTag();
        }

        Card c = getItem(position);
        // Recorded before binding so the floating title can map this position back to its card.
        mCacheMap.put(position, c);

        //分割线
        if (mDividerIndex != -1) {
            if (position >= mDividerIndex) {
                mAdapterController.showTitle();
            }else mAdapterController.closeShowTitle();
        }else {
            mAdapterController.showTitle();
        }

        mAdapterController.setViewData(convertView,position,c);

        // Only rows above the divider adjust their separator line, and the last of them hides it.
        // For example, with a divider at 3, rows 0 and 1 show the line and row 2 hides it; with
        // -1, no position matches.
        if(position<mDividerIndex){
            if(position==mDividerIndex-1){
                holderS.line.setVisibility(View.GONE);
            }else{
                holderS.line.setVisibility(View.VISIBLE);
            }
        }

        // The new card can match on either its server id or its local id.
        if (!StringUtil.isEmpty(MainActivity.newCardId) && (TextUtils.equals(MainActivity.newCardId, c.getCardID()) || TextUtils.equals(MainActivity.newCardId, c.getLocalCardId()))) {
            setFlickerAnimation(holderS.layoutTop);
        }


        return holderS.holderLayout;
    }

    /**
     * 背景闪烁动画
     *
     * @param view
     */
    private void setFlickerAnimation(final View view) {
        // A flash starts only when none is running, so binding several matching rows does not
        // restart it.
        if (objectAnimator == null || !objectAnimator.isRunning()) {
            int mColorWhite = Color.parseColor("#ffffff");
            int mColorGray = Color.parseColor("#666666");
            int mColorWhite2 = Color.parseColor("#ffffff");
            objectAnimator =
                    ObjectAnimator.ofInt(view, "backgroundColor", mColorWhite, mColorGray,
                            mColorWhite2);
            objectAnimator.setDuration(1000);
            // ArgbEvaluator blends the colors channel by channel. Without it, the int values would
            // be interpolated as plain numbers and pass through unrelated colors.
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the row's normal background and clears the new-card fields in
                    // MainActivity, so later binds do not flash again.
                    view.setBackgroundResource(R.drawable.jw_click_color_white);
                    MainActivity.newCardId = "";
                    MainActivity.newCardDateLine = "";
                    MainActivity.newCardCompanyIndex = "";
                    MainActivity.newCardNameIndex = "";

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }


    public void setNewSortType(int sortType){
        mAdapterController.setNewSortType(sortType);
    }

    public int setSortType(){
        return mAdapterController.setSortType();
    }

    /**
     * 设置头像和对应的控件
     * @param holderS
     * @param convertView
     */
    public static void initHeadView(ViewHolder holderS,View convertView){
        holderS.userImage = (WebImageView) convertView.findViewById(R.id.user_image);
        holderS.userImageMengceng = (ImageView) convertView.findViewById(R.id.user_image_mengceng);
        holderS.userImageS = (YNImageView) convertView.findViewById(R.id.user_image_s);
        holderS.userImageTv = (TextView) convertView.findViewById(R.id.user_image_tv);
    }

    /**
     * 设置姓名，职位，公司，头像,设置没有搜索字符串的字符串
     */

    public static void setViewData(ViewHolder holderS, Card card, Bitmap mBitmap){
        // Binds with an empty query, so no text is highlighted.
        setViewData(holderS, card, mBitmap,"");
    }

    /**
     * 设置姓名，职位，公司，头像,设置有搜索字符串的字符串
     */

    public static void setViewData(ViewHolder holderS, Card card, Bitmap mBitmap,String query){
        setViewData(holderS, card, mBitmap,query,null);
    }

    /**
     * 设置姓名，职位，公司，头像
     * @param c                     卡包实体对象
     **/
    public static void setViewData(ViewHolder holderS, Card c, Bitmap mBitmap, String query,ImageLoaderOperationListener imageLoaderOperationListener) {

        // Position and company are forced visible because setTextName never hides a view; for an
        // empty value it only clears the text.
        holderS.userPosition.setVisibility(View.VISIBLE);
        holderS.userCompany.setVisibility(View.VISIBLE);
        String name = CardTool.getPersonCardName(c);
        String position = CardTool.extractData(c.getPosition());
        String company = CardTool.extractData(c.getCompany());
        setTextName( holderS.userName, name ,query);
        setTextName( holderS.userPosition, position ,query);
        setTextName( holderS.userCompany, company ,query);
        if(holderS.hsanews!=null){
            if ("1".equals(c.getIsHasNews())) {
                holderS.hsanews.setVisibility(View.VISIBLE);
            } else {
                holderS.hsanews.setVisibility(View.GONE);
            }
        }

        setHeadView(c,holderS,imageLoaderOperationListener);

        //来源类型为200或0且targetId不为0时显示
        if(holderS.hsanews!=null){
            // The local source type is used when it is non-empty. This check runs after the
            // IsHasNews check above and sets the same view, so it decides what is shown. For
            // example, source "200" with target "15" shows the marker, while target "0" hides it.
            String cardSourceType = StringUtil.isEmpty(c.getLocalSourceType())?c.getSourceType():c.getLocalSourceType();
            if (("200".equals(cardSourceType) ||"0".equals(cardSourceType)) && !("0".equals(c.getTargetId()))){
                holderS.hsanews.setVisibility(View.VISIBLE);
            } else {
                holderS.hsanews.setVisibility(View.GONE);
            }
        }

        // A new card gets the new icon. Otherwise, an updated card whose store value is "true"
        // gets the update icon, and every other card hides the status view.
        if (c!=null && !TextUtils.isEmpty(c.getIsnew()) && c.getIsnew().equals("1")) {
            holderS.status.setImageResource(R.drawable.jw_newicon);
            holderS.status.setVisibility(View.VISIBLE);
        } else if (c.isUpdate() && "true".equals(c.getStore())) {
            holderS.status.setImageResource(R.drawable.item_update);
            holderS.status.setVisibility(View.VISIBLE);
        } else {
            holderS.status.setVisibility(View.GONE);
        }
    }

    public static void setHeadView(Card c,ViewHolder holderS){
        setHeadView( c,holderS,null);
    }

    /**
     * Handles three cases. With no real photo but a card image, the card image is loaded. With a
     * real photo, it is loaded into userImage and a round 55 dp copy is also prepared in
     * userImageS, which stays hidden. Otherwise, the first character of the name is shown as text.
     */
    public static void setHeadView(Card c,ViewHolder holderS,ImageLoaderOperationListener imageLoaderOperationListener){
        if (isHeadEmpty(c.getPhotoRemotePath()) && !StringUtil.isEmpty(c.getCardImageUrl())) {// 没有头像的名片显示名片大图
            NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();
            networkPhotoTask.height = SystemUtil.dipTOpx(50);
            networkPhotoTask.width = SystemUtil.dipTOpx(90);
            networkPhotoTask.url = c.getCardImageUrl();
            networkPhotoTask.startDrawId = R.drawable.d_card;
            networkPhotoTask.imageLoaderOperationListener = imageLoaderOperationListener;
            holderS.userImage.setImageParams(networkPhotoTask);
            holderS.userImage.setVisibility(View.VISIBLE);
            if (holderS.userImageMengceng != null) {
                holderS.userImageMengceng.setVisibility(View.GONE);
            }
            holderS.userImageS.setVisibility(View.GONE);
            holderS.userImageTv.setVisibility(View.GONE);
        } else if (!StringUtil.isEmpty(c.getPhotoRemotePath()) && !c
                .getPhotoRemotePath().contains("industry_head/headpic/touxiang") && !c
                .getPhotoRemotePath().contains("industry_head%2Fheadpic")){
            // Reached only when the photo path is non-empty and is not a default avatar, which is
            // the negation of isHeadEmpty, whether or not a card image exists.
            NetworkPhotoTask networkPhotoTask = NetworkPhotoTask.build();

            networkPhotoTask.startDrawId = R.drawable.d_card;
            networkPhotoTask.url = c.getPhotoRemotePath();
            networkPhotoTask.height = SystemUtil.dipTOpx(50);
            networkPhotoTask.width = SystemUtil.dipTOpx(90);
            networkPhotoTask.isGaussianBlur = false;
            networkPhotoTask.imageLoaderOperationListener = imageLoaderOperationListener;

            holderS.userImage.setImageParams(networkPhotoTask);

            // A second task is built because the first one has already been handed to userImage.
            networkPhotoTask = NetworkPhotoTask.build();
            networkPhotoTask.width = SystemUtil.dipTOpx(55);
            networkPhotoTask.height = SystemUtil.dipTOpx(55);
            networkPhotoTask.isSetRounded = true;

            networkPhotoTask.url = c.getPhotoRemotePath();

            networkPhotoTask.startDrawId = R.drawable.d_touxiang;
            networkPhotoTask.imageLoaderOperationListener = imageLoaderOperationListener;
            holderS.userImageS.setImageParams(networkPhotoTask);
            holderS.userImage.setVisibility(View.VISIBLE);
            holderS.userImageS.setVisibility(View.GONE);
            holderS.userImageTv.setVisibility(View.GONE);
            if (holderS.userImageMengceng != null) {
                holderS.userImageMengceng.setVisibility(View.GONE);
            }
        }else{
            holderS.userImage.setVisibility(View.GONE);
            if (holderS.userImageMengceng != null) {
                holderS.userImageMengceng.setVisibility(View.GONE);
            }
            holderS.userImageS.setVisibility(View.GONE);
            holderS.userImageTv.setVisibility(View.VISIBLE);
            // An empty name leaves the text view's previous content in place.
            if(!CardTool.getPersonCardName(c).equals("")){
                holderS.userImageTv.setText(CardTool.getPersonCardName(c).substring(0, 1));
            }
        }
    }

    /**
     * Treats an empty path, and the default avatar paths in both plain and URL-encoded ("%2F" for
     * "/") form, as having no photo.
     */
    public static boolean isHeadEmpty(String url) {
        return StringUtil.isEmpty(url) || url.contains("industry_head/headpic/touxiang") || url
                .contains("industry_head%2Fheadpic");
    }

    /**
     * 设置文本的内容
     * @param tv
     * @param name
     * @param query
     */
    private static void setTextName(TextView tv, String name,String query) {
        // query must not be null, because it is lower-cased before the empty check; the overloads
        // pass "" when there is no query.
        if (!StringUtil.isEmpty(name)) {
            int findIndex = 0;
            String lowerName = name.toLowerCase();
            String lowerQuery = query.toLowerCase();
            // The match is case-insensitive, but the span is set on the original text. For
            // example, name "Zhang Wei" with query "wei" finds index 6 and colors characters 6 to
            // 9.
            if (!StringUtil.isEmpty(query) && ((findIndex = lowerName
                    .indexOf(lowerQuery)) >= 0)) {
                if (findIndex >= 0) {
                    int start = findIndex;
                    int end = query.length() + findIndex;
                    SpannableStringBuilder style = new SpannableStringBuilder(name);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3366CC);
                    style.setSpan(blueSpan, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(style);
                }
            } else {
                tv.setText(name);
            }
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setText("");
        }
    }

    public boolean isBulkMode() {
        return isBulkMode;
    }

    public void setBulkMode(boolean isBulkMode) {
        // Refreshes the list only when the mode actually changes.
        if (this.isBulkMode != isBulkMode) {
            this.isBulkMode = isBulkMode;
            notifyDataSetChanged();
        }

    }

    public Set<String> getCheckedCardIds() {
        return checkedCardIds;
    }

    public void setCheckedCardIds(Set<String> cardIds) {
        // The set is stored by reference, not copied.
        this.checkedCardIds = cardIds;
    }

    public boolean hasProcessCard() {
        return false;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
