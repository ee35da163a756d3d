package com.pellezo.card.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.entity.CardInfo;
import com.pellezo.card.entity.Contact;
import com.pellezo.card.entity.RecognizeState;
import com.pellezo.card.util.ActivityLifecycleUtil;
import com.yn.framework.system.ContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the signed-in user's state in memory (own card, account type,
 * recognition states, flags) and sets up the image loader and the map engine.
 */
public class JwApplication extends Application {

    private static JwApplication sInstance;

    /** The map engine the geocoding search is bound to. */
    public static BMapManager mapManager;

    /** Recognition state of cards by card id, recorded by the card detail screen. */
    public final Map<String, RecognizeState> recognizeStates = new HashMap<String, RecognizeState>();
    /** The signed-in user, set once the main screen has loaded the own card. */
    public UserInfo userInfo;

    private final Map<String, String> mCardIdMap = new HashMap<String, String>();
    private CardInfo mMyCard;
    private Contact mCurrentContact;
    private SocketController mSocket;
    private ImageLoaderConfiguration mConfig;
    private int mAccountType;
    private boolean mLoading;
    private boolean mNeedRefresh;
    private boolean mPhotoUploadPending;
    private boolean mDealLocalContact = true;
    private int mJwMsgCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** A change in the phone's contacts makes the last unsaved-card check stale. */
    private final Runnable mContactsUpdate = new Runnable() {
        @Override
        public void run() {
            PreferenceWrapper.put(PreferenceWrapper.getUserId(), "check_unsave_card_contact", false);
            PreferenceWrapper.commit();
        }
    };
    private final ContentObserver mContactsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            if (mDealLocalContact) {
                mHandler.removeCallbacks(mContactsUpdate);
                mHandler.postDelayed(mContactsUpdate, CONTACTS_UPDATE_DELAY);
            }
        }
    };
    private static final long CONTACTS_UPDATE_DELAY = 3000;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ContextManager.init(this);
        ActivityLifecycleUtil.init(this);
        mConfig = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build();
        ImageLoader.getInstance().init(mConfig);
        mapManager = new BMapManager(this);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                mContactsObserver);
    }

    public static JwApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static SystemInfo getSystemInfo() {
        return new SystemInfo(sInstance);
    }

    /** The own card, an empty one until the main screen has loaded it. */
    public static CardInfo getMyCard() {
        if (sInstance.mMyCard == null) {
            sInstance.mMyCard = new CardInfo();
        }
        return sInstance.mMyCard;
    }

    public static void setMyCard(CardInfo card) {
        sInstance.mMyCard = card;
    }

    public static void setCurrentContact(Contact contact) {
        sInstance.mCurrentContact = contact;
    }

    /** Marks the data shown from memory as stale, after cards were added behind the screens. */
    public static void refreshData() {
        sInstance.setNeedRefresh(true);
    }

    /** The signed-in user's IM channel, registered with the server on first use. */
    public SocketController getSocket() {
        if (mSocket == null) {
            mSocket = new SocketController();
            mSocket.startSocket();
        }
        return mSocket;
    }

    /** Ends the IM channel, at logout. */
    public void closeSocket() {
        if (mSocket != null) {
            mSocket.logout();
            mSocket = null;
        }
    }

    public ImageLoaderConfiguration getConfig() {
        return mConfig;
    }

    /** Replacement card ids by the card id a screen was opened with. */
    public Map<String, String> getCardIdMap() {
        return mCardIdMap;
    }

    /** One of the {@link com.pellezo.card.config.AccountType} values, 0 before it is set. */
    public int getAccountType() {
        return mAccountType;
    }

    public void setAccountType(int accountType) {
        mAccountType = accountType;
    }

    /** Signed in: login state "1" with a token (what the start screen checks). */
    public boolean isLoggedIn() {
        return "1".equals(PreferenceWrapper.get("login", "0"))
                && !TextUtils.isEmpty(PreferenceWrapper.get("token", null));
    }

    public void setUserId(String userId) {
        user().userId = userId;
    }

    public void setUserName(String userName) {
        user().userName = userName;
    }

    private UserInfo user() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    public void setPhotoUploadPending(boolean pending) {
        mPhotoUploadPending = pending;
    }

    public void setJwMsgCount(int count) {
        mJwMsgCount = count;
    }

    /** Resumes the handling of changes in the phone's contacts after the app's own writes. */
    public void startDealLocalContact() {
        mDealLocalContact = true;
    }

    /** Pauses the handling of changes in the phone's contacts while the app writes them. */
    public void endDealLocalContact() {
        mDealLocalContact = false;
    }

    /** Drops a pending contacts update, at logout. */
    public void removeContactsUpdateTimer() {
        mHandler.removeCallbacks(mContactsUpdate);
    }

    /** The signed-in user's id and name. */
    public static class UserInfo {
        public String userId;
        public String userName;
    }

    /** Facts about the installed app. */
    public static class SystemInfo {
        private final String mVersion;

        SystemInfo(Context context) {
            String version = "";
            try {
                version = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mVersion = version == null ? "" : version;
        }

        /** The version name, e.g. "1.0". */
        public String getVersion() {
            return mVersion;
        }
    }
}
