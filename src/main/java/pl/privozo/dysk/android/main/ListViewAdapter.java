/*
 * Supplies the list layout's resources to FileListAdapter, which does all the binding and click
 * handling. It keeps usesGridLayout false, so pictures show a plain file icon rather than a
 * thumbnail.
 */
package pl.privozo.dysk.android.main;

import android.view.View;

import java.util.ArrayList;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;

/**
 * List variant. It uses the row layout and small folder icons.
 */
public final class ListViewAdapter extends FileListAdapter {

	public ListViewAdapter(BaseFileListFragment fragment, ArrayList<FileListItem> items) {
		super(fragment, items);
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.list_item;
	}

	@Override
	protected final void bindProgressBar(ItemViewHolder holder) {
		// With no transfer to show, the bar is hidden and set back to indeterminate, ready for the
		// next transfer that has no total.
		holder.progressBar.setVisibility(View.GONE);
		holder.progressBar.setIndeterminate(true);
	}

	@Override
	protected final int getItemBackgroundRes(boolean isHighlighted) {
		// FileListAdapter passes true for queued uploads, so they get the pending background.
		return isHighlighted ? R.drawable.list_item_bg_pending_selector : R.drawable.list_item_bg_selector;
	}

	@Override
	protected final int getSharedFolderIconRes() {
		return R.drawable.ic_list_folder_shared;
	}

	@Override
	protected final int getIncomingShareIconRes() {
		return R.drawable.ic_list_folder_incoming_share;
	}

	@Override
	protected final int getDefaultFolderIconRes() {
		return R.drawable.ic_list_folder_default;
	}

	@Override
	protected final int getInvitationIconRes() {
		return R.drawable.ic_list_folder_invitation;
	}

	@Override
	protected final int getReadOnlyIconRes() {
		return R.drawable.ic_list_folder_read_only;
	}

	@Override
	protected final int getDeclinedIconRes() {
		return R.drawable.ic_list_folder_declined;
	}
}
