/*
 * Delivers one login status to LoginActivity.handleLoginState while holding the activity's
 * monitor, so it cannot interleave with other code synchronized on the activity.
 */
package pl.privozo.dysk.android.login;

final class LoginStepRunnable implements Runnable {

	final int status;
	final LoginActivity activity;

	LoginStepRunnable(LoginActivity activity, int status) {
		this.activity = activity;
		this.status = status;
	}

	@Override
	public final void run() {
		synchronized (activity) {
			activity.handleLoginState(status);
		}
	}
}
