/*
 * Rebuilds IntegerValueListPreference.SavedState objects from a Parcel, and allocates arrays of
 * that type, for Android's Parcelable.Creator contract.
 */
package pl.privozo.dysk.android.main;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new IntegerValueListPreference.SavedState(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new IntegerValueListPreference.SavedState[size];
	}

}
