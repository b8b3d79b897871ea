package com.belmenix.cmg.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.vending.licensing.PreferenceObfuscator;

/**
 * Dostęp do zapisanych danych CMG. Konfiguracja leży w pliku "CmgConfig" (klucze jak pola
 * {@link CmgConfig}), bo plik "GCM" jest czyszczony przy wyrejestrowaniu.
 */
public final class GcmPrefs {

	private GcmPrefs() {
	}

	/** zapisana konfiguracja; nigdy null, brakujące pola są null */
	public static CmgConfig getCmgConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences("CmgConfig", Context.MODE_PRIVATE);
		return new CmgConfig(sp.getString("serverUrl", null), sp.getString("senderId", null),
				sp.getString("appId", null), sp.getString("appVersion", null), sp.getString("msisdn", null));
	}

	/** zapisuje konfigurację; pole null usuwa swój klucz */
	public static void setCmgConfig(Context context, CmgConfig config) {
		context.getSharedPreferences("CmgConfig", Context.MODE_PRIVATE).edit().putString("serverUrl", config.serverUrl)
				.putString("senderId", config.senderId).putString("appId", config.appId)
				.putString("appVersion", config.appVersion).putString("msisdn", config.msisdn).commit();
	}

	/** zapisane (zakodowane) id rejestracyjne albo "" */
	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return new PreferenceObfuscator(sp, context).getString("registration_id", "");
	}

	public static void setGcmStatus(boolean status, Context context) {
		context.getSharedPreferences("ServiceGCMRegistration", Context.MODE_PRIVATE).edit()
				.putBoolean("gcmStatus", status).commit();
	}

	public static long getBackOffTime(Context context) {
		return context.getSharedPreferences("GCM", Context.MODE_PRIVATE).getLong("backOffTime", 2000L);
	}

	public static void setBackOffTime(long backOffTime, Context context) {
		context.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putLong("backOffTime", backOffTime).commit();
	}

	/** versionCode aplikacji albo Integer.MIN_VALUE, gdy nie da się go odczytać */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return Integer.MIN_VALUE;
		}
	}
}
