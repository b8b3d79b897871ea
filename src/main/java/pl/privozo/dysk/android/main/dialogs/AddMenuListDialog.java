/*
 * Shows the "add" menu for an AddMenuDialog and acts on the tapped item. The constructor reads the
 * owner's permission flag to decide which entries of the add_menu_items array are listed.
 * onItemClick undoes that filtering before dispatching, so both places must agree that only the
 * first entry depends on write permission. Each tap dismisses the owner first, then either opens a
 * folder-name dialog or calls the owner's target fragment.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.main.BaseFileListFragment;
import pl.privozo.dysk.play.R;

/*** Dialog displaying {@code AddMenuDialog}. */
final class AddMenuListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /** Owner. */
    final AddMenuDialog owner;

    /**
     * Creates the "add" menu dialog.
     *
     * @param owner   the owner
     */
    public AddMenuListDialog(final AddMenuDialog owner) {
        super(owner.getActivity());
        this.owner = owner;

        setContentView(R.layout.ctx_list_dialog);
        ListView list = (ListView) findViewById(R.id.list);
        ((TextView) findViewById(R.id.headerText)).setText(R.string.new_menu_dialog_title);
        // Filters items depending on permissions.
        String[] allItems = owner.getResources().getStringArray(R.array.add_menu_items);
        List<String> filteredItems = new ArrayList<>(allItems.length);
        // Without write permission the list starts at index 1, which drops the first array entry.
        filteredItems.addAll(Arrays.asList(allItems).subList(owner.hasWritePermission ? 0 : 1, allItems.length));
        list.setAdapter(new ContextMenuAdapter(owner.getActivity(), filteredItems));
        list.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, int pos,
                            final long id) {
        // Closes dialog.
        owner.dismissAllowingStateLoss();

        // Shifts the row position back to the full array index: without write permission, tapping
        // row 0 gives pos 1, the gallery case.
        if (!owner.hasWritePermission) {
            ++pos;
        }
        switch (pos) {
            // Falls back to a fixed folder path when the owner was created with a null directory.
            case 0:
                // Creates a new folder.
                RenameDialog.newInstance(owner.currentDirPath == null ? "/Sky Moje Dokumenty" : owner.currentDirPath, true, false, null).show(owner.getFragmentManager(), null);
                break;
            // Both remaining cases cast the owner's target fragment, so the dialog must be shown
            // with a BaseFileListFragment as its target.
            case 1:
                // Added from gallery.
                ((BaseFileListFragment) owner.getTargetFragment()).pickFromGallery();
                break;
            case 2:
                // Added from filesystem.
                ((BaseFileListFragment) owner.getTargetFragment()).uploadFromFileSystem();
                break;
        }
    }
}
