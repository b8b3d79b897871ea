/*
 * Starts the automatic upload when the broadcast arrives, but only if the API client reports
 * active and the upload mode is not off.
 */
package pl.privozo.dysk.android.autoupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.privozo.dysk.android.OnetDiscApplication;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if(OnetDiscApplication.apiClient.isActive(true) && AutoUploadHelper.isAutoUploadEnabled()) {
			AutoUploadHelper.startUploadIfAllowed();
		}
	}
}
