/*
 * Runs the IMSI check through ProgressDialogTask. doRequest asks the mobile API about the stored
 * IMSI and returns the parsed status. onSuccess hands that status to
 * LoginActivity.updateImsiStatus, and both onError overloads open an ImsiCheckFailedDialog. The
 * activity is held only weakly, so a task that outlives the activity does not keep it in memory;
 * each callback does nothing once the reference has cleared.
 */
package pl.privozo.dysk.android.login;

import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.api.ApiException;
import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

final class ImsiCheckTask extends ProgressDialogTask {

	private final String imsi;
	/**
	 * Weak so that this background task never extends the activity's lifetime.
	 */
	private final WeakReference<LoginActivity> activityRef;

	ImsiCheckTask(LoginActivity activity, FragmentManager fragmentManager, String imsi) {
		super(fragmentManager);
		activityRef = new WeakReference<>(activity);
		this.imsi = imsi;
	}

	@Override
	protected final void onSuccess(Object result) {
		IMSIRegistrationData.Status status = (IMSIRegistrationData.Status) result;
		LoginActivity activity = activityRef.get();
		if (activity != null) {
			activity.updateImsiStatus(status, true);
		}
	}

	@Override
	protected final void onError(Throwable th, int errorMsgResId) {
		// Lets the base class handle the error first, then adds the retry prompt on top.
		super.onError(th, errorMsgResId);
		showFailureDialog();
	}

	@Override
	protected final void onError(Throwable th) {
		super.onError(th);
		showFailureDialog();
	}

	private void showFailureDialog() {
		LoginActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm == null) {
			return;
		}
		// A fresh dialog each time. Its retry calls startImsiCheck again, and cancelling it
		// finishes the activity.
		ImsiCheckFailedDialog fragment = new ImsiCheckFailedDialog();
		fragment.show(fm, null);
	}

	@Override
	protected final Object doRequest(Object[] params) throws ApiException, XmlSerializationException,
			RequestDataValidationException {

		IMSIRegistrationData response = OnetDiscApplication.apiClient.mobileApi.checkImsi(imsi).data;
		IMSIRegistrationData.Status status = response.getStatusEnum();
		// A status string that getStatusEnum cannot map gives null. It is turned into an
		// ApiException here instead of passing null on to onSuccess.
		if (status == null)
			throw new ApiException("Unexpected IMSI check status value: " + response.getStatus());
		return status;
	}
}
