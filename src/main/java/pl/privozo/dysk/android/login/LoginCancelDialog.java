/*
 * Progress dialog for login. Cancelling it writes CANCELLED into the shared API client's status.
 */
package pl.privozo.dysk.android.login;

import android.content.DialogInterface;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.ProgressDialogFragment;
import pl.privozo.dysk.api.ApiErrorCodes;

public final class LoginCancelDialog extends ProgressDialogFragment {
	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		OnetDiscApplication.apiClient.setStatus(ApiErrorCodes.CANCELLED);
	}
}
