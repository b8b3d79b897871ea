/*
 * Handles clicks from both bottom-bar containers of a BaseFileListFragment. The constant buttons
 * (add, type, camera, search, sort) forward to the owner's hooks or open a feature. Any other id
 * acts on the selection, and only when the selection is not empty. Each selection action decides
 * whether the bar closes; closing it through setBottomBarVisible also clears the selection.
 */
package pl.privozo.dysk.android.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.openintents.filemanager.IntentFilterActivity;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.main.dialogs.ConfirmDeleteDialog;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.dialogs.PublicLinkDialog;
import pl.privozo.dysk.android.main.dialogs.SearchDialogFragment;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.play.R;

final class BottomBarClickListener implements View.OnClickListener {
    final BaseFileListFragment owner;

    BottomBarClickListener(final BaseFileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.bottom_add_btn) {
            owner.onAddClicked();
        } else if (id == R.id.bottom_type_btn) {
            owner.onTypeClicked();
        } else if (id == R.id.bottom_camera_btn) {
            // pendingAction is set first so that, if permission must be asked, the owner's
            // onRequestPermissionsResult replays takePhoto after a grant under request code 2.
            owner.pendingAction = BaseFileListFragment.actionTakePhoto;
            Analytics.trackEvent("camera", "taking photos opened");
            BrowserUtils.prepareUpload();
            if (BaseActivity.isMarshmallowOrLater() && ContextCompat.checkSelfPermission(owner.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                owner.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            } else {
                owner.takePhoto();
            }
        } else if (id == R.id.bottom_search_btn) {
            // Search needs the root status ProxyService already holds. Without it, a toast
            // explains why nothing opens.
            if (ProxyService.getStatus(false).first == null) {
                OnetDiscApplication.showToast(R.string.search_no_root);
            } else {
                new SearchDialogFragment().show(owner.getFragmentManager(), null);
            }
        } else if (id == R.id.bottom_sort_btn) {
            owner.onSortClicked();
        } else if (!owner.selected.isEmpty()) {
            boolean hideBar = true;
            if (id == R.id.bottom_dwn_btn) {
                // More than 100 items are refused, and the bar stays open so the user can trim the
                // selection.
                if (owner.selected.size() > 100) {
                    hideBar = false;
                    OnetDiscApplication.showToast(R.string.grp_dwn_size_exceeded);
                } else {
                    hideBar = true;

                    final Intent pickIntent = new Intent(owner.getActivity(),
                            IntentFilterActivity.class)
                            .setAction("pl.privozo.dysk.action.PICK_DIRECTORY");

                    final Bundle bundle = new Bundle();
                    bundle.putBoolean(FileActionsDialog.argShouldBeSent, false);
                    bundle.putBoolean(FileActionsDialog.argIsFile, false);
                    bundle.remove(FileActionsDialog.argIsOpenable);
                    bundle.putStringArrayList(FileActionsDialog.argSelectedNames, owner.getSelectedPaths());
                    pickIntent.putExtras(bundle);

                    // Started from the activity, so the result with request code 2 goes to the
                    // activity and not to the fragment's onActivityResult.
                    owner.getActivity().startActivityForResult(pickIntent, 2);
                }
            } else if (id == R.id.bottom_del_btn) {
                // The bar stays open while the delete dialog decides. The dialog gets the live
                // selection list and the owner's fragment id.
                hideBar = false;
                final ConfirmDeleteDialog deleteDialog =
                        ConfirmDeleteDialog.newInstanceForItems(owner.selected, owner.getId());
                deleteDialog.show(owner.getFragmentManager(), null);
            } else if (id == R.id.bottom_lnk_btn) {
                hideBar = true;

                final PublicLinkDialog linkDialog =
                        PublicLinkDialog.newInstanceFromItem(owner.selected.get(0));
                linkDialog.show(owner.getFragmentManager(), null);
            } else if (id == R.id.bottom_mov_btn) {
                // The bar stays open until the fragment's onActivityResult handles request code 1
                // and hides it.
                hideBar = false;
                owner.startActivityForResult(new Intent(owner.getActivity(), ChooserActivity.class), 1);
            }

            if (hideBar) {
                owner.setBottomBarVisible(false);
            }
        }
    }
}
