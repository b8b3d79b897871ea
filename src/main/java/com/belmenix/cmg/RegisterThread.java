package com.belmenix.cmg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.Logger;
import com.belmenix.crypto.PayloadCipher;

/**
 * Thread wykonująca operację rejestracji
 */
public final class RegisterThread extends Thread {
	/** kontekst aplikacji, który rejestruje CMG */
	private Context context;

	/** obiekt, przez który następuje rejestracja do gcm */
	private GoogleCloudMessaging gcmRegistrar;

	/** id rejestracyjne z gcm */
	private String registrationId;

	/**
	 * Obiekt klasy {@link Intent} przekazywany przez konstruktor
	 */
	private Intent intent;

	CmgListener listener;

	/**
	 * konstruktor klasy
	 * 
	 * @param intent
	 *            obiekt klasy Intent z danymi rejestracji
	 * @param context
	 *            kontekst aplikacji
	 */
	public RegisterThread(Intent intent, Context context) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * Resolves the config, gets a registration ID, stores the API level, then posts the ID to the
	 * CMG server. The outcome branches follow postRegistration: 200, a negative value, another
	 * status, or a thrown IOException.
	 */
	@Override
	public final void run() {
		super.run();
		int code;
		try {
			Log.d("ThreadRegister", "Start register cmg");
			CmgConfig cmgConfig = GcmPrefs.getCmgConfig(context);

			if (cmgConfig.senderId == null || cmgConfig.appId == null) {
				// dane z SP są niekompletne
				Log.w("ThreadRegister", "Data from shared prefs are not complete. Read from intent");
				CmgConfig intentConfig = (CmgConfig) intent.getExtras().getSerializable("cmg_data");
				// Only senderId is checked on the intent's config, so its appId may still be null.
				if (intentConfig != null && intentConfig.senderId != null) {
					// dane poprawnie zostały wczytane z intentu
					Log.d("ThreadRegister", "Data from intent loaded");
					cmgConfig = intentConfig;
				} else {
					Log.w("ThreadRegister", "Data from intent are not complete");
				}
			}
			if (gcmRegistrar == null)
				gcmRegistrar = GoogleCloudMessaging.getInstance(context);
			SharedPreferences sp_GCMRegistration = context.getSharedPreferences("ServiceGCMRegistration", Context.MODE_PRIVATE);
			boolean cmgStatus = sp_GCMRegistration.getBoolean("gcmStatus", false);
			// The ID extra is reused only while the gcmStatus flag is true. The retry alarm below
			// puts the current ID into this extra, so a retry can skip a new GCM registration.
			if (cmgStatus && intent.getExtras().containsKey("ID")) {
				// mam juz gcmID
				Log.d("ThreadRegister", "CMG id is exist");
				registrationId = intent.getExtras().getString("ID");

			} else {
				if (cmgConfig.senderId != null) {
					Log.d("ThreadRegister", "Register gcm");
					registrationId = gcmRegistrar.register(cmgConfig.senderId);
				} else { // nie mam senderId, nie mogę zarejestrować gcm
					Log.e("ThreadRegister", "senderId is null! Not registered in server");
					try {
						code = StatusCodes.ERROR;
						Registration.flushPendingTasks();
						code = StatusCodes.ERROR;
						Registration.notifyPendingTasks();
						throw new IllegalArgumentException("senderId can not be null. GCM is not register!");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
			GcmPrefs.setGcmStatus(true, context);
			int status = Build.VERSION.SDK_INT;
			SharedPreferences sp = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("apiLevelStatus", status);
			editor.commit();

			code = StatusCodes.REGISTERED;
			Registration.notifyPendingTasks();
			{

				// rejestracja w serwerze CMG
				code = StatusCodes.REGISTERING;
				Registration.flushPendingTasks();
				if (cmgConfig.serverUrl == null) {
					Logger.warn("threadregister", "url== null. restoring config.");
					// przywrócenie konfiguracji
					Registration.getInstance(this.context);
				}
				// 200 means success. A negative value means the cipher was not initialized and
				// nothing was sent. Any other HTTP status is an error. Transport failures arrive
				// as IOException("SERVER ERROR") instead.
				int postCode = postRegistration(registrationId, cmgConfig);
				// zapisanie rejestracji w sp w zależności od wyniku postRegistration
				if (postCode == 200) {
					// zapisuje zakodowane regID
					SharedPreferences gcmPrefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
					PreferenceObfuscator encodedPrefs = new PreferenceObfuscator(gcmPrefs, context);
					if (encodedPrefs.mEditor == null) {
						encodedPrefs.mEditor = encodedPrefs.mPreferences.edit();
					}
					String encodedId = encodedPrefs.mObfuscator.obfuscate(registrationId, "registration_id");
					encodedPrefs.mEditor.putString("registration_id", encodedId);
					if (encodedPrefs.mEditor != null) {
						encodedPrefs.mEditor.commit();
						encodedPrefs.mEditor = null;
					}
					// aktualizuję wersję aplikacji i czas ważności rejestracji na serwerze
					int versionCode = GcmPrefs.getVersionCode(context);
					SharedPreferences.Editor gcmEditor = gcmPrefs.edit();
					gcmEditor.putInt("appVersion", versionCode);
					// Expiry is set 14 days ahead: 14 × 24 × 3600 × 1000 = 1209600000 ms.
					gcmEditor.putLong("onServerExpirationTimeMs", System.currentTimeMillis() + 1209600000L);
					gcmEditor.remove("backOffTime");
					gcmEditor.commit();
					// resetuje czas ponawiania
					GcmPrefs.setBackOffTime(2000L, context);
					code = StatusCodes.REGISTERED;
					Registration.flushPendingTasks();
					code = StatusCodes.REGISTERED;
					Registration.notifyPendingTasks();

				} else if (postCode < 0) {// błąd szyfrowania danych
					code = StatusCodes.UNREGISTERED;
					Registration.notifyPendingTasks();
				} else {
					// obsługa błędów, kod!=200
					code = StatusCodes.ERROR;
					Registration.flushPendingTasks();
					code = StatusCodes.UNREGISTERED;
					Registration.notifyPendingTasks();
				}

			}

		} catch (IOException ioe) {

			// Only "SERVICE_NOT_AVAILABLE" and "SERVER ERROR" are retried. Any other IOException
			// ends the run with no retry and no pending-task call.
			if (!ioe.getMessage().equals("SERVICE_NOT_AVAILABLE") && !ioe.getMessage().equals("SERVER ERROR"))
				return;
			// error from gcm allow retry
			if (ioe.getMessage().equals("SERVICE_NOT_AVAILABLE") || ioe.getMessage().equals("SERVER ERROR")) {
				// If maximum backoff time is not reached, resend the message
				// after some time
				long backoff = GcmPrefs.getBackOffTime(context);
				// Backoff doubles on each retry. Starting from 2000 ms, retries are scheduled
				// after 2000, 4000, 8000 and 16000 ms. Once the stored value reaches 32000, the
				// limit branch runs.
				if (backoff < 32000L) {
					code = StatusCodes.REGISTERING;
					new StringBuilder("Next registration try in ").append(backoff).append("ms");
					Registration.notifyPendingTasks();
					Intent intentSchedule = new Intent(context, ServiceMain.class);
					intentSchedule.setAction("com.belmenix.cmg.register");
					intentSchedule.putExtra("ID", registrationId);
					final long trigger = SystemClock.elapsedRealtime() + backoff;
					// With request code 0 and no flags, an existing matching PendingIntent is
					// returned unchanged and keeps the extras it was created with.
					PendingIntent pendingResult = PendingIntent.getService(context, 0, intentSchedule, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// ELAPSED_REALTIME counts time since boot, including sleep, but does not wake
					// the device. A due alarm fires when the device next wakes.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, trigger, pendingResult);
					// increase backoff exponentially
					GcmPrefs.setBackOffTime(2 * backoff, context);
					return;
				} else {
					// Resets the backoff for the next cycle and clears the GCM status flag set
					// earlier in this run.
					GcmPrefs.setBackOffTime(2000L, context);
					GcmPrefs.setGcmStatus(false, context);
					code = StatusCodes.RETRY_LIMIT_REACHED;
					Registration.flushPendingTasks();
					code = StatusCodes.UNREGISTERED;
					Registration.notifyPendingTasks();
					return; // do not try to register again
				}
			}
		} finally {
			// Drops the Context reference on every exit path, including the early returns.
			context = null;
		}
	}

	/**
	 * Metoda przeprowadzająca rejestrację CMG
	 * 
	 * @param registrationId
	 *            - klucz rejestracyjny uzyskany z serwera GCM
	 * @param config
	 *            - konfiguracja CMG ustalona w run
	 * @return kod http odpowiedzi serwera lub -1 przy błędzie szyfrowania
	 * @throws IOException
	 *             błąd transmisji
	 */
	private int postRegistration(String registrationId, CmgConfig config) throws IOException {
		// Builds a ;-separated key=value payload, encrypts it, and posts it with the cipher key as
		// the form fields "key" and "data".
		int responseStatus;

		// Przygotowanie parametrów POST
		String appId = config.appId;
		String applicationVersion = config.appVersion;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId can return null, for example without a SIM. The imsi field is then left
		// out.
		String imsi = tm.getSubscriberId();
		String app_version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app_version = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// When the version code cannot be read, the build_number segment is empty and leaves two
		// adjacent separators. The randomString(4) output is appended straight after the
		// application_version value with no separator.
		String data = "registration_id=" + registrationId + ";" + "application_id=" + appId + ";" + "platform_version="
				+ Build.VERSION.SDK_INT + ";" + ((app_version != null) ? "build_number=" + app_version : "") + ";" + "cmg_version="
				+ "2.2" + ";" + "application_version=" + applicationVersion + PayloadCipher.randomString(4);

		// msisdn takes precedence. imsi is added only when msisdn is null, and neither is added
		// when both are null.
		if (config.msisdn != null)
			data = "msisdn=" + config.msisdn + ";" + data;
		else {
			if (imsi != null)
				data = "imsi=" + imsi + ";" + data;
		}

		Logger.debug("ThreadRegister", "data: " + data);

		// encrypt data
		String key = "";
		PayloadCipher rsa = new PayloadCipher();
		rsa.init(context);
		// Without an initialized cipher nothing is sent and -1 is returned.
		if (!rsa.isInitialized()) {
			//cipher err
			int code = StatusCodes.CIPHER_ERROR;
			Registration.notifyPendingTasks();
			responseStatus = -1;
		}
		else {
			rsa.load(context);
			key = rsa.getKey();
			data = rsa.encrypt(data);

			Logger.info("ThreadRegister", "Register POST parameters:");
			Logger.info("ThreadRegister", "data: " + data);
			Logger.info("ThreadRegister", "key: " + key);

			// -------------------Utworzenie i obsłużenie połączenia HTTP--------------------

			// Utworzenie obiektu klienta (umożliwiającego komunikację HTTP)

			// ustawienie timeoutu połączenia na 4s
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout is set here; no read timeout is set.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);

			HttpClient client = new DefaultHttpClient(httpParameters);

			// serverUrl must already end with a path separator, since the endpoint name is
			// appended directly.
			String url = config.serverUrl + "register-android";

			Logger.debug("ThreadRegister", url);

			// przygotowanie obiektu zapytania
			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("data", data));

			// ustaw kodowanie na UTF-8
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = null;
			// Wysłanie zapytania(zawartego w obiekcie post) i oczekiwanie na odpowiedź
			try {
				// Any protocol or I/O failure, including one while reading the body, is rethrown
				// as IOException("SERVER ERROR"), which run retries with backoff.
				response = client.execute(post);
				// kod statusu odpowiedzi z serwera
				StatusLine status = response.getStatusLine();

				// Any status is returned as is; run treats only 200 as success.
				responseStatus = status.getStatusCode();
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream in = entity.getContent();

					Logger.debug("ThreadRegister", readStream(in));

					in.close();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// wyjątek IOException z komunikatem SERVER ERROR powoduje ponowienie
				// rejestracji po czasie backoff
				throw new IOException("SERVER ERROR");
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("SERVER ERROR");
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return responseStatus;
	}

	/**
	 * Metoda do konwersji InputStream to String
	 * 
	 * @param is
	 *            - strumień wejściowy do konwersji
	 * @return String uzyskany ze strumienia
	 */
	private static String readStream(InputStream is) {
		// Reads with the platform default charset and ends each line with "\n". A read error is
		// swallowed and the text read so far is returned. The stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();

	}
}
