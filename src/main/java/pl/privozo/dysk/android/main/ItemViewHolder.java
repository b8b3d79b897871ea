/*
 * Looks up the views of one inflated row once, so binding a recycled row again skips findViewById.
 * The adapter also stores the bound item and its position here for its click handlers.
 */
package pl.privozo.dysk.android.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;

/**
 * Views of one list or grid row, kept as the row's tag, and the item it shows.
 */
final class ItemViewHolder {
    final ImageView icon;
    final TextView name;
    final TextView details;
    /**
     * Views missing from a layout stay null, and the adapter checks the box, the menu button and
     * the progress bar for null before using them.
     */
    final CheckBox checkBox;
    final View menuButton;
    final ProgressBar progressBar;
    FileListItem item;
    int position;

    ItemViewHolder(final View row) {
        icon = (ImageView) row.findViewById(R.id.file_icon);
        name = (TextView) row.findViewById(R.id.file_name);
        details = (TextView) row.findViewById(R.id.file_details);
        checkBox = (CheckBox) row.findViewById(R.id.file_checkbox);
        menuButton = row.findViewById(R.id.file_menu_btn);
        progressBar = (ProgressBar) row.findViewById(R.id.file_progress);
    }
}
