/*
 * One user a folder is shared with, together with that user's privilege, passed between components
 * as a Parcelable. Equality and hash code use only the email, so list lookups such as contains in
 * ShareTask match an entry whatever its privilege.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {
    public static final Parcelable.Creator<ShareInfo> CREATOR = new ShareInfoCreator();
    public final String email;
    /**
     * {@code null} = user without privileges (share removed)<br>
     * {@code FALSE} = user with read privilege<br>
     * {@code TRUE} = user with read and write privilege.
     */
    Boolean privilege;

    public ShareInfo(final String email, final Boolean privilege) {
        this.email = email;
        this.privilege = privilege;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equals = this == o;
        if (!equals && o != null && getClass() == o.getClass()) {
            final ShareInfo otherShare = (ShareInfo) o;
            equals = email.equals(otherShare.email);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return email.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        // writeValue keeps a null privilege; ShareInfoCreator reads the email and then the
        // privilege in this same order.
        dest.writeValue(privilege);
    }
}
