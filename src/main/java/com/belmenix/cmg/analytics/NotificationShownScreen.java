package com.belmenix.cmg.analytics;

/**
 * Ekran statystyk: powiadomienie pokazane
 */
public final class NotificationShownScreen {
	@Override
	public String toString() {
		return "cmg_notification_shown";
	}
}
