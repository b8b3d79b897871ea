/*
 * Feeds the navigation drawer from the MainTab enum, so a row's position equals its tab's ordinal
 * and adding a constant adds a row.
 */
package pl.privozo.dysk.android.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.privozo.dysk.play.R;

/**
 * Drawer rows: one per MainTab, in declaration order, titled with the tab's name.
 */
final class DrawerAdapter extends BaseAdapter {
    final MainActivity activity;

    DrawerAdapter(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return MainTab.values().length;
    }

    @Override
    public final MainTab getItem(final int position) {
        // Positions run from 0 to getCount() - 1, and getItemId returns that same index.
        return MainTab.values()[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row is reused as it is; the cast needs the drawer_item layout's root to be a
        // TextView.
        final TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.drawer_item, parent, false));
        row.setText(getItem(position).titleRes);
        return row;
    }
}
