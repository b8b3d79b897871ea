/*
 * Shows one row per SettingOption that has a header text: the header on the first line and the
 * current choice on the second. The choice is the stored option index looked up in the option's
 * string array. A local receiver, registered only between onResume and onPause, redraws the rows
 * when a broadcast arrives. A tap opens SortOrderDialog for the tapped option.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.main.dialogs.SortOrderDialog;

/**
 * The settings tab: each setting option in use with its current value; a tap opens its choices.
 */
public final class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {
    static final String TAG = SettingsFragment.class.getName();

    /**
     * Created in onCreateView; onResume and the receiver both use it, so they rely on the view
     * having been created first.
     */
    private ArrayAdapter<SettingOption> adapter;

    /** Redraws the values after a choice, which SettingOptionDialog announces. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The deprecated options have no texts.
        final List<SettingOption> options = new ArrayList<>();
        for (SettingOption option : SettingOption.values()) {
            // A headerRes of 0 keeps the option out of the list.
            if (option.headerRes != 0) {
                options.add(option);
            }
        }
        adapter = new ArrayAdapter<SettingOption>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, options) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The base adapter first fills text1 with the option's toString, which the header
                // text then overwrites.
                final View row = super.getView(position, convertView, parent);
                final SettingOption option = getItem(position);
                final String[] values = getResources().getStringArray(option.arrayRes);
                // An index outside the array, e.g. -1, or 3 for a three-entry array, shows an
                // empty second line instead of throwing.
                final int index = OnetDiscApplication.getInstance().settings.getOptionIndex(option);
                ((TextView) row.findViewById(android.R.id.text1)).setText(option.headerRes);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        index >= 0 && index < values.length ? values[index] : "");
                return row;
            }
        };
        // A plain ListView built in code is the whole view, with no layout file.
        final ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        OnetDiscApplication.getInstance().registerLocalReceiver(receiver);
        // Also redraws on resume, since a change made while paused could not reach the
        // unregistered receiver.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregistered before the superclass pause, so the receiver only acts while the fragment
        // is resumed.
        OnetDiscApplication.getInstance().unregisterLocalReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position maps straight to the adapter item because the list has no header rows.
        SortOrderDialog.newInstance(adapter.getItem(position)).show(getFragmentManager(), null);
    }
}
