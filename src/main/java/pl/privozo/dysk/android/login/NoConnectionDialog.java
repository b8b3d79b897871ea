/*
 * Alert saying there is no connection. OK only closes it; Settings opens the system Wi-Fi settings
 * screen. The fragment itself listens to both buttons, and every click dismisses it.
 */
package pl.privozo.dysk.android.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.play.R;

public class NoConnectionDialog extends BaseDialogFragment implements android.content.DialogInterface.OnClickListener {

	/**
	 * The fully qualified class name, unique within the app.
	 */
	final static String TAG = NoConnectionDialog.class.getName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Wraps the activity in the AppCompat light dialog theme, so the alert's look does not
		// depend on the activity's theme.
		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
				R.style.Theme_AppCompat_Light_Dialog));
		b.setCancelable(true);
		b.setTitle(R.string.NoConnection);
		b.setMessage(R.string.NoConnectionMessage);
		b.setNeutralButton(R.string.ok, this);
		b.setPositiveButton(R.string.Settings, this);
		return b.create();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the positive Settings button launches an intent; the neutral OK button goes
		// straight to the dismiss.
		if (which == DialogInterface.BUTTON_POSITIVE)
			BrowserUtils.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		dismissAllowingStateLoss();
	}
}
