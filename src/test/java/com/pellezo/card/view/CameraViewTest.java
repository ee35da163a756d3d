/*
 * Reads CameraView's innerRect and outerRect fields by reflection and checks them against the
 * display size and the rectspace dimension. The qualifiers fix a 1080dp by 1920dp screen at mdpi,
 * so dp and pixels match.
 */
package com.pellezo.card.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import com.pellezo.card.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void framesTheCardFromTheDisplayAndTheRectSpace() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity, Robolectric.buildAttributeSet().build());
        int space = (int) activity.getResources().getDimension(R.dimen.rectspace);

        Rect inner = frame(view, "innerRect");
        Rect outer = frame(view, "outerRect");
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Integer division truncates at each step from left to right. For a 1080 by 1920 display,
        // w*3/32 is 101, giving left 101*9/20 = 45, top 180, right 1080 - 101*31/20 = 924 and
        // bottom 1740.
        assertEquals(new Rect(w * 3 / 32 * 9 / 20, h * 3 / 32, w - w * 3 / 32 * 31 / 20, h - h * 3 / 32), inner);
        // The outer frame is the inner one grown by rectspace on every side.
        assertEquals(new Rect(inner.left - space, inner.top - space, inner.right + space, inner.bottom + space), outer);
    }

    private static Rect frame(CameraView view, String name) throws Exception {
        Field f = CameraView.class.getDeclaredField(name);
        // setAccessible lets the reflective read succeed whatever access the field is declared
        // with.
        f.setAccessible(true);
        return (Rect) f.get(view);
    }
}
