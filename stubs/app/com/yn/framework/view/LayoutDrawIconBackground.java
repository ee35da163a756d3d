// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a popup's layout a speech-bubble background: a rounded rectangle in the chosen colour with
 * a small triangle on top pointing up at the anchor view.
 */
public class LayoutDrawIconBackground {
    private Params mParams = new Params();

    public LayoutDrawIconBackground setParams(Params params) {
        mParams = params;
        return this;
    }

    public void setWhitTriangleRadioRoundRectListenerBg(View anchor, View view) {
        if (view == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int triangle = (int) (8 * density);
        view.setBackgroundDrawable(new BubbleDrawable(mParams, anchor == null ? 0 : anchor.getWidth(), density));
        view.setPadding(view.getPaddingLeft(), Math.max(view.getPaddingTop(), triangle), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static class Params {
        public int bgColor = 0xff000000;
        /** Distance in dp from the layout's right edge to the anchor's right edge. */
        public int marginRight;
    }

    private static class BubbleDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Params mParams;
        private final int mAnchorWidth;
        private final float mDensity;

        BubbleDrawable(Params params, int anchorWidth, float density) {
            mParams = params;
            mAnchorWidth = anchorWidth;
            mDensity = density;
            mPaint.setColor(params.bgColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float t = 8 * mDensity;
            float radius = 4 * mDensity;
            canvas.drawRoundRect(new RectF(b.left, b.top + t, b.right, b.bottom), radius, radius, mPaint);
            float cx = b.right - mParams.marginRight * mDensity - mAnchorWidth / 2f;
            cx = Math.max(b.left + t, Math.min(b.right - t, cx));
            Path path = new Path();
            path.moveTo(cx - t, b.top + t);
            path.lineTo(cx, b.top);
            path.lineTo(cx + t, b.top + t);
            path.close();
            canvas.drawPath(path, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
