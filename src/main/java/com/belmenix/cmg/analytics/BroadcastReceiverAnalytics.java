/*
 * Receives notification broadcasts, records the action with its campaign data, then launches the
 * wrapped intent. An "activity" action starts it as an activity with FLAG_ACTIVITY_NEW_TASK,
 * needed when starting from a receiver; a "service" action starts it as a service.
 */
package com.belmenix.cmg.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Odbiera kliknięcie ("activity", "service") i usunięcie ("delete") powiadomienia: zapisuje
 * statystykę i uruchamia intencję wiadomości
 */
public class BroadcastReceiverAnalytics extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AnalyticsData data = (AnalyticsData) intent.getSerializableExtra("analytics_data");
		Intent target = intent.getParcelableExtra("intent");
		AnalyticsReporter.getInstance(context).reportNotification(action, data);
		// The hit is sent before this check, so a delete, or a broadcast without a target, is
		// still recorded.
		if (target == null) {
			return;
		}
		if ("activity".equals(action)) {
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(target);
		} else if ("service".equals(action)) {
			context.startService(target);
		}
	}
}
