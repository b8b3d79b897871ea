/*
 * Text watcher that ticks the activity's remember checkbox after every edit of the watched field;
 * the other two callbacks do nothing.
 */
package pl.privozo.dysk.android.login;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginFieldWatcher implements TextWatcher {
	/**
	 * rememberCheckBox must already be assigned on this activity before the first edit, or
	 * afterTextChanged throws NullPointerException.
	 */
	final LoginActivity activity;

	LoginFieldWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		activity.rememberCheckBox.setChecked(true);
	}
}
