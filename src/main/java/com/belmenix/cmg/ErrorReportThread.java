/*
 * Sends an error description to the CMG server on a background thread. run reads the stored config
 * and registration id, encrypts a short key=value payload with Cryptor and posts it together with
 * the key as a form, then only logs the outcome. Nothing is retried and no result reaches the
 * caller.
 */
package com.belmenix.cmg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.Logger;
import com.belmenix.crypto.Cryptor;
import com.belmenix.crypto.ResponseDecoder;

public final class ErrorReportThread extends Thread {
	private Context context;
	private String errorMessage;

	/**
	 * Runs on the caller's thread, so the message is logged even if run later aborts.
	 */
	public ErrorReportThread(Context context, String errorMessage) {
		super();
		this.context = context;
		this.errorMessage = errorMessage;
		Logger.info("ThreadErrorReporter", "Sending error with message: "
				+ errorMessage);
	}

	@Override
	public final void run() {
		super.run();
		CmgConfig cfg = GcmPrefs.getCmgConfig(context);
		String regid = GcmPrefs.getRegistrationId(context);
		// A report is only sent once the device holds a registration id.
		if (regid == null || regid.length() == 0) {
			Logger
					.verbose("ThreadErrorReporter",
							"No reg id- aborting sending error report");
			return;
		}

		Cryptor cryptor = new Cryptor();
		cryptor.init(context);
		cryptor.loadKey(context);

		String randomToken = Cryptor.randomToken(4);
		// Payload format is registration_id=<id>;error=<message> followed directly by the random
		// token, e.g. id "abc" and message "boom" give "registration_id=abc;error=boom" plus the
		// token.
		String data = "registration_id" + "=" + regid + ";"
				+ "error" + "=" + errorMessage
				+ randomToken;
		String encryptedData = cryptor.encrypt(data);

		// The key travels next to the ciphertext as the "key" form field.
		String base64aesKey = cryptor.getKey();
		Logger.verbose("ThreadErrorReporter", "data: " + data);
		// The path is appended without a separator, so a serverUrl ending in "/api/" gives
		// "/api/report-error".
		String myUrl = cfg.serverUrl + "report-error";

		HttpPost post = new HttpPost(myUrl);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("data", encryptedData));
		pairs.add(new BasicNameValuePair("key", base64aesKey));

		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpParams httpParameters = new BasicHttpParams();

		// Only connecting is limited to 4 seconds; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse response = httpclient.execute(post);

			int responseCode = response.getStatusLine().getStatusCode();
			byte[] byteResponse;
			HttpEntity entity = response.getEntity();
			// The body is read only for logging; its content does not change what happens next.
			if (entity != null) {
				InputStream instream = entity.getContent();
				byteResponse = NotificationDownloader.readStream(instream);
				Logger.verbose("ThreadErrorReporter", ResponseDecoder.decode(
						byteResponse));
				instream.close();
			}

			// Only 200 and 404 are logged; other status codes pass silently.
			if (responseCode == 200) {
				Logger.info("ThreadErrorReporter", "Error report successfull");
			} else if (responseCode == 404) {
				Logger.info("ThreadErrorReporter",
						"Server responded 404- reg_id not found");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each run builds its own client, so its connection manager is shut down whatever
			// happened above.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
