/*
 * Receiver bound to one MainActivity: any broadcast it is registered for makes that activity run
 * updateQuota, whatever the intent carries.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QuotaRefreshReceiver extends BroadcastReceiver {

	final MainActivity activity;

	QuotaRefreshReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.updateQuota();
	}
}
