/*
 * Runs a four-page intro carousel that stands before login. A ViewPager filled by
 * LeadPagerAdapter2 with LeadPageFragment pages drives two visuals: a row of indicator dots, and
 * four stacked background images whose alpha onPageScrolled cross-fades and setCurrentPage snaps
 * back once scrolling stops. Selecting the last page sends message 100 to LeadPageHandler, which
 * shows the try image and text, and any other page sends 101, which hides them. From the last
 * page, a tap on those entries or a leftward fling caught by LeadGestureListener posts
 * LeadDelayRunnable, which opens LoginActivity 300 ms later. The register and login buttons lead
 * out from any page.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CommonUtils;

public class LeadPagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        OnClickListener, OnTouchListener, ClaimPageListener {

    ViewPager pager;
    LeadPagerAdapter2 pagerAdapter;
    long pressTime;
    GestureDetector gestureDetector;
    /**
     * Receives the 100/101 messages from onPageSelected; it is created during field initialisation
     * on the main thread, so it handles them there.
     */
    private Handler handler = new LeadPageHandler(this);

    private ViewGroup indicatorLayout;
    private ImageView dotView;
    /**
     * One indicator per page, indexed like pager positions 0..3; onTouch uses dots.length - 1 as
     * the index of the last page.
     */
    private ImageView[] dots;

    private Button registerButton;
    private Button loginButton;

    /**
     * The left page of the current scroll pair, written by onPageScrolled and setCurrentPage and
     * reused by onPageScrollStateChanged to snap the alphas when scrolling ends.
     */
    private int currentPosition;

    private View currentPage;
    private View previousPage;
    private View nextPage;
    /**
     * Opacity targets that setCurrentPage applies: 1 for the current page image and 0 for both
     * neighbours.
     */
    private float currentAlpha;
    private float previousAlpha = 0;
    private float nextAlpha = 0;

    /**
     * The four background images in pager order, so onPageScrolled can index them directly by
     * position.
     */
    private ImageView[] pageImages;
    private ImageView page1Image;
    private ImageView page2Image;
    private ImageView page3Image;
    private ImageView page4Image;

    /**
     * Shows only the image of position and hides its neighbours. For example, after a scroll from
     * 1 to 2, page2Image can keep a leftover alpha such as 0.01; setCurrentPage(2) sets it to 0,
     * page3Image to 1 and page4Image to 0. Any position outside 0..3 keeps the old three
     * references, which then get the reset alphas.
     */
    private void setCurrentPage(int position) {
        currentPosition = position;
        previousAlpha = 0;
        nextAlpha = 0;
        currentAlpha = 1;
        switch (position) {
            case 0:
                currentPage = page1Image;
                previousPage = null;
                nextPage = page2Image;
                break;
            case 1:
                currentPage = page2Image;
                previousPage = page1Image;
                nextPage = page3Image;
                break;
            case 2:
                currentPage = page3Image;
                previousPage = page2Image;
                nextPage = page4Image;
                break;
            case 3:
                currentPage = page4Image;
                previousPage = page3Image;
                nextPage = null;
                break;
            default:
                break;
        }
        if (previousPage != null) {
            setViewAlpha(previousPage, previousAlpha);
        }
        if (nextPage != null) {
            setViewAlpha(nextPage, nextAlpha);
        }
        if (currentPage != null) {
            setViewAlpha(currentPage, currentAlpha);
        }
    }

    /**
     * View.setAlpha is missing below API 11, so there a zero-length AlphaAnimation from alpha to
     * alpha with fillAfter keeps the view drawn at that opacity; newer versions set the property
     * directly.
     */
    private static void setViewAlpha(View targetView, float alpha) {
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            targetView.startAnimation(animation);
        } else {
            targetView.setAlpha(alpha);
        }
    }

    /**
     * Built as a field before onCreate runs, because onCreate hands it to the GestureDetector.
     */
    OnGestureListener gestureListener = new LeadGestureListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leadpage);
        // The guide has been seen: the splash screen no longer opens it.
        PreferenceWrapper.put("is_first_time_1", "1");
        PreferenceWrapper.commit();

        // Builds one dot per page with 5 dp margins on the left and right, marking only the first
        // dot as current to match page 0.
        indicatorLayout = (LinearLayout) findViewById(R.id.image_indicator);
        dots = new ImageView[4];
        for (int i = 0; i < 4; i++) {
            dotView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(CommonUtils.dipToPx(getBaseContext(), 5.0F), 0,
                    CommonUtils.dipToPx(getBaseContext(), 5.0F), 0);
            dotView.setLayoutParams(params);
            dots[i] = dotView;

            if (i == 0) {
                dots[0].setBackgroundResource(R.drawable.lunpo_dangqian);
            } else {
                dots[i].setBackgroundResource(R.drawable.lunpo);
            }

            indicatorLayout.addView(dots[i]);
        }

        pager = (ViewPager) findViewById(R.id.viewpage);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.takelead_title);
        // The title bar is hidden on the intro.
        layout.setVisibility(View.GONE);
        // Four pages; the activity serves both as the ClaimPageListener the fragments call and as
        // their Context.
        pagerAdapter = new LeadPagerAdapter2(getSupportFragmentManager(), 4, this, this);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The detector only sees the touches that onTouch forwards to it, which happens only on
        // the last page.
        gestureDetector = new GestureDetector(gestureListener);
        pager.setOnTouchListener(this);

        page1Image = (ImageView) findViewById(R.id.leadpage_1_iv);
        page2Image = (ImageView) findViewById(R.id.leadpage_2_iv);
        page3Image = (ImageView) findViewById(R.id.leadpage_3_iv);
        page4Image = (ImageView) findViewById(R.id.leadpage_4_iv);

        // All four images start transparent; setCurrentPage(0) below then makes only the first one
        // opaque.
        setViewAlpha(page1Image, 0);
        setViewAlpha(page2Image, 0);
        setViewAlpha(page3Image, 0);
        setViewAlpha(page4Image, 0);

        pageImages = new ImageView[4];
        pageImages[0] = page1Image;
        pageImages[1] = page2Image;
        pageImages[2] = page3Image;
        pageImages[3] = page4Image;

        setCurrentPage(0);

        tryImage = (ImageView) findViewById(R.id.leadpage_try_iv);
        tryText = (TextView) findViewById(R.id.leadpage_try_tv);

        // The try entries stay hidden until onPageSelected reaches page 3 and LeadPageHandler
        // shows them.
        tryImage.setVisibility(View.GONE);
        tryText.setVisibility(View.GONE);

        tryImage.setOnClickListener(this);
        tryText.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.ledapage_registered);
        loginButton = (Button) findViewById(R.id.ledapage_login);
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters rapid repeated taps so that one press opens one
                // screen.
                if (!CommonUtils.isFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_transitional", false);
                    RegisterActivity.start(LeadPagerActivity.this, 0, bundle);
                }
            }

        });
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(LeadPagerActivity.this,
                            LoginActivity.class);
                    intent.putExtra("from_transitional", false);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    protected void onStart() {
        // Sends MessageService the "remove_cookies" action every time the activity starts, before
        // the superclass call.
        Intent service = new Intent(this, MessageService.class);
        service.setAction("remove_cookies");
        startService(service);
        super.onStart();
    }

    /**
     * Posts LeadDelayRunnable on a new Handler for the calling thread's looper, so login opens 300
     * ms after the tap or fling; each call posts its own runnable.
     */
    protected final void startMainDelayed() {
        new Handler().postDelayed(new LeadDelayRunnable(this), 300L);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures are only checked when pager.getCurrentItem() equals the last dot index, 3. Returning false
        // elsewhere leaves the touch to the pager.
        if (pager.getCurrentItem() == dots.length - 1) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Called by a page fragment's arrows with its own position; the move to the neighbouring page
     * is animated.
     */
    @Override
    public final void showPrevious(int position) {
        pager.setCurrentItem(position - 1, true);
    }

    @Override
    public final void showNext(int position) {
        pager.setCurrentItem(position + 1, true);
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // When the pager goes idle the alphas snap to currentPosition, which clears any half-faded
        // pair left by the scroll.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setCurrentPage(currentPosition);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position <= 3) {
            setViewAlpha(pageImages[position], 1 - positionOffset);
            if (position + 1 < pageImages.length) {
                setViewAlpha(pageImages[position + 1], positionOffset);
            }
            currentPosition = position;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[position].setBackgroundResource(R.drawable.lunpo_dangqian);
            if (position != i) {
                dots[i].setBackgroundResource(R.drawable.lunpo);
            }
        }
        if (handler != null) {
            // Only position 3 reveals the try entries; every other page hides them again, so
            // swiping back from the last page removes them.
            if (position == 3) {
                handler.sendEmptyMessage(100);
            } else {
                handler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * Entries on the last page; LeadPageHandler drives their visibility and onClick handles their
     * clicks.
     */
    ImageView tryImage;
    TextView tryText;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the intro can't be left with the back key; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leadpage_try_iv:
            case R.id.leadpage_try_tv:
                startMainDelayed();
                break;
        }
    }

    /**
     * One intro page. It picks its layout from LAYOUTS by the position in its arguments, and on
     * the last page it replays four entry animations each time it resumes.
     */
    public static class LeadPageFragment extends Fragment implements OnClickListener {

        /**
         * Indexed by position, so the fragments can only be created for positions 0..3.
         */
        static final int[] LAYOUTS = new int[]{R.layout.lead1_layout, R.layout.lead2_layout,
                R.layout.lead3_layout, R.layout.lead4_layout};

        int position, pageCount;
        /**
         * Set by newInstance rather than kept in the arguments, so a fragment the system recreates
         * from its arguments alone has it null; onClick checks for that.
         */
        ClaimPageListener pageListener;
        private Animation up1Animation;
        private Animation up2Animation;
        private Animation up3Animation;
        private Animation downAnimation;
        private ImageView topImage;
        private ImageView leftImage;
        private ImageView rightImage;
        private ImageView centerImage;
        private Context context;

        /**
         * Position and count go into the arguments Bundle, which onCreate reads back.
         */
        public static LeadPageFragment newInstance(int position, int pageCount,
                                                   ClaimPageListener pageListener, Context context) {
            LeadPageFragment fragment = new LeadPageFragment();
            Bundle arg = new Bundle();
            arg.putInt("POSITION", position);
            arg.putInt("PAGECOUNT", pageCount);
            fragment.setArguments(arg);
            fragment.pageListener = pageListener;
            fragment.context = context;
            return fragment;
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle arg = getArguments();
            position = arg.getInt("POSITION");
            pageCount = arg.getInt("PAGECOUNT");
        }

        @Override
        public final void onResume() {
            super.onResume();
            // The four views are only found for position 3, so other pages skip this; on the last
            // page the animations restart every time it resumes.
            if (leftImage != null && topImage != null && rightImage != null && centerImage != null) {
                leftImage.startAnimation(up1Animation);
                topImage.startAnimation(up2Animation);
                rightImage.startAnimation(up3Animation);
                centerImage.startAnimation(downAnimation);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View returnView = inflater.inflate(R.layout.leadpage_item, container, false);

            LinearLayout contaner = (LinearLayout) returnView.findViewById(R.id.lead_layout);
            RelativeLayout take = (RelativeLayout) returnView.findViewById(R.id.take_rl);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // 获得当前layout的View
            View page = inflater.inflate(LAYOUTS[position], null);
            contaner.addView(page, params);
            // Only the last page loads its animations and views; fillAfter keeps each view at its
            // end state after the animation, and fillBefore false leaves it out of its start state
            // before the animation begins.
            if (position == 3) {
                context = getActivity();
                up1Animation = AnimationUtils.loadAnimation(context, R.anim.lead_view_up_1);
                up1Animation.setFillAfter(true);
                up1Animation.setFillBefore(false);

                up2Animation = AnimationUtils.loadAnimation(context, R.anim.lead_view_up_2);
                up2Animation.setFillAfter(true);
                up2Animation.setFillBefore(false);

                up3Animation = AnimationUtils.loadAnimation(context, R.anim.lead_view_up_3);
                up3Animation.setFillAfter(true);
                up3Animation.setFillBefore(false);

                downAnimation = AnimationUtils.loadAnimation(context, R.anim.lead_view_down);
                downAnimation.setFillAfter(true);
                downAnimation.setFillBefore(false);

                leftImage = (ImageView) contaner.findViewById(R.id.lead4_up_center_l_iv);
                topImage = (ImageView) contaner.findViewById(R.id.lead4_up_center_t_iv);
                rightImage = (ImageView) contaner.findViewById(R.id.lead4_up_center_r_iv);
                centerImage = (ImageView) contaner.findViewById(R.id.lead4_center_iv);


            }
            // Pages before the last one (pageCount - 1) route clicks on the take_rl area to
            // onClick.
            if (position < pageCount - 1) {
                take.setOnClickListener(this);
            }

            return returnView;
        }

        @Override
        public void onClick(View v) {
            // Forwards the button to the listener together with this page's position, so the
            // activity can compute the neighbouring page.
            switch (v.getId()) {
                case R.id.btn_begin:
                    if (pageListener != null) {
                        pageListener.onBegin();
                    }
                    break;
                case R.id.image_arrow_left:
                    if (pageListener != null) {
                        pageListener.showPrevious(position);
                    }
                    break;
                case R.id.image_arrow_right:
                    if (pageListener != null) {
                        pageListener.showNext(position);
                    }
                    break;
            }
        }

        @Override
        public final void onPause() {
            // Drops the listener so that a paused page no longer calls into the activity; only
            // newInstance sets it, so it stays null after a later resume.
            pageListener = null;
            super.onPause();
        }
    }

    /** Makes the intro's pages, one LeadPageFragment per position. */
    static class LeadPagerAdapter2 extends FragmentPagerAdapter {
        private final int pageCount;
        private final ClaimPageListener pageListener;
        private final Context context;

        LeadPagerAdapter2(FragmentManager manager, int pageCount, ClaimPageListener pageListener,
                          Context context) {
            super(manager);
            this.pageCount = pageCount;
            this.pageListener = pageListener;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager has no fragment for the
            // position yet; each new page gets the same listener and context.
            return LeadPageFragment.newInstance(position, pageCount, pageListener, context);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /** Message 100 (last page) shows the entries that lead on to login; 101 hides them. */
    static class LeadPageHandler extends Handler {
        private final LeadPagerActivity activity;

        LeadPageHandler(LeadPagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any code other than 100, including 101, hides both entries.
            int visibility = msg.what == 100 ? View.VISIBLE : View.GONE;
            activity.tryImage.setVisibility(visibility);
            activity.tryText.setVisibility(visibility);
        }
    }

    /** On the last page, a swipe to the left leads on to login. */
    static class LeadGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final LeadPagerActivity activity;

        LeadGestureListener(LeadPagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Accepts a fling when its leftward distance exceeds its vertical distance; for
            // example, from (400, 300) to (100, 350) gives 300 > 50 and opens login. A null e1 is
            // rejected.
            if (e1 != null && e1.getX() - e2.getX() > Math.abs(e1.getY() - e2.getY())) {
                activity.startMainDelayed();
                return true;
            }
            return false;
        }
    }

    /** Leaves the intro for the login screen, as its login button does. */
    static class LeadDelayRunnable implements Runnable {
        private final LeadPagerActivity activity;

        LeadDelayRunnable(LeadPagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The same "from_transitional" false extra that the login button sends.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("from_transitional", false);
            activity.startActivity(intent);
        }
    }
}
