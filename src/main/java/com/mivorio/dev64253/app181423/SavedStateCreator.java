/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState objects from a Parcel and allocates
 * typed arrays of them when Android restores saved state.
 */
package com.mivorio.dev64253.app181423;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator
	implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new SlidingPanel.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new SlidingPanel.SavedState[i];
    }
    
    SavedStateCreator()
    {
    }
}
