package com.belmenix.cmg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.vending.licensing.PreferenceObfuscator;

import com.belmenix.cmg.gcm.Logger;
import com.belmenix.cmg.gcm.ResultCodes;

public class ReRegisterReceiver extends BroadcastReceiver {

	public ReRegisterReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.verbose("ReRegisterReceiver", "Performing reregistration");
		Registration registration = Registration.getInstance(context);
		
		// getInstance returns null until a sender id and app id are configured; in that case
		// nothing happens.
		if (registration != null) {
			int statusCode = StatusCodes.reregisterStart;
			Registration.notifyPendingTasks();

			final SharedPreferences prefs = Registration.getPreferences(context);
			PreferenceObfuscator encodedPrefs = new PreferenceObfuscator(prefs, context);

			String regid = encodedPrefs.getString("registration_id", "");
			if (regid.length() == 0) {
				regid = "";
			} else {
				// A missing stored version reads as Integer.MIN_VALUE.
				int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
				int currentVersion = Registration.getAppVersionCode(context);
				if (registeredVersion != currentVersion) {
					// App version changed - registration ID is invalid
					Logger.e("CMG", "App version changed or registration expired.");
					regid = "";
				} else {
					// check expiration
					long expirationTime = Registration.getPreferences(context).getLong(
							"onServerExpirationTimeMs", -1);
					// A missing expiry reads as -1, so it always counts as expired; e.g. an expiry
					// of 1000 ms is long past any current time.
					boolean expired = System.currentTimeMillis() > expirationTime;
					if (expired) {
						Logger.e("CMG", "App version changed or registration expired.");
						regid = "";
					}
				}
			}

			// Set on every path, to the stored id or to empty when it was missing or invalidated.
			registration.registrationId = regid;

			context.getSharedPreferences(
					"GCM", Context.MODE_PRIVATE).getInt(
					"apiLevelStatus", 0);

			boolean haveConnection = false;

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Connecting counts too, so a network still coming up does not skip the request.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				haveConnection = true;
			}

			if (haveConnection) {
				// ServiceMain runs a RegisterThread for this action, passing it the whole intent
				// with its cmg_data config.
				Intent serviceIntent = new Intent(context, ServiceMain.class);
				serviceIntent.setAction("com.belmenix.cmg.register");
				serviceIntent.putExtra("cmg_data", registration.config);
				context.startService(serviceIntent);

				registration.gcmInstance = GoogleCloudMessaging.getInstance(context);
				int resultCode = ResultCodes.registrationRequested;
			} else {
				registration.gcmInstance = GoogleCloudMessaging.getInstance(context);
				int resultCode = ResultCodes.noConnection;
			}
		}

	}

}
