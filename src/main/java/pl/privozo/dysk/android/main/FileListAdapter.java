/*
 * Binds FileListItem rows to recycled views and turns taps on them into actions. Subclasses supply
 * the layout, icons, backgrounds and the resting progress bar, and this class decides which one
 * applies. Each row view carries its ItemViewHolder as its tag, and the menu button carries the
 * same holder, so onClick and onLongClick read the row's current item and position from it.
 * Selection state lives in the fragment: checkbox changes go to the fragment's listener, and the
 * bottom bar's visibility switches a tap between opening and ticking.
 */
package pl.privozo.dysk.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.imagehelpers.GlideHelper;
import pl.privozo.dysk.android.activities.PreviewActivity;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.dialogs.FileCancelDialogFragment;
import pl.privozo.dysk.android.main.dialogs.ShareDialogFragment;
import pl.privozo.dysk.android.main.dialogs.ShareInfo;
import pl.privozo.dysk.android.main.download.ActionType;
import pl.privozo.dysk.android.main.download.FileOpenTask;
import pl.privozo.dysk.android.main.download.TransferProgressListener;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;

/**
 * Rows of a file list. A tap opens a folder, shows a picture in the gallery, opens any other file
 * or offers to cancel a queued upload; in selection mode it ticks the row instead. A long press
 * starts selection mode, and the menu button opens the file's actions. The chooser offers only
 * folders to open.
 */
public abstract class FileListAdapter extends ArrayAdapter<FileListItem>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * The owning list supplies the context, the fragment manager, the bottom bar and the selected
     * paths.
     */
    final BaseFileListFragment fragment;

    public FileListAdapter(final BaseFileListFragment fragment, final ArrayList<FileListItem> items) {
        // The resource id 0 goes unused, because getView inflates its own layout.
        super(fragment.getActivity(), 0, items);
        this.fragment = fragment;
    }

    /**
     * A subclass returns true to show picture thumbnails instead of plain file icons.
     */
    protected boolean usesGridLayout() {
        return false;
    }

    protected abstract int getLayoutResId();

    /** Puts the bar of a row with no transfer running back to its resting state. */
    protected abstract void bindProgressBar(ItemViewHolder holder);

    protected abstract int getItemBackgroundRes(boolean isHighlighted);

    protected abstract int getSharedFolderIconRes();

    protected abstract int getIncomingShareIconRes();

    protected abstract int getDefaultFolderIconRes();

    protected abstract int getInvitationIconRes();

    protected abstract int getReadOnlyIconRes();

    protected abstract int getDeclinedIconRes();

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
        final ItemViewHolder holder;
        // A fresh view gets its holder and listeners once; a recycled view keeps them, and only
        // its content is bound again below.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(getLayoutResId(), parent, false);
            holder = new ItemViewHolder(row);
            row.setTag(holder);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            if (holder.menuButton != null) {
                // The menu button shares the row's holder, so onClick tells the two apart by
                // comparing the view with holder.menuButton.
                holder.menuButton.setTag(holder);
                holder.menuButton.setOnClickListener(this);
            }
        } else {
            holder = (ItemViewHolder) row.getTag();
        }
        final FileListItem item = getItem(position);
        // These are set on every call, because a recycled row's holder would otherwise still point
        // at its previous item.
        holder.item = item;
        holder.position = position;
        final boolean pending = FileHelper.isPending(item);
        final boolean isDirectory = FileHelper.isDirectory(item);
        final String name = FileHelper.getName(item);
        final String hash = FileHelper.getHash(item);

        holder.name.setText(name);
        final long time = FileHelper.getLong(item, MngMetaInfElem.PROPERTY_TIMESTAMP);
        // A missing or zero timestamp gives an empty date, and then no comma is added to the
        // details.
        final String date = time > 0 ? DateFormat.getDateFormat(getContext()).format(new Date(time)) : "";
        // A queued upload has no element, so its size comes from the local file.
        final long size = pending ? item.file.length() : FileHelper.getLong(item, MngMetaInfElem.PROPERTY_SIZE);
        // Folders show only the date; files show the short size, then a comma and the date when
        // there is one.
        holder.details.setText(isDirectory ? date
                : Formatter.formatShortFileSize(getContext(), size) + (date.length() > 0 ? ", " + date : ""));
        // Rounding is reset on every bind, since the same view may have shown a thumbnail before;
        // only the thumbnail branch turns it back on.
        if (holder.icon instanceof RoundedImageView) {
            ((RoundedImageView) holder.icon).roundEnabled = false;
        }
        if (isDirectory) {
            holder.icon.setImageResource(getFolderIconRes(item));
        } else if (usesGridLayout() && hash != null && FileHelper.isImage(name)) {
            if (holder.icon instanceof RoundedImageView) {
                ((RoundedImageView) holder.icon).roundEnabled = true;
            }
            GlideHelper.getInstance().loadImage(hash, false, holder.icon, holder.icon);
        } else {
            holder.icon.setImageResource(FileHelper.getIconRes(name));
        }
        // Queued uploads get the highlighted background.
        row.setBackgroundResource(getItemBackgroundRes(pending));

        // A download through DownloadManager, else one run by the app itself.
        long done = item.getDownloadDone();
        // When the item's own total is negative, the in-app progress recorded for its path, if
        // any, is used instead.
        long total = item.getDownloadTotal();
        final TransferProgressListener.Progress progress = TransferProgressListener.getProgress(item.path);
        if (total < 0 && progress != null) {
            done = progress.done;
            total = progress.total;
        }
        if (holder.progressBar != null) {
            // A known total gives a bar out of 1000, so 250 of 1000 bytes done shows 250. A
            // transfer with no total yet spins, and a row with no transfer gets the subclass's
            // resting bar.
            if (total > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setMax(1000);
                holder.progressBar.setProgress((int) (done * 1000 / total));
            } else if (progress != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setIndeterminate(true);
            } else {
                bindProgressBar(holder);
            }
        }

        if (holder.checkBox != null) {
            // The listener is removed before setChecked so that restoring a recycled box reports
            // no change to the fragment, and it is attached again afterwards.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Boxes show only in selection mode and never on queued uploads.
            final boolean selecting = fragment.isBottomBarVisible() && !pending;
            holder.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
            // The path tag tells the fragment's listener which item changed.
            holder.checkBox.setTag(item.path);
            holder.checkBox.setChecked(selecting && fragment.isSelected(item.path));
            holder.checkBox.setOnCheckedChangeListener(fragment);
        }
        if (holder.menuButton != null) {
            // The menu button hides on queued uploads and whenever fragment.isSelectionAllowed()
            // returns true.
            holder.menuButton.setVisibility(pending || fragment.isSelectionAllowed() ? View.GONE : View.VISIBLE);
        }
        return row;
    }

    /**
     * Picks a folder icon by share state. A pending or unknown incoming share gets the invitation
     * icon and a rejected one the declined icon; an accepted one is writable or read-only. An
     * outgoing share gets its own icon, and a plain folder is default or read-only by write right.
     * It is called only for directories, whose element is always present.
     */
    private int getFolderIconRes(final FileListItem item) {
        final MngMetaInfElem elem = item.elem;
        if (elem.isIncomingShare()) {
            final Integer state = elem.getIntegerProperty(MngMetaInfElem.PROPERTY_INCOMING_SHARE_STATE);
            if (state == null || state == MngMetaInfElem.SHARE_STATE_PENDING) {
                return getInvitationIconRes();
            }
            if (state == MngMetaInfElem.SHARE_STATE_REJECTED) {
                return getDeclinedIconRes();
            }
            return item.canWrite() ? getIncomingShareIconRes() : getReadOnlyIconRes();
        }
        if (elem.isOutgoingShare()) {
            return getSharedFolderIconRes();
        }
        return item.canWrite() ? getDefaultFolderIconRes() : getReadOnlyIconRes();
    }

    @Override
    public final void onClick(final View v) {
        // The row and its menu button both carry the holder as their tag.
        final ItemViewHolder holder = (ItemViewHolder) v.getTag();
        final FileListItem item = holder.item;
        // The checks run in this order: menu button, queued upload (offer to cancel), selection
        // mode (toggle the box, which reports through the fragment's listener), folder, picture,
        // then any other file.
        if (v == holder.menuButton) {
            showActions(item);
        } else if (FileHelper.isPending(item)) {
            FileCancelDialogFragment.newInstance(item.file).show(fragment.getFragmentManager(), null);
        } else if (fragment.isBottomBarVisible() && holder.checkBox != null) {
            holder.checkBox.toggle();
        } else if (FileHelper.isDirectory(item)) {
            fragment.onPathAction(item.path, holder.position);
        } else if (FileHelper.isImage(FileHelper.getName(item))) {
            showGallery(item);
        } else {
            // Other files are fetched and opened by FileOpenTask with the same arguments the
            // actions dialog gets.
            new FileOpenTask(fragment.getActivity(), ActionType.OPEN).execute(fileArgs(item));
        }
    }

    @Override
    public final boolean onLongClick(final View v) {
        final ItemViewHolder holder = (ItemViewHolder) v.getTag();
        // Selection needs the bottom bar, which the chooser and search results hide.
        if (FileHelper.isPending(holder.item) || fragment.isSelectionAllowed()
                || fragment.bottomBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The first long press turns selection mode on. The pressed row is then ticked through the
        // fragment's own listener, as if its box had been checked, and the list is redrawn so that
        // every row shows its box.
        if (!fragment.isBottomBarVisible()) {
            fragment.setBottomBarVisible(true);
        }
        holder.checkBox.setTag(holder.item.path);
        fragment.onCheckedChanged(holder.checkBox, true);
        notifyDataSetChanged();
        return true;
    }

    /**
     * These are the arguments shared by the actions dialog and FileOpenTask: path, name, size (0
     * when unknown), hash and whether the item is a file.
     */
    private static Bundle fileArgs(final FileListItem item) {
        final Bundle b = new Bundle();
        b.putString(FileActionsDialog.argPath, item.path);
        b.putString(FileActionsDialog.argName, FileHelper.getName(item));
        b.putLong(FileActionsDialog.argSize, FileHelper.getLong(item, MngMetaInfElem.PROPERTY_SIZE));
        b.putString(FileActionsDialog.argHash, FileHelper.getHash(item));
        b.putBoolean(FileActionsDialog.argIsFile, !FileHelper.isDirectory(item));
        return b;
    }

    /**
     * Adds the share details to fileArgs and shows FileActionsDialog with the fragment as its
     * target, so the result goes back to the list.
     */
    private void showActions(final FileListItem item) {
        final Bundle b = fileArgs(item);
        b.putString(FileActionsDialog.argDialogTitle, FileHelper.getName(item));
        b.putString(FileActionsDialog.argLinkId, item.link == null ? null : item.link.getLinkId());
        b.putBoolean(FileActionsDialog.argIsInShare, item.elem.isIncomingShare());
        b.putBoolean(FileActionsDialog.argIsOutShare, item.elem.isOutgoingShare());
        b.putBoolean(FileActionsDialog.argCanWrite, item.canWrite());
        b.putBoolean(FileActionsDialog.argWithinIncShare, item.isWithinIncomingShare());
        final ArrayList<ShareInfo> shares = new ArrayList<>();
        // Each privileged user becomes a ShareInfo. Its write flag is true for rw, false for any
        // other privilege, and null when the entry carries no privilege. Every entry must be a
        // UserInfo.
        final Object users = item.elem.getProperty(MngMetaInfElem.PROPERTY_PRIVILEGED_USERS);
        // Anything other than a list leaves the share list empty, and the empty list is still
        // passed.
        if (users instanceof List) {
            for (Object user : (List<?>) users) {
                shares.add(new ShareInfo(((UserInfo) user).getName(), user instanceof UserPrivilegeInfo
                        ? ((UserPrivilegeInfo) user).getPrivileges() == UserPrivilegesType.rw : null));
            }
        }
        b.putParcelableArrayList(ShareDialogFragment.usersPrivilegesKey, shares);
        final FileActionsDialog dialog = new FileActionsDialog();
        dialog.setArguments(b);
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), null);
    }

    /** Opens the gallery over every picture of the list, at the tapped one. */
    private void showGallery(final FileListItem tapped) {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> hashes = new ArrayList<>();
        final ArrayList<String> paths = new ArrayList<>();
        final ArrayList<Integer> icons = new ArrayList<>();
        // start is the tapped item's index among the pictures only. With folders A and B and
        // pictures c and d, tapping d gives 1.
        int start = 0;
        for (int i = 0; i < getCount(); i++) {
            final FileListItem item = getItem(i);
            // Queued uploads get an empty name, so isImage rejects them and they stay out of the
            // gallery.
            final String name = FileHelper.isPending(item) ? "" : FileHelper.getName(item);
            if (!FileHelper.isDirectory(item) && FileHelper.isImage(name)) {
                // An identity check is enough here, because the tapped item came from getItem on
                // this same list.
                if (item == tapped) {
                    start = names.size();
                }
                names.add(name);
                hashes.add(FileHelper.getHash(item));
                paths.add(item.path);
                icons.add(FileHelper.getIconRes(name));
            }
        }
        // The extras are keyed with this prefix plus a name. The four lists are parallel, with one
        // entry per picture in list order.
        final String prefix = "pl.privozo.dysk.android.main.PreviewActivity.";
        fragment.startActivity(new Intent(fragment.getActivity(), PreviewActivity.class)
                .putStringArrayListExtra(prefix + "names", names)
                .putStringArrayListExtra(prefix + "hashes", hashes)
                .putStringArrayListExtra(prefix + "paths", paths)
                .putIntegerArrayListExtra(prefix + "icons", icons)
                .putExtra(prefix + "start_pos", start)
                .putExtra(prefix + "is_within_incoming_share", tapped.isWithinIncomingShare()));
    }
}
