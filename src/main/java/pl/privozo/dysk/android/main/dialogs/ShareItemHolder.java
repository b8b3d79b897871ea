package pl.privozo.dysk.android.main.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.privozo.dysk.play.R;

/** Holds the views of an item in a list of shared users. */
final class ShareItemHolder {
    /** Login. */
    final TextView loginText;
    /** Read checkbox. */
    final CheckBox readCheckBox;
    /** Write checkbox. */
    final CheckBox writeCheckBox;

    /**
     * Looks up the views of the given list item.
     *
     * @param view the inflated list view item
     */
    public ShareItemHolder(final View view) {
        // Views are looked up once per holder.
        loginText = (TextView) view.findViewById(R.id.share_item_login);
        readCheckBox = (CheckBox) view.findViewById(R.id.share_item_cb_r);
        writeCheckBox = (CheckBox) view.findViewById(R.id.share_item_cb_w);
    }
}
