package com.belmenix.cmg.analytics;

/**
 * Ekran statystyk: okno wiadomości otwarte
 */
public final class DialogScreen {
	@Override
	public String toString() {
		return "cmg_dialog";
	}
}
