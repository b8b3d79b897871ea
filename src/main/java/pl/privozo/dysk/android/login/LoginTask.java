/*
 * Runs the login in the background. onPreExecute shows a cancellable LoginCancelDialog. doRequest
 * records NO_CONNECTION when offline; otherwise it starts the proxy service and calls the API
 * client's login with the device IMSI. onPostExecute dismisses the dialog, and the returned
 * Boolean says whether login succeeded.
 */
package pl.privozo.dysk.android.login;

import android.support.v4.app.FragmentManager;

import pl.privozo.dysk.android.AsyncApiTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.ProgressDialogFragment;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.ApiErrorCodes;

public final class LoginTask extends AsyncApiTask {
	private final String login;
	private final String password;
	private boolean saveCredentials;
	private boolean autoLogin;
	private ProgressDialogFragment progressDialog;
	private FragmentManager fragmentManager;

	@Override
	protected final Object doRequest(Object[] params) {
		String imsi = OnetDiscApplication.getInstance().deviceInfo.getImsi();
		Boolean apiResult;
		// Offline is checked before anything else, so the proxy service is never started without a
		// connection.
		if (BrowserUtils.isOffline()) {
			OnetDiscApplication.apiClient.setStatus(ApiErrorCodes.NO_CONNECTION);
			apiResult = false;
		} else {
			ProxyService.start();
			if (!OnetDiscApplication.apiClient.login(imsi, login, saveCredentials, password, autoLogin))
				apiResult = false;
			else
				apiResult = true;
		}
		return apiResult;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Relies on onPreExecute having set progressDialog. The state-loss variant avoids an
		// exception if the activity has already saved its state.
		progressDialog.dismissAllowingStateLoss();
	}

	/**
	 * Parameter order differs from field order: login, saveCredentials, fragment manager, then
	 * password.
	 */
	LoginTask(String login, boolean saveCredentials, FragmentManager fragmentManager, String password) {
		this.login = login;
		this.saveCredentials = saveCredentials;
		this.fragmentManager = fragmentManager;
		this.password = password;
		// No parameter sets this, so every login from this task is sent with autoLogin true.
		this.autoLogin = true;
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new LoginCancelDialog();
		progressDialog.show(fragmentManager, null);
		super.onPreExecute();
	}
}
