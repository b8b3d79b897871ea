/*
 * Single-button retry prompt shown after a failed IMSI check. Retrying restarts the check on the
 * hosting LoginActivity, and cancelling the prompt finishes the activity.
 */
package pl.privozo.dysk.android.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.privozo.dysk.play.R;

public final class ImsiCheckFailedDialog extends RetryDialog {
	@Override
	protected final boolean hasSecondButton() {
		return false;
	}

	@Override
	protected final int getMessageResId() {
		return R.string.imsi_check_failed;
	}

	@Override
	public final boolean retry() {
		LoginActivity loginActivity = (LoginActivity) getActivity();

		// Skips the restart when the fragment is detached, so the activity is never touched after
		// it has gone.
		if (loginActivity != null && isAdded()) {
			loginActivity.startImsiCheck();
		}
		return true;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		// This overrides the setCancelable(false) made inside RetryDialog.onCreateDialog, which
		// runs first through super. Back can cancel the dialog, but a touch outside it cannot.
		setCancelable(true);
		return dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
