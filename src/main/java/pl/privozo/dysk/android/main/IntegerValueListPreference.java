/*
 * Keeps a list preference's entry values as ints in the shared preferences, while the
 * ListPreference side still works with strings. Writes parse the string, reads turn the stored int
 * back into text, and the instance state carries the value as an int through SavedState.
 */
package pl.privozo.dysk.android.main;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A list preference stored as an int: the chosen entry value is parsed and kept with putInt, so
 * code reading the preference gets a number.
 */
public class IntegerValueListPreference extends ListPreference {

    public IntegerValueListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(final String value) {
        // A null value stores nothing. Entry values must be integer text; for example, "30" is
        // stored as the int 30.
        return value != null && persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(final String defaultReturnValue) {
        // Without a stored key the default is returned; otherwise the int comes back as text, so
        // 30 reads as "30".
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        // A missing value is saved as 0 and so is restored as "0".
        state.value = getValue() == null ? 0 : Integer.parseInt(getValue());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof SavedState) {
            super.onRestoreInstanceState(((SavedState) state).getSuperState());
            // setValue writes the value again through persistString.
            setValue(String.valueOf(((SavedState) state).value));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /** The chosen value across a recreation. */
    static final class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int value;

        /**
         * Reads the superclass state first and then the int, in the order writeToParcel wrote
         * them.
         */
        SavedState(final Parcel source) {
            super(source);
            value = source.readInt();
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
    }
}
