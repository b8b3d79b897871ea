/*
 * Receives GCM broadcasts and hands real messages to ServiceMain for download. Send errors and
 * server-side deleted-message notices are only logged; any other message type is forwarded as a
 * downloadMessage intent when it carries a "fetch" extra, together with its "message_id", and is
 * otherwise dropped.
 */
package com.belmenix.cmg;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.belmenix.cmg.gcm.Logger;

@SuppressLint("DefaultLocale")
public class GcmMessageBroadcastReceiver extends BroadcastReceiver {
	Intent serviceIntent = null;
	PendingIntent pendingIntent = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		int receivedStatus = StatusCodes.messageReceived;
		Registration.notifyPendingTasks();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		
		// The constant comes first, so a null message type falls through to the message branch.
		if ("send_error".equals(messageType)) {
			Logger.verbose("GcmMessageBroadcastReceiver", "Send error: "
										+ intent.getExtras().toString());
		} else if ("deleted_messages".equals(messageType)) {
			Logger.verbose("GcmMessageBroadcastReceiver", "Deleted messages "
								+ "on server: "
										+ intent.getExtras().toString());
		} else {
			Intent serviceIntent = new Intent(context, ServiceMain.class);
		
			if (intent.getExtras().getString("fetch") != null) {
				// Logs every extra with its value and class before forwarding.
				for (String key : intent.getExtras().keySet()) {
					Object obj = intent.getExtras().get(key);
					Log.d("GcmMessageBroadcastReceiver", String.format("%s %s (%s)", key, obj.toString(), obj.getClass().getName()));
				}
				
				serviceIntent.putExtra("fetch", intent.getExtras().getString(
														"fetch"));
				serviceIntent.putExtra("message_id", intent.getExtras()
														.getString("message_id"));
				// ServiceMain matches this action and starts a NotificationDownloader with the
				// fetch URL and message id.
				serviceIntent
						.setAction("com.belmenix.cmg.downloadMessage");
				context.startService(serviceIntent);
			} else {
				int noFetchStatus = StatusCodes.noFetchExtra;
				Registration.notifyPendingTasks();
			}
		}
	}
}
