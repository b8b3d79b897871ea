/*
 * Runs SIM activation in three steps: it asks the API to start activation for the stored IMSI,
 * blocks the thread running doRequest for up to one minute until SmsCodeReceiver fills in a
 * verification code, then sends that code back to the API. The receiver is registered in
 * onPreExecute and unregistered in onPostExecute, so it listens only while the task runs. The
 * Boolean outcome, or the PLAY13 error code, reaches handleResult. On success handleResult marks
 * the activity's IMSI active, retries login and closes the carrier terms dialog. The activity is
 * held weakly.
 */
package pl.privozo.dysk.android.login;

import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.api.ApiException;
import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.play.PlayApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.play.R;

final class ActivationTask extends ProgressDialogTask {
    /**
     * Broadcast action for incoming SMS messages, received only while the task is running.
     */
    private static final IntentFilter SMS_FILTER =
            new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * The wait loop reads verificationCode under this object's monitor and waits on that same
     * monitor.
     */
    private final SmsCodeReceiver smsReceiver = new SmsCodeReceiver();
    /**
     * Weak, so the task does not keep a finished activity in memory; handleResult skips the UI
     * steps once it has been cleared.
     */
    private final WeakReference<LoginActivity> activityRef;
    private final String imsi;

    public ActivationTask(final LoginActivity activity, final String imsi) {
        super(activity.getSupportFragmentManager());
        activityRef = new WeakReference<LoginActivity>(activity);
        this.imsi = imsi;
    }

    @Override
    protected final Object doRequest(final Object[] objects)
            throws ApiException, RequestDataValidationException {
        return awaitSmsAndActivate();
    }

    @Override
    protected final String[] getAllowedErrorCodes() {
        // Error codes that onErrorCode distinguishes; PLAY14 falls to that method's final else
        // branch.
        return new String[]{"PLAY10", "PLAY13", "PLAY14", "PLAY11"};
    }

    @Override
    protected final void onErrorCode(final ApiErrorException e, final String errorCode) {
        // PLAY13 is treated exactly like a successful activation.
        if ("PLAY13".equals(errorCode)) {
            handleResult(true);
        } else if ("PLAY10".equals(errorCode)) {
            final PlayApiErrorException pe = (PlayApiErrorException) e;
            // The error is reported only when it carries no details; the toast is shown either
            // way.
            if (pe.getDetails() == null) {
                ErrorReporter.report(pe, null);
            }
            OnetDiscApplication.showToast(R.string.play10_err);
        } else if ("PLAY11".equals(errorCode)) {
            OnetDiscApplication.showToast(R.string.play11_err);
        } else {
            OnetDiscApplication.showToast(R.string.play14_err);
        }
    }

    @Override
    protected final void onSuccess(final Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        OnetDiscApplication.getInstance().registerReceiver(smsReceiver, SMS_FILTER);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Pairs with the registration in onPreExecute, so the receiver is removed once the task
        // completes.
        OnetDiscApplication.getInstance().unregisterReceiver(smsReceiver);
        super.onPostExecute(result);
    }

    private Boolean awaitSmsAndActivate() throws ApiException, RequestDataValidationException {
        // Server call that starts activation; an ApiException here propagates, and no SMS wait
        // happens.
        OnetDiscApplication.apiClient.mobileApi.requestImsiActivation(imsi);

        OnetDiscApplication.showToast(R.string.activation_wait_for_sms);

        // wait for SMS
        String verificationCode;
        // wait() needs the receiver's monitor to be held. The loop recomputes the remaining time
        // on each wake, and swallows interrupts, so neither stretches the deadline. Example:
        // started at 1000 ms with the deadline at 61000, a wake at 21000 with no code waits 40000
        // ms more.
        synchronized (smsReceiver) {
            final long timeout = 60000L; // one minute
            long startTime = SystemClock.elapsedRealtime();
            long endTime = startTime + timeout;

            while (smsReceiver.verificationCode == null) {
                try {
                    long toWait = endTime - SystemClock.elapsedRealtime();
                    if (toWait <= 0) {
                        break;
                    }
                    smsReceiver.wait(toWait);
                } catch (final InterruptedException ignored) {
                }
            }

            // Null here means the minute passed without an SMS code.
            verificationCode = smsReceiver.verificationCode;
        }
        final Boolean result;
        if (verificationCode != null) {
            // activate with the code
            final IMSIRegistrationData data = (IMSIRegistrationData)
                    OnetDiscApplication.apiClient.mobileApi.activateImsi(imsi, verificationCode).data;
            // Only the IMSI_UNKNOWN status counts as success; every other status throws with the
            // raw status text.
            if (data.getStatusEnum() == IMSIRegistrationData.Status.IMSI_UNKNOWN) {
                result = true;
            } else {
                throw new ApiException("Unexpected IMSI check status value: " + data.getStatus());
            }
        } else {
            result = false;
        }
        return result;
    }

    private void handleResult(final Boolean result) {
        // Identity test against Boolean.TRUE. The true values passed here are autoboxed, and
        // autoboxing yields that cached instance.
        if (result == Boolean.TRUE) {
            OnetDiscApplication.showToast(R.string.activation_successfull);
            final LoginActivity activity = activityRef.get();
            if (activity != null) {
                // Setting the status to active first means the retried onLoginBtnClick no longer
                // diverts to the terms dialog, because that diversion requires IMSI_UNKNOWN.
                activity.updateImsiStatus(IMSIRegistrationData.Status.IMSI_ACTIVE, false);
                activity.onLoginBtnClick(null);
                // The tag matches the one showTerms uses, so this finds the open terms dialog.
                final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(CarrierTermsFragment.class.getName());
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        } else {
            OnetDiscApplication.showToast(R.string.activation_no_sms);
        }
    }
}
