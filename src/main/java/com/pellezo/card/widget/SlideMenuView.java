/*
 * Lays out a handle child and a content child side by side and slides them horizontally by
 * scrolling the whole view, where a scroll of 0 shows the handle (opened) and a scroll equal to
 * the handle's width hides it (closed). onInterceptTouchEvent decides when a mostly horizontal
 * move becomes a drag, onTouchEvent then follows the finger and on release picks a target from the
 * fling speed or the halfway point, and smoothSlide animates there through a Scroller eased by
 * MenuInterpolator. computeScroll steps that animation and, when it ends, derives opened from the
 * final scroll and relays out, because onMeasure sizes the content differently in each state.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.belveza.dragarea.DragArea;
import com.pellezo.card.StyleableAttrs;

public class SlideMenuView extends DragArea
{
  public static final String TAG = SlideMenuView.class.getSimpleName();
  private int contentId;
  private View content;
  /**
   * Set once a touch moves far enough horizontally; it makes onInterceptTouchEvent claim the rest
   * of the gesture and lets onTouchEvent scroll.
   */
  boolean dragging2;
  private float downX;
  private float downY;
  boolean enabled;
  private View handle;
  private int handleId;
  private int maxVelocity;
  private MenuStateListener menuListener;
  /**
   * True when the scroll is 0; onMeasure narrows the content only in this state.
   */
  private boolean opened;
  private Scroller scroller;
  /**
   * Set by smoothSlide so computeScroll re-derives opened only after an animated slide, not after
   * finger scrolling.
   */
  boolean scrolling;
  private int touchSlop;
  private boolean touchActive2;
  private VelocityTracker velocityTracker;
  /**
   * Lets onMeasure hide the handle on the first measure only.
   */
  private boolean initialScroll;

  public SlideMenuView(Context paramContext)
  {
    this(paramContext, null);
  }

  public SlideMenuView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public SlideMenuView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    // Drag threshold in raw pixels, not scaled for density.
    this.touchSlop = 20;
    this.dragging2 = false;
    this.enabled = true;
    this.touchActive2 = false;
    this.opened = false;
    this.initialScroll = true;
    this.scrolling = false;
    setClipChildren(false);
    setClipToPadding(false);
    TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, StyleableAttrs.SlideMenu);
    // Index 0 of the SlideMenu attributes holds the handle id and index 1 the content id; both
    // must be set and differ, and they are resolved to children in onFinishInflate.
    int i = localTypedArray.getResourceId(0, 0);
    if (i == 0)
      throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
    int j = localTypedArray.getResourceId(1, 0);
    if (j == 0)
      throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
    if (i == j)
      throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
    this.handleId = i;
    this.contentId = j;
    localTypedArray.recycle();
    // The interpolator shapes every animated slide started by smoothSlide.
    this.scroller = new Scroller(paramContext, new MenuInterpolator(this));
    this.maxVelocity = ViewConfiguration.get(paramContext).getScaledMaximumFlingVelocity();
  }

  /**
   * Jumps to closed without animation: hides the handle by scrolling its width, records closed and
   * relays out so the content returns to full width.
   */
  public final void dispatchHover()
  {
    scrollTo(this.handle.getMeasuredWidth(), 0);
    this.opened = false;
    notifyMenuState(this.opened);
    requestLayout();
  }

  /**
   * Jumps to opened without animation and relays out so the content shrinks to sit beside the
   * handle.
   */
  public final void endDrag()
  {
    scrollTo(0, 0);
    this.opened = true;
    notifyMenuState(this.opened);
    requestLayout();
  }

  private void notifyMenuState(boolean paramBoolean)
  {
    // The listener is looked up but never called.
    if (this.menuListener != null)
    {
      MenuStateListener localMenuStateListener = this.menuListener;
    }
  }

  @Override
  public void computeScroll()
  {
    // While the Scroller runs, each frame scrolls to its current position and asks for another
    // frame.
    if (this.scroller.computeScrollOffset())
    {
      scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
      postInvalidate();
      return;
    }
    if (this.scrolling)
    {
      boolean wasOpened = this.opened;
      boolean bool = false;
      // Once finished, opened is true only if the animation ended at scroll 0.
      if (getScrollX() == 0)
        bool = true;
      this.opened = bool;
      if ((wasOpened != this.opened) && (this.menuListener != null))
      {
        MenuStateListener localMenuStateListener = this.menuListener;
        boolean bool2 = this.opened;
      }
      // Relayout is needed because the content's measured width depends on opened.
      requestLayout();
      invalidate();
      this.scrolling = false;
    }
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    setWillNotDraw(false);
    this.handle = findViewById(this.handleId);
    if (this.handle == null)
      throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
    this.content = findViewById(this.contentId);
    if (this.content == null)
      throw new IllegalArgumentException("The content attribute is must refer to an existing child.");
  }

  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = this.handle.getMeasuredWidth();
    // The handle sits at the left edge and the content starts just past it, so a scroll of the
    // handle's width shows the content alone.
    this.handle.layout(0, 0, i, this.handle.getMeasuredHeight());
    this.content.layout(i, 0, i + this.content.getMeasuredWidth(), this.content.getMeasuredHeight());
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    int i = View.MeasureSpec.getSize(paramInt1);
    int j = View.MeasureSpec.getSize(paramInt2);
    setMeasuredDimension(i, j);
    // The handle is measured at the full height of this view.
    measureChild(this.handle, paramInt1, View.MeasureSpec.makeMeasureSpec(j, 1073741824));
    if (this.opened)
    {
      // When opened the content gets the width left after the handle: 1080 wide with a 300-pixel
      // handle leaves 780.
      int k = i - this.handle.getMeasuredWidth();
      this.content.measure(View.MeasureSpec.makeMeasureSpec(k, 1073741824), paramInt2);
    }
    else
    {
      this.content.measure(paramInt1, paramInt2);
    }
    // On the very first measure a closed menu starts scrolled to hide the handle; the flag then
    // clears for good.
    if ((this.initialScroll) && (!this.opened))
      scrollTo(this.handle.getMeasuredWidth(), 0);
    this.initialScroll = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool1 = true;
    // DragArea gets the event first; if it consumes it, this method reports true without tracking.
    if (!super.onTouchEvent(paramMotionEvent))
    {
      // A down event touching a screen edge is declined by returning false.
      if ((paramMotionEvent.getAction() == 0) && (paramMotionEvent.getEdgeFlags() != 0))
      {
        bool1 = false;
      }
      else
      {
        if (this.velocityTracker == null)
          this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(paramMotionEvent);
        int k = paramMotionEvent.getAction();
        float f = paramMotionEvent.getX();
        switch (k)
        {
        // Down stops any running slide so the finger takes over from the current position.
        case 0:
          if (!this.scroller.isFinished())
            this.scroller.abortAnimation();
          this.downX = f;
          break;
        case 1:
          if (this.dragging2)
          {
            VelocityTracker localVelocityTracker = this.velocityTracker;
            int i1 = this.maxVelocity;
            // Velocity comes out in pixels per second, capped at the system's maximum fling speed.
            localVelocityTracker.computeCurrentVelocity(1000, i1);
            int i2 = (int)localVelocityTracker.getXVelocity();
            // A rightward fling faster than 1000 opens a closed menu and a leftward one faster
            // than 1000 closes an open one; otherwise the nearer end wins, so with a 300-pixel
            // handle a scroll of 150 or less opens and 151 closes.
            if ((i2 > 1000) && (!this.opened))
              smoothSlide(true);
            else if ((i2 < -1000) && (this.opened))
              smoothSlide(false);
            else if (getScrollX() <= this.handle.getMeasuredWidth() / 2)
              smoothSlide(true);
            else
              smoothSlide(false);
            if (this.velocityTracker != null)
            {
              this.velocityTracker.recycle();
              this.velocityTracker = null;
            }
          }
          this.dragging2 = false;
          break;
        case 2:
          if (this.dragging2)
          {
            // Positive j means the finger moved left; the scroll is clamped to stay between 0 and
            // the handle's width.
            int j = (int)(this.downX - f);
            this.downX = f;
            if (j < 0)
            {
              if (getScrollX() > 0)
                scrollBy(Math.max(-getScrollX(), j), 0);
              break;
            }
            if (j > 0)
            {
              // Room left before the handle is fully hidden; the move is cut to it.
              int m = this.handle.getMeasuredWidth() - getScrollX();
              if (m > 0)
                scrollBy(Math.min(m, j), 0);
            }
          }
          break;
        case 3:
          this.dragging2 = false;
          break;
        default:
          break;
        }
      }
    }
    return bool1;
  }

  public final boolean initState()
  {
    return getScrollX() == 0;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool2 = false;
    // When sliding is disabled no event is intercepted, so children get every touch.
    if (this.enabled)
    {
      int i = paramMotionEvent.getAction();
      // Once dragging, every later move goes straight to onTouchEvent.
      if ((i == 2) && (this.dragging2))
      {
        bool2 = true;
      }
      else
      {
        float f1 = paramMotionEvent.getX();
        float f2 = paramMotionEvent.getY();
        switch (i)
        {
        case 0:
          this.downX = f1;
          this.downY = f2;
          this.touchActive2 = true;
          break;
        case 1:
        case 3:
          this.dragging2 = false;
          this.touchActive2 = false;
          break;
        case 2:
          {
            int j = (int)Math.abs(f1 - this.downX);
            int k = (int)Math.abs(f2 - this.downY);
            int m = this.touchSlop;
            // A move counts as a drag only when its horizontal travel from the down point beats
            // both its vertical travel and touchSlop; with 20, a 25 by 10 pixel move starts a drag
            // and a 25 by 30 one does not.
            if ((j > k) && (j > m))
            {
              this.dragging2 = true;
              if (this.touchActive2)
                this.touchActive2 = false;
            }
            break;
          }
        default:
          break;
        }
        // Without a drag, DragArea's own interception decides.
        bool2 = this.dragging2 ? this.dragging2 : super.onInterceptTouchEvent(paramMotionEvent);
      }
    }
    return bool2;
  }

  public final void setSlideEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }

  public final void smoothSlide(boolean paramBoolean)
  {
    // Target is 0 to open or the handle's width to close; duration is twice the distance in
    // milliseconds, so sliding 300 pixels takes 600.
    int i = paramBoolean ? 0 : this.handle.getMeasuredWidth();
    int j = i - getScrollX();
    this.scrolling = true;
    int k = getScrollX();
    int m = Math.abs(j) * 2;
    this.scroller.startScroll(k, 0, j, 0, m);
    postInvalidate();
  }

  public static class SavedState extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    public int position = 0;

    private SavedState(Parcel paramParcel)
    {
      super(paramParcel);
      // Reads the int after the base state, in the same order writeToParcel writes it.
      this.position = paramParcel.readInt();
    }

    SavedState(Parcel paramParcel, byte paramByte)
    {
      this(paramParcel);
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      super.writeToParcel(paramParcel, paramInt);
      paramParcel.writeInt(this.position);
    }
  }

  static final class SavedStateCreator implements Parcelable.Creator<SavedState>
  {
    @Override
    public SavedState createFromParcel(Parcel paramParcel)
    {
      return new SavedState(paramParcel, (byte) 0);
    }

    @Override
    public SavedState[] newArray(int paramInt)
    {
      return new SavedState[paramInt];
    }
  }

  /** Eases a slide out: fast at first, slowing to a stop. */
  static final class MenuInterpolator implements Interpolator
  {
    final SlideMenuView view;

    MenuInterpolator(SlideMenuView paramSlideMenuView)
    {
      this.view = paramSlideMenuView;
    }

    @Override
    public float getInterpolation(float paramFloat)
    {
      // With f as t minus 1 the curve is f to the fifth plus 1: 0 at the start, 1 at the end and
      // already 0.96875 halfway, so most of the travel happens early.
      float f = paramFloat - 1.0F;
      return f * f * f * f * f + 1.0F;
    }
  }

  /** Told of the menu's opened state; the view holds one but never calls it. */
  public interface MenuStateListener
  {
  }
}
