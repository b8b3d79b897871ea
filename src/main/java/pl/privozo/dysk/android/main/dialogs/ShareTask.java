/*
 * Sends one share change for the owner's folder to the API and reflects the result in the owner's
 * dialog. A null privilege revokes the user's share; FALSE grants read and TRUE grants read and
 * write. onPreExecute shows a progress dialog under progressTag, and onPostExecute looks it up and
 * dismisses it after refreshing the list. On success the share entry takes the new privilege and
 * is added to the owner's list if absent. Two API error codes get their own toasts; the owner's
 * path, list and header views must already be set by ShareInfoDialog.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.ProgressDialogFragment;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRuntimeException;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.play.R;

/**
 * Responsible for sharing files between users.
 */
class ShareTask extends AsyncApiTask {
    /** Owner. */
    final ShareDialogFragment owner;
    /** Share privilege. */
    private final Boolean privilege;
    /** Share entry. */
    private final ShareInfo share;
    /** Share message. */
    private final String message;

    /**
     * Instantiates a new share task.
     *
     * @param owner     the owner
     * @param share     email to whom the file will be shared
     * @param privilege selected privilege
     * @param message   the message
     */
    ShareTask(final ShareDialogFragment owner, final ShareInfo share, final Boolean privilege, final String message) {
        this.owner = owner;
        this.share = share;
        this.privilege = privilege;
        this.message = message;
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        // The two codes that onErrorCode below tells apart.
        return new String[]{"P1", "S2"};
    }

    @Override
    protected final Object doRequest(final Object[] args) throws ApiRuntimeException, ShareOperationErrorException, XmlSerializationException, AuthTokenValidationException, DataListExceededValidationException, FilenameValidationException, InputDataListElemsValidationException, InputDataValidationException, PathLengthValidationException, ServerException {
        // Uses the path argument, not the title shown in the header.
        String dirPath = owner.getArguments().getString(FileActionsDialog.argPath);
        // Removes the existing share.
        if (privilege == null) {
            final List<UserInfo> users = new ArrayList<>(0);
            users.add(new UserInfo(share.email));
            OnetDiscApplication.apiClient.revokeShares(dirPath, users);
        } else {
            List<UserPrivilegeInfo> users = new ArrayList<>(0);
            // TRUE maps to rw and FALSE maps to r.
            users.add(new UserPrivilegeInfo(share.email, (privilege ? UserPrivilegesType.rw : UserPrivilegesType.r)));
            OnetDiscApplication.apiClient.grantShares(dirPath, users, message);
        }
        // The result carries no data; onPostExecute casts it to Boolean.
        return Boolean.TRUE;
    }

    @Override
    protected final void onSuccess(final Object result) {
        // The privilege is stored on the entry only once the request has gone through, so a failed
        // request leaves the entry as it was.
        share.privilege = privilege;
        // contains matches by email, so an existing entry is not added twice; a new user typed
        // into the email input is appended here.
        if (!owner.shares.contains(share)) {
            owner.shares.add(share);
        }
        OnetDiscApplication.showToast(R.string.share_state_chg_succ, new Object[]{owner.path});
        ProxyService.refresh();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // Rebinds every row from the entries and recomputes the header visibility, since the list
        // may have gained its first entry.
        super.onPostExecute((Boolean) result);
        ((ArrayAdapter) owner.usersList.getAdapter()).notifyDataSetChanged();
        int visibility = owner.shares.isEmpty() ? View.GONE : View.VISIBLE;
        owner.usersTitle.setVisibility(visibility);
        owner.usersHeader.setVisibility(visibility);
        // The fragment manager is null once the owner is detached, and then the progress dialog is
        // not dismissed here.
        final FragmentManager fragmentManager = owner.getFragmentManager();
        if (fragmentManager != null) {
            final ProgressDialogFragment progressFragment = (ProgressDialogFragment)
                    fragmentManager.findFragmentByTag(ShareDialogFragment.progressTag);
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String errorCode) {
        int errorResId;
        // P1 also closes the share dialog. Any other code keeps it open, shows the generic message
        // and is sent to ErrorReporter.
        if ("P1".equals(errorCode)) {
            errorResId = R.string.p1_nx_folder;
            owner.dismissAllowingStateLoss();
        } else {
            errorResId = R.string.share_chg_s2_generic;
            ErrorReporter.report(e, null);
        }
        OnetDiscApplication.showToast(errorResId, new Object[]{owner.path});
        ProxyService.refresh();
    }

    @Override
    protected void onPreExecute() {
        // Shown before the base pre-execute step, under the tag onPostExecute uses to find it.
        new ProgressDialogFragment().show(owner.getFragmentManager(), ShareDialogFragment.progressTag);
        super.onPreExecute();
    }
}
