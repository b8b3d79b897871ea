/*
 * An adapter that shows each menu label string as a plain TextView row from the list item layout.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.privozo.dysk.play.R;

final class ContextMenuAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public ContextMenuAdapter(final Context context, final List<String> items) {
        // The -1 layout id is never used for inflation, because getView inflates the item layout
        // itself.
        super(context, -1, items);
        inflater = LayoutInflater.from(context);

    }

    // method for setting the views
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // inflating the custom layout
        final TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.ctx_list_dialog_item, parent, false));
        // setting the text
        tv.setText(getItem(position));
        // returning the created view ;)
        return tv;
    }

    @Override
    public final boolean hasStableIds() {
        // Reports stable ids, while the ids themselves come from ArrayAdapter's default, which is
        // the row position.
        return true;
    }
}
