package com.belmenix.cmg.analytics;

/**
 * Ekran statystyk: okno wiadomości otwarte
 */
public final class ScreenLaunchEvent {
	@Override
	public String toString() {
		return "cmg_dialog";
	}
}
