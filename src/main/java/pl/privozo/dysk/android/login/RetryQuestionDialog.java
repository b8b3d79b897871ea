/*
 * View for RetryDialog, inflated from retry_question_dialog. It shows the warning title, the
 * subclass's message and a retry button wired back to the owning fragment.
 */
package pl.privozo.dysk.android.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.play.R;

final class RetryQuestionDialog extends BaseDialog {
	final RetryDialog owner;

	RetryQuestionDialog(RetryDialog retryDialog) {
		// Uses the fragment's activity as context, so it must be built while the fragment is
		// attached.
		super(retryDialog.getActivity());
		owner = retryDialog;
		setContentView(R.layout.retry_question_dialog);

		((TextView) findViewById(R.id.headerText)).setText(RetryDialog.getTitleResId());
		((TextView) findViewById(R.id.question_header_tv)).setText(retryDialog.getMessageResId());

		// Stored on the owner so that RetryDialog.onClick can tell a retry click from any other
		// view.
		retryDialog.yesButton = (Button) findViewById(R.id.yes_btn);
		retryDialog.yesButton.setOnClickListener(retryDialog);
		retryDialog.yesButton.setText(RetryDialog.getRetryButtonResId());

		Button left = (Button) findViewById(R.id.no_btn);
		retryDialog.hasSecondButton();
		// The second button is always hidden.
		left.setVisibility(View.GONE);
	}
}
