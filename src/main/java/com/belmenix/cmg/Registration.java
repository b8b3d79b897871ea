/*
 * Holds the process-wide registration state, that is the registration id, the GCM instance and the
 * CMG config, plus helpers for the shared "GCM" preferences and the app's version code.
 */
package com.belmenix.cmg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedList;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;

public final class Registration {

	private static LinkedList<Object> pendingTasks;
	public static Registration instance = null;

	String registrationId;
	GoogleCloudMessaging gcmInstance;
	CmgConfig config;

	/**
	 * Returns null while the stored config lacks a sender id or app id. The first call that finds
	 * both creates the single instance from that config; later calls return it unchanged even if
	 * the stored config changes.
	 */
	public static Registration getInstance(Context context) {

		Registration result = null;
		CmgConfig cfg = GcmPrefs.getCmgConfig(context);
		if (cfg.senderId != null && cfg.appId != null) {
			String serverUrl = cfg.serverUrl;
			String senderId = cfg.senderId;
			String cmgAppId = cfg.appId;
			String msisdn = cfg.msisdn;
			String appVersion = cfg.appVersion;

			if (Registration.instance == null) {
				Registration.instance = new Registration(serverUrl, senderId,
						cmgAppId, msisdn, appVersion);
			}

			result = instance;
		}
		return result;
	}

	private Registration() {
		Registration.pendingTasks = new LinkedList<Object>();
	}

	private Registration(String serverUrl, String senderId, String cmgAppId,
			String msisdn, String appVersion) {
		Registration.pendingTasks = new LinkedList<Object>();

		this.config = new CmgConfig(serverUrl, senderId, cmgAppId, appVersion,
				msisdn);

	}

	public static void flushPendingTasks() {
		if (Registration.pendingTasks != null) {
			for (Object obj : Registration.pendingTasks) {
			}

		}
	}

	public static void notifyPendingTasks() {
		if (Registration.pendingTasks != null) {
			for (Object obj : Registration.pendingTasks) {
			}
		}
	}

	/**
	 * The same private file from which ReRegisterReceiver reads the app version and the expiry
	 * time.
	 */
	static SharedPreferences getPreferences(Context context) {

		return context.getSharedPreferences("GCM", Context.MODE_PRIVATE);

	}

	/**
	 * Reads this app's own versionCode; a lookup failure is rethrown as a RuntimeException.
	 */
	static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

}
