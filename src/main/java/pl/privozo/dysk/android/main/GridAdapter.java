/*
 * Grid form of FileListAdapter: it reports a grid layout, inflates file_grid_item, and supplies
 * the big folder icons and the grid background selectors. Every other part of the adapter is left
 * to FileListAdapter.
 */
package pl.privozo.dysk.android.main;

import java.util.ArrayList;

import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;

public final class GridAdapter extends FileListAdapter {

	public GridAdapter(BaseFileListFragment fragment, ArrayList<FileListItem> items) {
		super(fragment, items);
	}

	@Override
	protected final boolean usesGridLayout() {
		return true;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.file_grid_item;
	}

	/**
	 * Left empty, so grid cells bind no progress bar.
	 */
	@Override
	protected final void bindProgressBar(ItemViewHolder holder) {
	}

	@Override
	protected final int getItemBackgroundRes(boolean isHighlighted) {
		// Highlighted items get the pending selector, and all others get the plain grid selector.
		return isHighlighted ? R.drawable.grid_item_bg_pending_selector : R.drawable.grid_item_bg_selector;
	}

	@Override
	protected final int getSharedFolderIconRes() {
		return R.drawable.ic_list_folder_shared_big;
	}

	@Override
	protected final int getIncomingShareIconRes() {
		return R.drawable.ic_list_folder_incoming_share_big;
	}

	@Override
	protected final int getDefaultFolderIconRes() {
		return R.drawable.ic_list_folder_default_big;
	}

	@Override
	protected final int getInvitationIconRes() {
		return R.drawable.ic_list_folder_invitation_big;
	}

	@Override
	protected final int getReadOnlyIconRes() {
		return R.drawable.ic_list_folder_read_only_big;
	}

	@Override
	protected final int getDeclinedIconRes() {
		return R.drawable.ic_list_folder_declined_big;
	}
}
