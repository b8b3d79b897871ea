package pl.privozo.dysk.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Arrays;

import pl.privozo.dysk.api.NetworkException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.play.R;

/**
 * A server request run off the main thread. doRequest does the work; onPostExecute hands the
 * result to onSuccess, an allowed server error code to onErrorCode, a lost session to the api
 * client (its listeners return to login) and any other failure to onError.
 */
public abstract class AsyncApiTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Throwable failure;

    protected abstract Result doRequest(Params... params) throws Exception;

    @Override
    protected final Result doInBackground(final Params... params) {
        try {
            return doRequest(params);
        } catch (final Exception e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Result result) {
        final Throwable th = failure;
        if (th == null) {
            onSuccess(result);
        } else if (th instanceof AuthorizationErrorException) {
            OnetDiscApplication.apiClient.handleAuthorizationError((AuthorizationErrorException) th);
        } else if (th instanceof ApiErrorException
                && Arrays.asList(getAllowedErrorCodes()).contains(((ApiErrorException) th).getErrorCode())) {
            onErrorCode((ApiErrorException) th, ((ApiErrorException) th).getErrorCode());
        } else if (th instanceof NetworkException || th instanceof IOException) {
            onError(th, R.string.NoConnectionMessage);
        } else {
            onError(th);
        }
    }

    protected void onSuccess(final Result result) {
    }

    /** Server error codes that reach onErrorCode; the others go to onError. */
    protected String[] getAllowedErrorCodes() {
        return new String[0];
    }

    protected void onErrorCode(final ApiErrorException e, final String code) {
    }

    protected void onError(final Throwable th) {
        OnetDiscApplication.showToast(R.string.general_ex_txt);
    }

    /** A failure with a known message, e.g. no connection. */
    protected void onError(final Throwable th, final int msgRes) {
        OnetDiscApplication.showToast(msgRes);
    }

    /** Runs the task (execute under the name the dialogs call). */
    public final AsyncTask<Params, Progress, Result> start(final Params... params) {
        return execute(params);
    }
}
