/*
 * Registers an account by email and password through ProgressDialogTask. On success it shows a
 * toast, switches LoginActivity out of register mode and clicks the login button to log straight
 * in. Error codes MOB2 and MOB3 go to onErrorCode. There MOB2 shows the email-registered message,
 * and for other codes the status in the exception's details chooses the toast. Unexpected statuses
 * are also sent to ErrorReporter.
 */
package pl.privozo.dysk.android.login;

import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.error.RegistrationFailedDetails;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.mobile.RegistrationFailedErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.play.R;

final class RegistrationTask extends ProgressDialogTask {

	private final String password;
	private final String email;
	private final WeakReference<LoginActivity> activityRef;

	public RegistrationTask(FragmentManager fragmentManager, LoginActivity activity, String email, String password) {
		super(fragmentManager);
		activityRef = new WeakReference<>(activity);
		this.email = email;
		this.password = password;
	}

	@Override
	protected final String[] getAllowedErrorCodes() {
		// Names the API error codes this task handles itself in onErrorCode.
		return new String[] { "MOB2", "MOB3" };
	}

	@Override
	protected final Object doRequest(Object[] params) throws XmlSerializationException, RequestDataValidationException {
		OnetDiscApplication.apiClient.mobileApi.register(email, password);
		// The value only marks success; onSuccess ignores it.
		return Boolean.TRUE;
	}

	@Override
	protected final void onErrorCode(ApiErrorException e, String errorCode) {

		int messageId;
		if ("MOB2".equals(errorCode)) {
			messageId = R.string.generic_email_registered;
		} else {
			// Assumes that every code other than MOB2 arrives as a
			// RegistrationFailedErrorException; any other exception type here throws
			// ClassCastException.
			RegistrationFailedDetails details = ((RegistrationFailedErrorException) e).getDetails();
			if (details != null) {
				// Status -41 gives the same message as MOB2. Status 2 is reported and shows a
				// password-syntax message. Status 5 shows a dedicated message for Onet mail
				// addresses, and for other addresses it is reported with the email. Any other
				// status is reported and falls back to the generic MOB3 message.
				switch (details.getStatus()) {
					case -41: {
						messageId = R.string.generic_email_registered;
						break;
					}
					case 2: {
						ErrorReporter.report(e, " code:2");
						messageId = R.string.incorrect_pass_syntax;
						break;
					}
					case 5: {
						if (Strings.isOnetMailAddress(email)) {
							messageId = R.string.onet_poczta_email_not_registered;
						} else {
							ErrorReporter.report(e, "code:5 email:" + email);
							messageId = R.string.LoginIncorrectEmail;
						}
						break;
					}
					default: {
						ErrorReporter.report(e, email + " code: " + details.getStatus());
						messageId = R.string.mob3_generic;
						break;
					}
				}
			} else {
				// Without details, the status cannot be read, so the generic message is used.
				ErrorReporter.report(e, email + " no details");
				messageId = R.string.mob3_generic;
			}
		}
		OnetDiscApplication.showToast(messageId);
	}

	@Override
	protected final void onSuccess(Object result) {
		OnetDiscApplication.showToast(R.string.registration_succeeded);
		LoginActivity loginActivity = activityRef.get();
		if (loginActivity != null) {
			loginActivity.setRegisterMode(false, false);
			// Reuses the login button's click handler to start logging in right after leaving
			// register mode.
			loginActivity.loginButton.performClick();
		}
	}
}
