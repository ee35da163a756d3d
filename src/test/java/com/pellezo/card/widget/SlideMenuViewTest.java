/*
 * Tests SlideMenuView opening and closing, and DragArea delivering a drop to a child. layOut
 * builds a menu from an attribute set naming the handle and content ids, adds a 200-wide handle
 * and a content view, then measures and lays it out at a fixed size. slide starts smoothSlide and
 * stands in for drawing: it advances the main looper clock and calls computeScroll until scrolling
 * clears. The DragArea test sends a down, starts a drag and sends an up at one point, then checks
 * the order of actions its target received.
 */
package com.pellezo.card.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.belveza.dragarea.DragArea;
import com.pellezo.card.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuViewTest {

    private static final int HANDLE = android.R.id.icon;
    private static final int CONTENT = android.R.id.content;

    /**
     * Width is exact and height is fixed at 400, so the scroll offsets below depend only on the
     * handle's 200 width.
     */
    private SlideMenuView layOut(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.handle, "@android:id/icon")
                .addAttribute(R.attr.content, "@android:id/content")
                .build();
        SlideMenuView menu = new SlideMenuView(activity, attrs);
        View handle = new View(activity);
        handle.setId(HANDLE);
        View content = new View(activity);
        content.setId(CONTENT);
        menu.addView(handle, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        menu.addView(content);
        // Called by hand because no inflater runs here; the ids set on the two children match
        // those named in attrs.
        menu.onFinishInflate();
        int w = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        menu.measure(w, h);
        menu.layout(0, 0, width, 400);
        return menu;
    }

    private static void slide(SlideMenuView menu, boolean open) {
        menu.smoothSlide(open);
        // At most 100 rounds of 50 ms of looper time, about five seconds, stopping as soon as
        // scrolling is false.
        for (int i = 0; i < 100 && menu.scrolling; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Normally run during drawing; with no draw pass here, it must be called to advance
            // the scroll.
            menu.computeScroll();
        }
    }

    @Test
    public void slidesTheHandleOpenAndClosed() {
        SlideMenuView menu = layOut(720);
        // Closed means the view is scrolled right by the handle's full 200 width.
        assertEquals("starts closed: the handle is scrolled away", 200, menu.getScrollX());
        assertFalse(menu.initState());

        slide(menu, true);
        assertEquals(0, menu.getScrollX());
        // After opening, scroll is back at 0 and initState reports true.
        assertTrue(menu.initState());

        slide(menu, false);
        assertEquals(200, menu.getScrollX());
        assertFalse(menu.initState());

        // endDrag sets initState to true without moving the view, and dispatchHover then leaves
        // the scroll at 200.
        menu.endDrag();
        assertTrue(menu.initState());
        menu.dispatchHover();
        assertEquals(200, menu.getScrollX());
    }

    @Test
    public void aDropOnAChildOfTheDragAreaReachesItsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragArea area = new DragArea(activity);
        View target = new View(activity);
        area.addView(target, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(area);
        // Lets the pending layout run so the target has bounds before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> actions = new ArrayList<>();
        area.addTarget(target, (v, e) -> actions.add(e.action));
        long t = SystemClock.uptimeMillis();
        // (100, 100) lies inside the target, which spans the area's width and 300 pixels of
        // height.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        area.startDrag(new Bundle(), null);
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // started, entered, dropped, ended
        assertEquals(Arrays.asList(1, 5, 3, 4), actions);
    }
}
