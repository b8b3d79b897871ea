/*
 * Binds each ShareInfo in the owner's shares list to a row showing its email and read and write
 * checkboxes. The adapter wraps the owner's list itself, so changes other code makes to that list
 * appear after notifyDataSetChanged. Checkbox listeners go to the owner, which turns user toggles
 * into ShareTask requests.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.lang.ref.WeakReference;

import pl.privozo.dysk.play.R;

/** Adapter used for displaying list of users in a list view which is a part of {@code ShareDialogFragment}. */
final class ShareInfoAdapter extends ArrayAdapter<ShareInfo> {
    /** Owner. */
    final ShareDialogFragment owner;
    // Inflater.
    private final LayoutInflater inflater;

    @SuppressWarnings("ConstantConditions")
    public ShareInfoAdapter(final ShareDialogFragment owner, final Context context) {
        super(context, 0, owner.shares);
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ShareItemHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.share_dialog_item, parent, false);
        }
        // The row's tag is expected to hold a weak reference to its holder; if it yields none, a
        // new holder looks the views up again.
        final WeakReference<ShareItemHolder> viewHolderRef = (WeakReference<ShareItemHolder>) view.getTag();
        if (viewHolderRef != null) {
            viewHolder = viewHolderRef.get();
        }
        if (viewHolder == null) {
            viewHolder = new ShareItemHolder(view);
        }
        final ShareInfo share = getItem(position);
        viewHolder.loginText.setText(share.email);
        final Boolean privilege = share.privilege;
        // The updating flag makes the owner's listener ignore these programmatic setChecked calls.
        // Otherwise they would fire on recycled rows that still hold the listener and start a
        // share request.
        owner.updating = true;
        // Read is checked for both FALSE and TRUE; write is checked only for TRUE.
        viewHolder.readCheckBox.setChecked(privilege != null);
        viewHolder.writeCheckBox.setChecked(privilege == Boolean.TRUE);
        viewHolder.readCheckBox.setOnCheckedChangeListener(owner);
        viewHolder.writeCheckBox.setOnCheckedChangeListener(owner);
        // The tag tells the listener which share the toggled checkbox belongs to.
        viewHolder.readCheckBox.setTag(share);
        viewHolder.writeCheckBox.setTag(share);
        owner.updating = false;
        return view;
    }
}
