package com.belmenix.cmg.gcm;

import java.io.Serializable;

/**
 * Konfiguracja CMG: adres serwera (zakończony "/"), identyfikator nadawcy GCM, identyfikator
 * aplikacji w CMG, wersja aplikacji i numer telefonu
 */
public final class CmgConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public String serverUrl;
	public String senderId;
	public String appId;
	public String appVersion;
	public String msisdn;

	public CmgConfig(String serverUrl, String senderId, String appId, String appVersion, String msisdn) {
		this.serverUrl = serverUrl;
		this.senderId = senderId;
		this.appId = appId;
		this.appVersion = appVersion;
		this.msisdn = msisdn;
	}
}
