/*
 * Lets the user pick pictures from the device's media store, either one picture or a batch, and
 * passes them on. onCreate binds the views, starts a worker-thread scan of the JPEG and PNG
 * entries in the media store, and wires the buttons. The scan fills the all-pictures list, the
 * folder list and the folder with the most pictures, then posts message 272 so the main thread can
 * build the grid and the folder chooser. Grid taps go through MyAdapter.pick into the static
 * selection, and isAddImage enforces the batch limit and updates the button label. onOkSelectPhoto
 * then returns the paths as a result, opens OCR for a single picture, or stores each picture as an
 * Image record in the background.
 */
package com.pellezo.card.multipic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.BaiduKey;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.baidu.BaiduStatServiceUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 本地图库
 *
 */
public class PicChooseActivity extends Activity implements
        ImageFolderChooser.OnImageDirSelected {
    /**
     * Values of the type extra, read by getType. open(Activity, int, ...) also passes the value as
     * the request code. Only PIC_CHOOSE_LOCAL sends the paths back to the caller, and all four
     * values turn on the 50-picture limit in isAddImage.
     */
    public static final int PIC_CHOOSE_LOCAL = 0;
    public static final int PIC_CHOOSE_QR = 1;
    public static final int PIC_CHOOSE_BACK = 2;
    public static final int PIC_CHOOSE_CLOUD = 4;

    /**
     * Picture count of the largest folder the scan has found so far. It starts at 0, so a folder
     * needs at least one matching file to become mImgDir.
     */
    private int mPicsSize;
    private GridView mGirdView;
    private ProgressDialog mProgressDialog;
    /**
     * 头部文件夹的名称
     */
    private TextView mChooseDir;
    /**
     * 图片数量
     */
    private TextView mImageCount;
    /**底部选择区域*/
    private RelativeLayout mBottomLy;
    /**
     * 文件名称列表
     */
    private List<GalleryImage> mImgs;

    private ListView mListView;
    private View mListBg;
    private ImageFolderChooser mFolderChooser;
    private Button mConfirmView;
    private String mTopRightString;

    /**
     * The folder whose files the grid shows. The scan sets it to the largest folder and selected()
     * replaces it. If it is still null after the scan, no folder held a picture, and data2View
     * reports that.
     */
    private File mImgDir;
    private MyAdapter mAdapter;
    // 临时的辅助类，用于防止同一个文件夹的多次扫描
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * 扫描拿到所有的图片文件夹
     */
    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

    /**
     * Sum of matching files over the distinct folders, each folder counted once; for example,
     * folders holding 3 and 5 pictures give 8. It counts files on disk, so it can differ from the
     * number of media-store rows in mAllPathList.
     */
    private int totalCount = 0;

    /**
     * Every media-store path, newest first. The worker thread fills it, and the main thread reads
     * it only after message 272 arrives.
     */
    private List<String> mAllPathList = new ArrayList<String>();
    /**
     * data2View sets this to false after its first run, so any later call takes the single-folder
     * branch.
     */
    private boolean mIsFirst = true;//是否是第一次显示所有图片

    /**
     * The handler is created together with the activity on the main thread, so handleMessage runs
     * there; the scan thread uses it to hand results back. Message 1 means the query returned no
     * cursor. Message 272 means the scan finished: the grid is built first, then the folder
     * chooser, then the dialog is closed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showMessage(getApplicationContext(), getString(R.string.no_suitable_pics));
                    mProgressDialog.dismiss();
                    finish();
                    break;
                case 272://加载完成
                    data2View();
                    initImageFolderChooser();
                    mProgressDialog.dismiss();
                    break;

            }
        }
    };


    /**
     * Builds the grid after the scan. When mImgDir is null it only shows a toast and returns,
     * leaving mIsFirst true and no adapter on the grid.
     */
    private void data2View()
    {
        if (mImgDir == null) {
            ToastUtil.showMessage(getApplicationContext(),getString(R.string.noanypics));
            return;
        }
        //*****************第一次显示所有的图片**************************
        if (mIsFirst) {
            if (mImgs != null) {
                mImgs.clear();
            } else {
                mImgs = new ArrayList<GalleryImage>();
            }
            doCompare();
            //显示全部
            MyAllPicAdapter adapter = new MyAllPicAdapter(getApplicationContext(), mAllPathList,
                    R.layout.grid_item, this);
            // In single-photo mode a tap hands the picture straight to onOkSelectPhoto through
            // this listener.
            adapter.setSelectOnePhoto(getSelectOnePhoto());
            adapter.setOnSelectPhotoListener(new MyAllPicAdapter.OnSelectPhotoListener() {
                @Override
                public void onSelectPhoto() {
                    onOkSelectPhoto();
                }
            });
            mGirdView.setAdapter(adapter);
            // The count label shows the number of media-store rows, followed by the zhang string.
            mImageCount.setText(mAllPathList.size() + getString(R.string.zhang));
        } else {//显示选中文件夹的图片
            // The folder branch drops the all-pictures list and leaves mAllPathList null.
            mAllPathList.clear();//清空掉全部图片的数据
            mAllPathList = null;
            String[] fileNames = mImgDir.list();
            if (mImgs != null) {
                mImgs.clear();
            } else {
                mImgs = new ArrayList<GalleryImage>();
            }
            // Takes every entry in the folder without an extension filter, unlike selected(),
            // which keeps only .jpg, .jpeg and .png.
            for (String fileName : fileNames) {
                File filePath = new File(mImgDir.getAbsolutePath() + "/" + fileName);
                long lastModifiedTime = filePath.lastModified();
                GalleryImage galleryImage = new GalleryImage();
                galleryImage.setFileName(fileName);
                galleryImage.setLastModifiedTime(lastModifiedTime);
                mImgs.add(galleryImage);
            }
            doCompare();
            mAdapter = new MyAdapter(getApplicationContext(), mImgs,
                    R.layout.grid_item, mImgDir.getAbsolutePath(), this);
            mAdapter.setSelectOnePhoto(getSelectOnePhoto());
            mAdapter.setOnSelectPhotoListener(new MyAdapter.OnSelectPhotoListener() {
                @Override
                public void onSelectPhoto() {
                    onOkSelectPhoto();
                }
            });
            mGirdView.setAdapter(mAdapter);
            // The label shows totalCount, the sum over all scanned folders.
            mImageCount.setText(totalCount + getString(R.string.zhang));
        }
        //****************第一次显示所有的图片***********************
        mIsFirst = false;
    }

    /**
     * 重新按照时间日期进行排序
     */
    private void doCompare() {
        // Orders newest first. For example, if one was modified at 100 and other at 200, compare
        // returns 1, so other sorts ahead of one. Each comparison reads the file's time from disk
        // through getLastModified, so mImgDir must already point at the folder holding these
        // names.
        Collections.sort(mImgs, new Comparator<GalleryImage>() {
            @Override
            public int compare(GalleryImage one, GalleryImage other) {
                int ret = 0;
                if (getLastModified(other) > getLastModified(one)) {
                    ret = 1;
                } else if (getLastModified(other) < getLastModified(one)) {
                    ret = -1;
                } else if (getLastModified(other) == getLastModified(one)) {
                    ret = 0;
                }
                return ret;
            }

        });
    }

    /**
     * Must run after the scan because the chooser is built from the finished mImageFloders list.
     * Both callbacks show or hide the list and its backdrop together, and the click handlers check
     * the list's visibility to know the chooser's state.
     */
    private void initImageFolderChooser() {
        mFolderChooser = new ImageFolderChooser(getApplicationContext(), mListView, mImageFloders);
        mFolderChooser.setOnImageDirSelected(this);
        mFolderChooser.setOperateFolderChooser(new ImageFolderChooser.OperateFolderChooser() {
            @Override
            public void onWithdrawChooser() {
                mListView.setVisibility(View.GONE);
                mListBg.setVisibility(View.GONE);
            }

            @Override
            public void onStretchChooser() {
                mListView.setVisibility(View.VISIBLE);
                mListBg.setVisibility(View.VISIBLE);
            }
        });
    }

    // 获取某个文件的最后修改时间
    private long getLastModified(GalleryImage galleryImage) {
        // Builds the path from mImgDir and the name. File.lastModified returns 0 for a missing
        // file, so such an entry sorts last.
        File filePath = new File(mImgDir.getAbsolutePath() + "/" + galleryImage.getFileName());
        long lastModifiedTime = filePath.lastModified();
        return lastModifiedTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // The views are bound before the scan starts because the scan's completion message fills
        // them. initEvent runs after getImages has only started the thread, so the buttons work
        // while loading, but the folder toggle does nothing until mFolderChooser exists.
        initView();
        getImages();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics helper can time the page.
        BaiduStatServiceUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduStatServiceUtil.onPause(this);
    }


    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
     */
    private void getImages() {
        // Without mounted external storage the method shows a toast and returns before creating
        // the dialog or the thread, so the grid stays empty.
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtil.showMessage(getApplicationContext(), getString(R.string.nosdcard));
            return;
        }

        // The handler closes this dialog on both messages, and onDestroy closes it if the activity
        // ends first.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loaddataing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;

                // The query keeps only image/jpeg and image/png rows, sorted by DATE_MODIFIED
                // descending. This order makes mAllPathList newest first and makes each folder's
                // first image path its newest picture.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PicChooseActivity.this
                        .getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");

                // A null cursor sends message 1, which shows a toast and finishes the activity.
                if (mCursor == null) {
                    mHandler.sendEmptyMessage(1);
                } else {

                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows without a DATA path are skipped before anything is recorded.
                        if (path == null)
                            continue;
                        //把全部的目录添加到全部的集合
                        mAllPathList.add(path);

                        // 拿到第一张图片的路径
                        if (firstImage == null)
                            firstImage = path;
                        // 获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        ImageFolder imageFloder = null;
                        // 利用一个HashSet防止多次扫描同一个文件夹
                        if (mDirPaths.contains(dirPath)) {
                            // Any later picture from an already-seen folder is skipped here, so
                            // each folder is counted and listed once.
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            // 初始化imageFloder
                            imageFloder = new ImageFolder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                        }
                        int picSize = 0;
                        if (parentFile == null)
                            continue;
                        // The match is case-insensitive: "A.JPG" counts and "b.gif" does not. Null
                        // or empty names are rejected.
                        FilenameFilter filter = new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (StringUtil.isEmpty(filename))
                                    return false;
                                filename = filename.toLowerCase();
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".jpeg")
                                        || filename.endsWith(".png")) {
                                    return true;
                                }

                                return false;
                            }
                        };
                        if (filter != null) {
                            // File.list returns null on an I/O error or for a non-directory, which
                            // leaves picSize at 0.
                            String[] list = parentFile.list(filter);
                            if (list != null && list.length > 0) {
                                picSize = list.length;
                            }
                        }
                        totalCount += picSize;

                        // A folder with no matching file on disk gets count 0 and is left out of
                        // the chooser.
                        imageFloder.setCount(picSize);
                        // 如果该文件夹内无图片则不添加
                        if (picSize != 0) {
                            mImageFloders.add(imageFloder);
                        }

                        // The strict comparison keeps the first folder on a tie. For example, if
                        // folder A with 10 pictures is seen before folder B with 10, A stays
                        // mImgDir. With the newest-first order, A is the folder holding the more
                        // recent picture.
                        if (picSize > mPicsSize) {
                            mPicsSize = picSize;
                            mImgDir = parentFile;
                        }
                    }
                    // The cursor is closed before the completion message, and 272 is sent last so
                    // the main thread reads fields that are already complete.
                    mCursor.close();

                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    mDirPaths = null;
                    mHandler.sendEmptyMessage(272);
                    return;
                }
            }
        }).start();

    }

    /**
     * 初始化View
     */
    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        mListView = (ListView) findViewById(R.id.id_list_dir);
        mListBg=findViewById(R.id.list_bg);

    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，展开或收起文件夹列表
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the scan has built the chooser, taps on the bottom bar are ignored. After
                // that, each tap collapses an open list or expands a closed one.
                if (mFolderChooser != null) {
                    if (mListView == null || mListView.getVisibility() == View.VISIBLE) {
                        mFolderChooser.withdrawChooser();
                    }
                    else {
                        mFolderChooser.stretchChooser();
                    }
                }

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the list open, back only closes it. Otherwise, a class name in the "class"
                // extra is loaded by reflection and started before finishing. If the class is not
                // found, the stack trace is printed and finish is skipped, so the screen stays.
                if (mListView.getVisibility()==View.VISIBLE){
                    mFolderChooser.withdrawChooser();
                }else {
                    try {
                        String clString=getIntent().getStringExtra("class");
                        if (!StringUtil.isEmpty(clString)){
                            Class<?> cl = Class.forName(clString);
                            Intent it=new Intent(PicChooseActivity.this,cl);
                            startActivity(it);
                        }
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });



        // Tapping the backdrop behind the list closes the list.
        mListBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderChooser.withdrawChooser();
            }
        });
        mConfirmView = (Button) findViewById(R.id.btn_confirm);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            // Double-tap guard. The flag goes false before the call and then takes the call's
            // result. onOkSelectPhoto returns true on the paths that leave the user here (empty
            // selection, more than 50, undecodable first picture), so the button works again. It
            // returns false after handing the pictures on, so later taps do nothing.
            boolean is=true;
            @Override
            public void onClick(View v) {
                // Confirming is ignored while the folder list is open.
                if (mListView.getVisibility() != View.VISIBLE) {
                    MobclickAgent.onEvent(PicChooseActivity.this, UmengKey.CHOOSEPHOTOS_FINISH);
                    BaiduStatServiceUtil.onEvent(PicChooseActivity.this, BaiduKey.CHOOSEPHOTOS_FINISH);
                    if(is){
                        is=false;
                        is=onOkSelectPhoto();
                    }

                }
            }
        });

        // open(Activity, int, ...) sets "from" to mainActivity and so relabels the button.
        String from = getIntent().getStringExtra("from");
        if ("mainActivity".equals(from)) {
            mConfirmView.setText(R.string.tourist_shoot_guide_identify);
        }

        // The label is captured after any relabel because isAddImage appends the selection count
        // to it.
        mTopRightString = mConfirmView.getText().toString();
        // In single-photo mode the button is hidden because a tap already hands the picture on.
        if (getSelectOnePhoto()){
            mConfirmView.setVisibility(View.GONE);
        }
    }


    /**
     * Called by MyAdapter.pick before an add (is true) and after a removal (is false). The limit
     * only applies when type is one of the four constants, so type -1 from open(Context, boolean)
     * has no cap. For example, with 49 selected and is true, the check passes and the label ends
     * in "(50)". With 50 selected, the add is refused with a toast and the label stays unchanged.
     */
    public boolean isAddImage(boolean is) {
        int type = getType();
        boolean canAddImage = true;
        if (type == PIC_CHOOSE_BACK || type == PIC_CHOOSE_QR
                || type == PIC_CHOOSE_LOCAL || type == PIC_CHOOSE_CLOUD) {
            if (MyAdapter.mSelectedImage.size() >= 50) {
                canAddImage = false;
                com.yn.framework.remind.ToastUtil.showNormalMessage("批量导入的照片数量不能超过50张");
            }
        }

        if (canAddImage) {
            mConfirmView.setText(mTopRightString + "("
                    + (MyAdapter.mSelectedImage.size() + (is ? 1 : 0)) + ")");
        }
        return canAddImage;
    }

    /**
     * 选择完毕
     */
    private boolean onOkSelectPhoto(){
        // Returns true when the user should stay and try again, and false once the pictures have
        // been handed on.
        boolean is=false;
        if (!StringUtil.isEmpty(MyAdapter.mSelectedImage)){
            MobclickAgent.onEvent(PicChooseActivity.this, "ImportAlbumSuccess");
            BaiduStatServiceUtil.onEvent(this, BaiduKey.ImportAlbumSuccess);
            int type = getType();
            // Album mode: only the first picture is decoded as a check. A null bitmap makes
            // getWidth throw, which is caught as an unreadable image. The selection is copied into
            // an ArrayList for the intent extra and returned with result code 25 on the intent
            // that started this activity.
            if (type == PIC_CHOOSE_LOCAL) {//相册
                Intent it = getIntent();
                if (MyAdapter.mSelectedImage.size() > 50) {
                    com.yn.framework.remind.ToastUtil.showNormalMessage("批量导入的照片数量不能超过50张");
                    is = true;
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(MyAdapter.mSelectedImage.get(0));
                    try {
                        bm.getWidth();
                    } catch (Exception e) {
                        ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                        is = true;
                        return is;
                    }
                    ArrayList<String> newPaths = new ArrayList<String>(MyAdapter.mSelectedImage);
                    it.putStringArrayListExtra("photo", newPaths);
                    setResult(25,it);
                    finish();
                }
            } else if (mGirdView.getAdapter() != null && MyAdapter.mSelectedImage != null && !MyAdapter.mSelectedImage.isEmpty()) {
                if (!(MyAdapter.mSelectedImage.size()==1&&PreferenceWrapper.get(UserSharePreferences.getId(), "camerasetting", "2").equals("2"))) {
                        new YNAsyncTask<Void, Void, Void>() {
                            // Set on the background thread and read in onPostExecute after
                            // doInBackground has returned.
                            private boolean mFailed = false;

                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Reuses the mProgressDialog field, so onDestroy closes this
                                // dialog if the activity ends mid-import.
                                mProgressDialog = ProgressDialog.show(PicChooseActivity.this, null, PicChooseActivity.this.getString(R.string.loaddataing));
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    createInsert(MyAdapter.mSelectedImage);
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                    mFailed = true;
                                    return null;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // The update event is posted before the failure check, so the main
                                // screen refreshes whether or not every insert succeeded.
                                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                if (mFailed) {
                                    com.yn.framework.remind.ToastUtil.showFailMessage("照片导入失败");
                                    PicChooseActivity.this.finish();
                                    return;
                                }
                                //处理游客模式引导
                                if (PreferenceWrapper.get("takefinish", "0").equals("0")) {
                                    if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
                                        PreferenceWrapper.put("touristimagenum", "1");
                                        PreferenceWrapper.commit();
                                    }
                                    PreferenceWrapper.put("takefinish", "1");
                                    PreferenceWrapper.commit();
                                }

                                // Both the button and any dismissal open NavigatTabActivity and
                                // finish this screen.
                                RemindAlertDialog remindAlertDialog = new RemindAlertDialog(
                                        PicChooseActivity.this, new String[]{"确定"},
                                        "提示", "您可以在「名片夹」 首页查看识别进度",
                                        new RemindAlertDialog.OnClickListener() {

                                            @Override
                                            public void onRemindItemClick(int index, int flag) {
                                                NavigatTabActivity.open(PicChooseActivity.this);
                                                PicChooseActivity.this.finish();
                                            }
                                        });
                                remindAlertDialog.setOnDissmissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        NavigatTabActivity.open(PicChooseActivity.this);
                                        PicChooseActivity.this.finish();
                                    }

                                });
                                remindAlertDialog.show();
                            }
                        }.executeOnExecutor();
                    } else {
                        //**********************************///
                        File f = null;
                        try {
                            File file = new File(MyAdapter.mSelectedImage.get(0));
                            // The single picture is prepared with 1024 by 1024 bounds. A null
                            // result, an exception or running out of memory all show the same
                            // toast. The "from" extra tells CardLocalOcrActivity whether this
                            // screen was in single-photo mode, and finish runs in every case.
                            f = Common.prepareDICM_Image(this, file, 1024, 1024);
                            if (f != null) {
                                Intent it = new Intent(this, CardLocalOcrActivity.class);
                                it.putExtra("cardType", "0");
                                it.putExtra("localpath", f.getAbsolutePath());
                                if (!getSelectOnePhoto()) {
                                    it.putExtra("from", "nofromcamera");
                                } else {
                                    it.putExtra("from", "from_card_detail");
                                }
                                startActivity(it);
                            } else {
                                ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                            }
                        } catch (Exception e) {
                            ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            ToastUtil.showMessage(this, getString(R.string.orc_not_imagtype));
                        }
                        finish();
                    }
                }
        } else {
            com.yn.framework.remind.ToastUtil.showFailMessage("请选择照片");
            is = true;
        }
        return is;
    }

    /**
     * Called by the folder chooser when the user picks a folder. It lists that folder's pictures,
     * sorts them newest first, and swaps in a new MyAdapter. For an empty or unreadable folder it
     * clears mImgs and returns before the swap, so the grid keeps its previous adapter and labels.
     */
    @Override
    public void selected(ImageFolder floder) {

        // mImgDir must be set first because doCompare reads file times through paths built from
        // it.
        mImgDir = new File(floder.getDir());
        String[] fileNames = mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (StringUtil.isEmpty(filename))
                    return false;
                filename = filename.toLowerCase();
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        });

        if (mImgs != null) {
            mImgs.clear();
        } else {
            mImgs = new ArrayList<GalleryImage>();
        }
        if (fileNames == null || fileNames.length == 0) {
            return;
        }
        for (String fileName : fileNames) {
            File filePath = new File(mImgDir.getAbsolutePath() + "/" + fileName);
            long lastModifiedTime = filePath.lastModified();
            GalleryImage galleryImage = new GalleryImage();
            galleryImage.setFileName(fileName);
            galleryImage.setLastModifiedTime(lastModifiedTime);
            mImgs.add(galleryImage);
        }
        doCompare();

        mAdapter = new MyAdapter(getApplicationContext(), mImgs,
                R.layout.grid_item, mImgDir.getAbsolutePath(), this);
        mAdapter.setSelectOnePhoto(getSelectOnePhoto());
        mAdapter.setOnSelectPhotoListener(new MyAdapter.OnSelectPhotoListener() {
            @Override
            public void onSelectPhoto() {
                onOkSelectPhoto();
            }
        });

        mGirdView.setAdapter(mAdapter);
        // The label uses the count stored by the scan, not the length of fileNames.
        mImageCount.setText(floder.getCount() + getString(R.string.zhang));
        mChooseDir.setText(floder.getName());

    }


    /**
     * Runs in doInBackground. Empty paths and pictures that cannot be prepared are skipped. Each
     * kept picture becomes one Image record with a new UUID, the stored userID (default "0"), the
     * same file for the full and small path, and isupload "4" when offline or "0" when online.
     * MessageService starts once after the loop. An exception from Common.prepareDICM_Image
     * reaches doInBackground and sets mFailed, but records already inserted stay.
     */
    private void createInsert(List<String> resultList) {
        if (mGirdView.getAdapter() != null && resultList != null && resultList.size() > 0) {
            for (String path : resultList) {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    File f = Common.prepareDICM_Image(this, file, 1024, 1024);
                    if (f != null) {
                        DebugLog.logd("test pic path", "multi-------" + f.getAbsolutePath());
                        Image mImage = new Image();
                        mImage.setImageID(Tool.getUUID());
                        mImage.setUserID(PreferenceWrapper.get("userID", "0"));
                        mImage.setImagePath(f.getAbsolutePath());
                        mImage.setImageSmallPath(f.getAbsolutePath());
                        mImage.setGroupId(GroupManageActivity.SELECT_GROUP_ID);
                        mImage.setDateline(Tool.nowTime());
                        mImage.setInvite("1");
                        if (!Tool.hasInternet(this)) {
                            mImage.setIsupload("4");
                        } else {
                            mImage.setIsupload("0");
                        }
                        mImage.setSave(Setting.isSaveContacts() ? "1" : "0");
                        Images.insertImages(this, mImage);

                    }
                }
            }
            startService(new Intent(this, MessageService.class));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the back button in the layout, the back key only finishes and never starts the
        // activity named in the "class" extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the folder list is open only closes it. Other keys go to the default
            // handling.
            if (mListView.getVisibility() == View.VISIBLE) {
                mFolderChooser.withdrawChooser();
                return false;
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The selection is static and would otherwise carry over to the next opening of this
        // screen. Closing the dialog here keeps it from outliving the activity's window.
        if (MyAdapter.mSelectedImage != null)
            MyAdapter.mSelectedImage.clear();
        if (mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**是否只允许选择一张图片*/
    private boolean getSelectOnePhoto(){
        // Reads the "select" extra and defaults to false when it is absent.
        return getIntent().getBooleanExtra("select",false);
    }

    /**
     * 得到类型
     */
    public int getType() {
        // Returns -1 when no type extra was given, as with open(Context, boolean).
        return getIntent().getIntExtra("type", -1);
    }

    /**
     * Passes no type or from extra, so the button keeps its default label and no 50-picture limit
     * applies.
     */
    public static void open(Context mActivity,boolean isSelectOnePhoto){
        MobclickAgent.onEvent(mActivity, UmengKey.PHOTO_ALBUM_ENTRY);
        BaiduStatServiceUtil.onEvent(mActivity, BaiduKey.PHOTO_ALBUM_ENTRY);
        Intent i=new Intent(mActivity,PicChooseActivity.class);
        i.putExtra("select",isSelectOnePhoto);
        mActivity.startActivity(i);
    }

    /**
     * Passes status -1 and an empty class, so the layout's back button starts no other activity.
     */
    public static void open(Activity mActivity, int type) {
        open(mActivity, type, -1, "");
    }

    /**
     * Single-photo mode is on for every type except PIC_CHOOSE_CLOUD, and the type doubles as the
     * request code for onActivityResult in the caller.
     */
    public static void open(Activity mActivity, int type, final int status, final String cls2) {
        Intent i = new Intent(mActivity, PicChooseActivity.class);
        i.putExtra("from", "mainActivity");
        i.putExtra("type", type);
        i.putExtra("status", status);
        i.putExtra("class", cls2);
        i.putExtra("select",type!=PIC_CHOOSE_CLOUD);
        mActivity.startActivityForResult(i, type);
    }

    /** A picture of the shown folder: its file name and time. */
    static class GalleryImage {
        private String fileName;
        private long lastModifiedTime;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setLastModifiedTime(long lastModifiedTime) {
            this.lastModifiedTime = lastModifiedTime;
        }
    }

    /**
     * The grid of one folder's pictures. A tap picks a picture (single-photo mode: picks it and
     * hands it on at once) or toggles it in the selection shared by the grids, which the screen
     * limits (isAddImage).
     */
    static class MyAdapter extends android.widget.BaseAdapter {
        /** The chosen pictures' paths, in the order they were picked. */
        static List<String> mSelectedImage = new ArrayList<String>();

        /**
         * Called after a tap in single-photo mode, once the selection holds just the tapped path.
         */
        interface OnSelectPhotoListener {
            void onSelectPhoto();
        }

        private final Context mContext;
        private final int mLayoutId;
        private final PicChooseActivity mActivity;
        private List<GalleryImage> mImages;
        private String mDir;
        private boolean mSelectOnePhoto;
        private OnSelectPhotoListener mListener;

        /**
         * The folder constructor sets the images and the directory. The three-argument constructor
         * is used by MyAllPicAdapter, which overrides getPath and getCount, so mImages and mDir
         * stay unset there.
         */
        MyAdapter(Context context, List<GalleryImage> images, int layoutId, String dir, PicChooseActivity activity) {
            this(context, layoutId, activity);
            mImages = images;
            mDir = dir;
        }

        MyAdapter(Context context, int layoutId, PicChooseActivity activity) {
            mContext = context;
            mLayoutId = layoutId;
            mActivity = activity;
        }

        void setSelectOnePhoto(boolean selectOnePhoto) {
            mSelectOnePhoto = selectOnePhoto;
        }

        void setOnSelectPhotoListener(OnSelectPhotoListener listener) {
            mListener = listener;
        }

        /**
         * Joins the directory and the file name; for example, "/x/y" and "a.jpg" give
         * "/x/y/a.jpg". This path is also the key stored in mSelectedImage.
         */
        String getPath(int position) {
            return mDir + "/" + mImages.get(position).getFileName();
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Reuses the recycled view when there is one. A new click listener is set on each bind
            // so it captures this position's path.
            View view = convertView != null ? convertView
                    : android.view.LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            final String path = getPath(position);
            ((android.widget.ImageView) view.findViewById(R.id.id_item_image)).setImageBitmap(ImageFolderChooser.thumbnail(path, 120));
            // The check mark follows the shared selection, so a picture chosen in one grid shows
            // as chosen in another.
            view.findViewById(R.id.id_item_select).setVisibility(
                    mSelectedImage.contains(path) ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(path);
                }
            });
            return view;
        }

        /**
         * In single-photo mode the selection is replaced by the tapped path and handed on.
         * Otherwise a tap toggles the path: a removal happens first and then updates the label,
         * while an add asks isAddImage first. For example, with 3 selected, tapping a new picture
         * labels "(4)" and adds it, and tapping a chosen one removes it and labels "(2)".
         */
        private void pick(String path) {
            if (mSelectOnePhoto) {
                mSelectedImage.clear();
                mSelectedImage.add(path);
                if (mListener != null) {
                    mListener.onSelectPhoto();
                }
                return;
            }
            if (mSelectedImage.contains(path)) {
                mSelectedImage.remove(path);
                mActivity.isAddImage(false);
            } else if (mActivity.isAddImage(true)) {
                mSelectedImage.add(path);
            }
            // Redraws the grid so the check marks match the selection.
            notifyDataSetChanged();
        }
    }

    /** The grid of all pictures of the phone, newest first; picks like MyAdapter. */
    static class MyAllPicAdapter extends MyAdapter {
        private final List<String> mPaths;

        MyAllPicAdapter(Context context, List<String> paths, int layoutId, PicChooseActivity activity) {
            super(context, layoutId, activity);
            mPaths = paths;
        }

        /**
         * Paths from the media store are already full paths, so no directory is joined.
         */
        @Override
        String getPath(int position) {
            return mPaths.get(position);
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }
    }
}
