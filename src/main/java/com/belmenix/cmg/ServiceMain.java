/*
 * Dispatches CMG requests by intent action. IntentService delivers intents one at a time on a
 * worker thread; each branch starts its own thread for the slow work (register, unregister,
 * message download, error report, SMS), so onHandleIntent returns at once and the next request is
 * not held up. Actions not listed are ignored.
 */
package com.belmenix.cmg;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class ServiceMain extends IntentService implements CmgListener {
	private Handler handler;

	public ServiceMain() {
		super("ServiceMain");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so this Handler is bound to the main looper.
		handler = new Handler();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			Log.e("CMG Service", "Intent is null. Request rejected.");
		} else if (intent.getAction() == null) {
			Log.w("CMG Service", "Action is null. No action occurs.");
		} else if (intent.getAction().equals("com.belmenix.cmg.unregister")) {
			UnregisterThread thread = new UnregisterThread(
					getApplicationContext());

			// The listener is set before start so it is in place when the thread runs.
			thread.listener = this;
			thread.start();
		} else if (intent.getAction().equals("com.belmenix.cmg.register")) {
			RegisterThread thread = new RegisterThread(intent,
					getApplicationContext());

			thread.listener = this;
			thread.start();
		} else if (intent.getAction().equals(
				"com.belmenix.cmg.downloadMessage")) {
			String notificationUrl = intent.getExtras().getString(
					"fetch");
			String messageId = intent.getExtras()
					.getString("message_id");

			NotificationDownloader downloader = new NotificationDownloader(
					getApplicationContext(), notificationUrl, messageId);
			downloader.listener = this;
			downloader.start();

		} else if (intent.getAction().equals("com.belmenix.cmg.reportError")) {
			Bundle extras = intent.getExtras();
			// A report without extras is dropped.
			if (extras != null) {
				String errorMessage = extras.getString("error_description");
				ErrorReportThread thread = new ErrorReportThread(
						getApplicationContext(), errorMessage);
				thread.start();
			}

		} else if (intent.getAction().equals("com.belmenix.cmg.sendSms")) {
			new Thread(new SmsSender(this, intent)).start();
		}
	}

}
