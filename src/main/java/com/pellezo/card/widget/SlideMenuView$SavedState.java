package com.pellezo.card.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Parcels the superclass state followed by one int position.
 */
public class SlideMenuView$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator<SlideMenuView$SavedState> CREATOR = new SavedStateCreator();
  public int position = 0;

  private SlideMenuView$SavedState(Parcel paramParcel)
  {
    super(paramParcel);
    this.position = paramParcel.readInt();
  }

  /**
   * The byte argument is unused; it only selects this delegating constructor.
   */
  SlideMenuView$SavedState(Parcel paramParcel, byte paramByte)
  {
    this(paramParcel);
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // The write order must match the read order above: superclass state first, then position.
    super.writeToParcel(paramParcel, paramInt);
    paramParcel.writeInt(this.position);
  }
}
