/*
 * Base for retry prompts that cannot be cancelled. onCreateDialog builds a RetryQuestionDialog,
 * which fills in the title, message and retry label and registers this fragment as the retry
 * button's listener. Clicking that button calls retry(), and every click dismisses the fragment.
 */
package pl.privozo.dysk.android.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.play.R;

public abstract class RetryDialog extends BaseDialogFragment implements android.view.View.OnClickListener {
	protected abstract int getMessageResId();

	protected abstract boolean hasSecondButton();

	protected abstract boolean retry();

	/**
	 * Assigned by RetryQuestionDialog's constructor; it is null until onCreateDialog has run.
	 */
	Button yesButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		return new RetryQuestionDialog(this);
	}

	protected static int getTitleResId() {
		return R.string.warning;
	}

	protected static int getRetryButtonResId() {
		return R.string.retry;
	}

	public void onClick(View v) {
		if (v == yesButton) {
			// The boolean returned by retry() is ignored here.
			retry();
		}
		dismissAllowingStateLoss();
	}
}
