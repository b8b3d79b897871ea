package com.belmenix.cmg.analytics;

/**
 * Ekran statystyk: wiadomość odebrana
 */
public final class MessageReceivedScreen {
	@Override
	public String toString() {
		return "cmg_message_received";
	}
}
