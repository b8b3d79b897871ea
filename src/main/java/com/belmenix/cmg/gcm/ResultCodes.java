/*
 * Two distinct integer results for a re-registration attempt: requested, or no connection.
 */
package com.belmenix.cmg.gcm;

/**
 * Wyniki ponownej rejestracji
 */
public final class ResultCodes {
	public static final int registrationRequested = 1;
	public static final int noConnection = 2;

	private ResultCodes() {
	}
}
