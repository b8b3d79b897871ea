/*
 * Builds analytics hit maps and sends them through one lazily created Google Analytics tracker.
 * Every hit starts from campaign(), which adds campaign name and id keys when data is present;
 * screen views and events then add their own type and fields. Callers obtain the reporter through
 * getInstance, which binds the tracker to the application context.
 */
package com.belmenix.cmg.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import pl.privozo.dysk.play.resources.AnalyticsIds;

/**
 * Wysyła statystyki CMG przez tracker skonfigurowany plikiem cmg_analytics
 */
public final class AnalyticsReporter {
	private static AnalyticsReporter instance;

	public final Tracker tracker;

	private AnalyticsReporter(Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(AnalyticsIds.cmg_analytics);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. The application context is
	 * used so the singleton holds no activity.
	 */
	public static synchronized AnalyticsReporter getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsReporter(context.getApplicationContext());
		}
		return instance;
	}

	/** odsłona ekranu (nazwa = toString() obiektu ekranu) */
	public void reportScreenLaunch(Object screen, AnalyticsData data) {
		Map<String, String> hit = campaign(data);
		hit.put("&t", "screenview");
		hit.put("&cd", screen.toString());
		tracker.send(hit);
	}

	/** wynik pobrania wiadomości */
	public void reportFetch(Context context, boolean ok) {
		// Fetch events are sent without campaign keys.
		tracker.send(event("fetch", ok ? "ok" : "error", null));
	}

	/** przycisk OK / Anuluj w oknie wiadomości */
	public void reportDialog(boolean ok, AnalyticsData data) {
		tracker.send(event("dialog", ok ? "ok" : "cancel", data));
	}

	/** kliknięcie lub usunięcie powiadomienia (akcja z BroadcastReceiverAnalytics) */
	void reportNotification(String action, AnalyticsData data) {
		tracker.send(event("notification", action, data));
	}

	private static Map<String, String> event(String category, String action, AnalyticsData data) {
		Map<String, String> hit = campaign(data);
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		return hit;
	}

	/**
	 * A null data gives an empty map, while a non-null data with null ids still puts both keys
	 * with null values.
	 */
	private static Map<String, String> campaign(AnalyticsData data) {
		Map<String, String> hit = new HashMap<String, String>();
		if (data != null) {
			hit.put("&cn", data.campaignId);
			hit.put("&ci", data.dispatchId);
		}
		return hit;
	}
}
