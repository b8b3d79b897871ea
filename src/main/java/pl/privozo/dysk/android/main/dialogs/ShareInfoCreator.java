/*
 * Rebuilds a ShareInfo from a Parcel by reading the email and then the privilege, the order
 * writeToParcel uses.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new ShareInfo(source.readString(), (Boolean) source.readValue(null));
    }

    @Override
    public final Object[] newArray(int size) {
        return new ShareInfo[size];
    }
}
