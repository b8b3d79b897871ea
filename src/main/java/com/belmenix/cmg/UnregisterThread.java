package com.belmenix.cmg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.Logger;
import com.belmenix.crypto.PayloadCipher;

/**
 * Wątek wyrejestrowujący z CMG i GCM
 */
public final class UnregisterThread extends Thread {

	/** kontekst aplikacji, w którym działa wątek */
	private Context context;

	CmgListener listener;
	private GoogleCloudMessaging gcmRegistrar;

	/**
	 * Konstruktor tworzący wątek wyrejestrowujący
	 * 
	 * @param context
	 *            kontekst aplikacji
	 */
	public UnregisterThread(Context context) {
		this.context = context;
	}

	/**
	 * Posts the unregistration to the CMG server first, then calls gcmRegistrar.unregister(). Stored GCM
	 * data is cleared only on HTTP 200.
	 */
	@Override
	public final void run() {
		super.run();

		try {
			int code;

			String reg = GcmPrefs.getRegistrationId(context);
			
			// An empty stored ID ends the run with no server call and no pending-task
			// notification.
			if (reg.length() == 0) {
				Logger.warn("ThreadUnregister", "Couldn't find registration id- aborting unregistration");
				return;
			}
			int status = postUnregistration(reg);

			if(gcmRegistrar==null)
				gcmRegistrar = GoogleCloudMessaging.getInstance(context);
			
			// Reached whenever postUnregistration returns, whatever the status, including -1. An
			// IOException from it skips this call.
			gcmRegistrar.unregister();// unregister z google
			
			
			if (status == 200) {

				// wyczyszczenie danych GCM przy wyrejestrowaniu
				SharedPreferences gcmPrefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
				SharedPreferences.Editor gcmPrefsEditor = gcmPrefs.edit();
				// Clears the whole "GCM" file, including registration_id, appVersion and
				// onServerExpirationTimeMs written by RegisterThread.
				gcmPrefsEditor.clear();
				gcmPrefsEditor.commit();
				code = StatusCodes.UNREGISTERED;
				Registration.flushPendingTasks();
				code = StatusCodes.UNREGISTERED;
				Registration.notifyPendingTasks();

			} else if (status < 0) {
				code = StatusCodes.REGISTERED;
				Registration.notifyPendingTasks();
			} else {

				code = StatusCodes.ERROR;
				Registration.flushPendingTasks();
				code = StatusCodes.UNREGISTERED;
				Registration.notifyPendingTasks();

			}
		} catch (IOException ioe) {
			int code;
			// błąd inny niż SERVER ERROR z postUnregistration
			if (!ioe.getMessage().equals("SERVER ERROR")) {
				code = StatusCodes.UNREGISTERED;
				Registration.flushPendingTasks();
				code = StatusCodes.GCM_ERROR;
				Registration.notifyPendingTasks();
			}

			if (ioe.getMessage().equals("SERVER ERROR")) {
				// If maximum backoff time is not reached, resend the message
				// after some time
				long backoff = GcmPrefs.getBackOffTime(context);
				// Uses the same stored backoff as RegisterThread, so both share one ladder: 2000,
				// 4000, 8000 and 16000 ms, then the limit at 32000.
				if (backoff < 32000L) {
					// schedule a retry of the unregistration
					Intent intentSchedule = new Intent(context, ServiceMain.class);
					// The retry intent carries no extras. The next run reads the ID again from
					// GcmPrefs.
					intentSchedule.setAction("com.belmenix.cmg.unregister");
					final long trigger = SystemClock.elapsedRealtime() + backoff;
					PendingIntent pendingResult = PendingIntent.getService(context, 0, intentSchedule, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, trigger, pendingResult);
					// increase backoff exponentially
					GcmPrefs.setBackOffTime(2 * backoff, context);
					return;
				} else {
					// Only flushPendingTasks is called on reaching the limit; no
					// notifyPendingTasks follows.
					GcmPrefs.setBackOffTime(2000L, context);
					code = StatusCodes.RETRY_LIMIT_REACHED;
					Registration.flushPendingTasks();

					return;
				}
			}
		} finally {
			// Drops the Context reference on every exit path.
			context = null;
		}
	}

	/**
	 * Metoda przeprowadzająca wyrejestrowanie z CMG
	 *
	 * @param registrationId
	 *            - klucz rejestracyjny uzyskany z serwera GCM
	 * @return kod http odpowiedzi serwera lub -1 przy błędzie szyfrowania
	 * @throws IOException
	 *             z komunikatem SERVER ERROR przy błędzie transmisji
	 */
	private int postUnregistration(String registrationId) throws IOException {
		int responseStatus;
		// get imsi
		TelephonyManager telm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telm.getSubscriberId();
		if (imsi == null) {
			// A missing IMSI becomes "0", so the imsi check below always passes and the payload
			// always starts with msisdn= or imsi=.
			imsi = "0";
		}
		// Przygotowanie parametrów POST
		CmgConfig config = GcmPrefs.getCmgConfig(context);
		// The randomString(4) output is appended straight after the registration ID with no
		// separator.
		String data = "application_id=" + config.appId + ";registration_id=" + registrationId + "" + PayloadCipher.randomString(4);

		if (config.msisdn != null)
			data = "msisdn=" + config.msisdn + ";" + data;
		else {
			if (imsi != null)
				data = "imsi=" + imsi + ";" + data;
		}

		Logger.debug("ThreadUnregister", "data: " + data);

		// encrypt data
		String key = "";
		PayloadCipher rsa = new PayloadCipher();
		rsa.init(context);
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

			// -------------------Utworzenie i obsłużenie połączenia HTTP--------------------

			// Utworzenie obiektu klienta (umożliwiającego komunikację HTTP)

			// ustawienie timeoutu połączenia na 4s
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout is set here; no read timeout is set.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);

			HttpClient client = new DefaultHttpClient(httpParameters);

			String url = config.serverUrl + "unregister";

			Logger.debug("ThreadUnregister", url);

			// przygotowanie obiektu zapytania
			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", data));
			params.add(new BasicNameValuePair("key", key));

			try {
				// No charset is given, so the library's default form charset applies, unlike the
				// UTF-8 used for registration.
				post.setEntity(new UrlEncodedFormEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HttpResponse response = null;
			// Wysłanie zapytania(zawartego w obiekcie post) i oczekiwanie na odpowiedź
			try {
				// Every transport failure becomes IOException("SERVER ERROR"), the only message
				// run retries.
				response = client.execute(post);
				// kod statusu odpowiedzi z serwera
				StatusLine status = response.getStatusLine();

				responseStatus = status.getStatusCode();
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream in = entity.getContent();
					// The body is closed without being read.
					in.close();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// wyjątek IOException z komunikatem SERVER ERROR powoduje ponowienie
				// wyrejestrowania po czasie backoff
				throw new IOException("SERVER ERROR");
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("SERVER ERROR");
			}
		}
		return responseStatus;
	}
}
