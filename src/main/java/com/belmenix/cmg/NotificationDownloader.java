/*
 * Runs as a one-shot background thread that fetches one message from a URL, checks its RSA
 * signature and posts it as a system notification. run() drives the flow: fetchNotificationJson
 * sends an encrypted request and returns verified JSON or null, then the JSON's fields pick the
 * click intent, an optional dialog page, the icons and a layout. Instance fields carry optional
 * JSON values from the parsing steps to the building steps of that single run. run() clears the
 * context in its finally block, so an instance cannot be run again.
 */
package com.belmenix.cmg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.belmenix.crypto.HexCodec;
import com.belmenix.crypto.PayloadCipher;
import com.belmenix.cmg.analytics.AnalyticsData;
import com.belmenix.cmg.analytics.AnalyticsReporter;
import com.belmenix.cmg.analytics.BroadcastReceiverAnalytics;
import com.belmenix.cmg.analytics.MessageReceivedScreen;
import com.belmenix.cmg.analytics.NotificationShownScreen;
import com.belmenix.cmg.gcm.ActionIntentFactory;
import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.Logger;
import com.belmenix.cmg.gcm.PublicKeyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import pl.privozo.dysk.play.resources.LayoutIds;
import pl.privozo.dysk.play.resources.StringIds;
import pl.privozo.dysk.play.resources.ViewIds;

@SuppressLint("DefaultLocale")
public final class NotificationDownloader extends Thread {
	private Context context;
	private String messageId;
	private String url;
	private NotificationManager notificationManager;

	Intent dialogIntent = null;
	PendingIntent contentIntent = null;

	/**
	 * Stays SMALL1 when the JSON has no "type" key or has a value other than big1, big2 or small1.
	 */
	private int Layout_Type = LayoutType.SMALL1;
	CmgListener listener;
	/**
	 * These optional values from the JSON stay null when their key is absent.
	 */
	private String bigPicUrl;
	private String smallPicUrl;
	private String statusPicId;

	/**
	 * Used both as the share intent's data URI and as its EXTRA_TEXT.
	 */
	private String shareText;

	/**
	 * A settings action needs both the package and the activity name.
	 */
	private String settingsPackage;
	private String settingsActivity;

	/**
	 * Only stores its inputs; all network and notification work happens in run() once the thread
	 * is started.
	 */
	public NotificationDownloader(Context context, String url, String messageId) {
		this.context = context;
		this.messageId = messageId;
		this.url = url;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run() {
		super.run();
		// Gives this worker thread its own Looper; Looper.prepare throws if it has already been
		// called on the same thread.
		Looper.prepare();

		try {
			// Created before any parsing so the campaign and dispatch ids set below travel with
			// every later report and with every intent that carries this object.
			AnalyticsData data = new AnalyticsData(context);
			AnalyticsReporter.getInstance(context).tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
			AnalyticsReporter.getInstance(context).reportScreenLaunch(new MessageReceivedScreen(), data);

			// Null covers a failed request, a non-200 status, a missing or wrong signature and
			// unparseable JSON; run reports any of these as a failed fetch.
			JSONObject json = fetchNotificationJson(this.url);
			if (json == null) {
				AnalyticsReporter.getInstance(context).reportFetch(context, false);
				return;
			}

			Log.d("ThreadMessageDownloader", json.toString());

			try {
				for (String file : context.getFilesDir().list()) {				
					// Saved dialog pages are named "<millis>_dialog.html", as created further
					// down, and the prefix is parsed back as a timestamp; pages older than 48 h
					// (172,800,000 ms) are removed.
					if(file.endsWith("_dialog.html") && Long.valueOf((String) file.subSequence(0, file.indexOf("_dialog.html"))) < (System.currentTimeMillis() - 48 * 60 * 60 * 1000)){ 
						context.deleteFile(file);
					}
				}

				String actionType = json.getString("action_type");
				// Any action type containing "nop" in any case, such as "NOP", means there is
				// nothing to show, yet it still counts as a successful fetch.
				if (actionType.toLowerCase().contains("nop")) {
					int status = StatusCodes.NOP;
					Registration.notifyPendingTasks();
					AnalyticsReporter.getInstance(context).reportFetch(context, true);
					return;
				}

				// getString throws when a key is missing, which jumps to the outer catch and
				// reports a parse error.
				data.campaignId = json.getString("campaignID");
				data.dispatchId = json.getString("dispatchID");

				JSONObject jsonNotification = (JSONObject) json.get("notification");

				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// Icon resource ids come from shared preferences and default to 0 when they were
				// never stored.
				int notif_res_small = context.getSharedPreferences("notif_res", Context.MODE_PRIVATE).getInt("notif_res_small", 0);
				int notif_res_large = context.getSharedPreferences("notif_res", Context.MODE_PRIVATE).getInt("notif_res_large", 0);

				Bitmap bitLarge = BitmapFactory.decodeResource(context.getResources(), notif_res_large);
				String title = (String) jsonNotification.get("title");
				String text = (String) jsonNotification.get("text");

				Notification.Builder builder = new Notification.Builder(context);
				builder.setSmallIcon(notif_res_small).setLargeIcon(bitLarge).setContentTitle(title).setContentText(text);
				builder.setAutoCancel(true);

				//***********Load Layout Type if Exists
				try {
					// The layout key is optional; a missing key is swallowed and Layout_Type keeps
					// its value.
					String layout = (String) json.get("type");
					if ("big1".equals(layout)) 
						Layout_Type = LayoutType.BIG1;
					else 
					if ("big2".equals(layout))
						Layout_Type = LayoutType.BIG2;
					else 
					if ("small1".equals(layout))
						Layout_Type = LayoutType.SMALL1;
				} catch (JSONException e) {
				}

				//************ Load Image Urls
				try {
					bigPicUrl = json.getString("bigPicUrl");
				} catch (JSONException e) {
				}
				try {
					smallPicUrl = json.getString("smallPicUrl");
				} catch (JSONException e) {
				}

				try {
					statusPicId = json.getString("statusPicId");
				} catch (JSONException e) {
				}

				//*********Buttons
				// Share
				try {
					shareText = (String) json.get("buttonShare");
				} catch (JSONException e) {

				}

				// Settings
				try {
					settingsPackage = (String) json.get("buttonSettingsPackage");
				} catch (JSONException e) {

				}

				try {
					settingsActivity = (String) json.get("buttonSettingsActivity");
				} catch (JSONException e) {

				}

				try {
					// A "dialog" object makes the click open ActivityDialog; without one, get
					// throws and the catch below asks ActionIntentFactory for an intent based on
					// action_type.
					JSONObject jsonDialog = (JSONObject) json.get("dialog");
					dialogIntent = new Intent(this.context, ActivityDialog.class);
					dialogIntent.putExtra("analytics_data", data);

					try {
						String dialogUrl = jsonDialog.getString("link");
						Logger.log("ThreadMessageDownloader", dialogUrl);  
						// The timestamp prefix is the format that the cleanup loop at the top of
						// run parses.
						String filename = System.currentTimeMillis()+"_dialog.html";

						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(dialogUrl);
						try {
							HttpResponse response = client.execute(get);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								try {
									try (FileOutputStream fos = this.context.openFileOutput(filename, Context.MODE_PRIVATE)) {
										resEntity.writeTo(fos);
									}
									// NO_HISTORY is added only after the page has been written out
									// in full.
									dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								} catch(Exception e) {
									e.printStackTrace();
									// a partly written page is dropped: reading it back below fails as a failed download does
									context.deleteFile(filename);
								}
								finally {
									// Reads the saved page back in 1024-byte chunks so its image
									// references can be checked before the file name is handed to
									// the dialog.
									FileInputStream fis = this.context.openFileInput(filename);
									StringBuffer fileContent = new StringBuffer("");
									byte[] buffer = new byte[1024]; 
									int read;
									while ((read = fis.read(buffer)) != -1) {
										fileContent.append(new String(buffer, 0, read));
									}
									fis.close();

									// dialogs referring to non-inline images are dropped
									if(hasExternalImages(fileContent) ){
										int status = StatusCodes.IMAGE_ERROR;
										Registration.notifyPendingTasks();
										context.deleteFile(filename);
									}
									else{
										dialogIntent.putExtra("filename", filename);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Added whenever the JSON has a link, so the dialog gets the URL even when
						// the download failed or the page was dropped.
						dialogIntent.putExtra("dialogUrl", dialogUrl);
					} catch (JSONException je) {
						Logger.log("ThreadMessageDownloader", "No dialog url in JSON file- setting simple dialog");
					}
					dialogIntent.putExtra("action_type", actionType);
					// A fresh timestamp action gives each dialog intent a distinct action, which
					// also means it never equals the sendSms action tested below.
					dialogIntent.setAction(System.currentTimeMillis() + "");
					dialogIntent.putExtra("json", json.toString());
				} catch (JSONException e) {
					dialogIntent = ActionIntentFactory.create(json, context, actionType);
				}

				// CONTENTS INTENT

				if (dialogIntent.getAction() != null && dialogIntent.getAction().equals("com.belmenix.cmg.sendSms")) {
					contentIntent = createAnalyticsIntent(context, "service", dialogIntent, data);
				} else if (canResolve(dialogIntent)) { 
					contentIntent = createAnalyticsIntent(context, "activity", dialogIntent, data);
				} else { // nothing can handle the intent
					AnalyticsReporter.getInstance(context).reportFetch(context, false);
					return;
				}

				builder.setContentIntent(contentIntent);

				// The delete intent passes through the same analytics receiver, so a dismissal can
				// be reported with the same data.
				builder.setDeleteIntent(createAnalyticsIntent(context, "delete", dialogIntent, data));


				//Set Large Icon Image as Small Image
				Bitmap bitmap = downloadBitmap(smallPicUrl);
				if (bitmap != null) {					
					Bitmap croppedBitmap =null;

					// Centre-crops to a square, e.g. 400x300 gives x = 200 - 150 = 50 and a
					// 300x300 crop, while 300x400 gives y = 50.
					if(bitmap.getWidth()>=bitmap.getHeight())
					    croppedBitmap = Bitmap.createBitmap(bitmap,bitmap.getWidth()/2 - bitmap.getHeight()/2,0,bitmap.getHeight(), bitmap.getHeight());

					else{
						croppedBitmap = Bitmap.createBitmap(bitmap,0,bitmap.getHeight()/2 - bitmap.getWidth()/2,bitmap.getWidth(), bitmap.getWidth());              
					}
					if (croppedBitmap != null) {
						// createBitmap can hand back the source object itself, so the original is
						// recycled only when a new bitmap was made.
						if (croppedBitmap != bitmap) bitmap.recycle();
						bitmap = croppedBitmap;  
					}

					// The square is then scaled to the platform's large-icon size.
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) context.getResources()
							.getDimension(android.R.dimen.notification_large_icon_width),
							(int) context.getResources()
							.getDimension(android.R.dimen.notification_large_icon_height), true);
					if (scaledBitmap != null) {
						if (scaledBitmap != bitmap) bitmap.recycle();
						bitmap = scaledBitmap;  
					}
					builder.setLargeIcon(bitmap);
				}

				if (statusPicId != null) {
					// The JSON names a drawable; getIdentifier returns 0 when no drawable has that
					// name, and the default small icon is then kept.
					int idRes = context.getResources().getIdentifier(statusPicId.trim(), "drawable", context.getPackageName());

					if (idRes > 0) {
						builder.setSmallIcon(idRes);
					} else {
						Log.e("ThreadMessageDownloader", "Small(status) icon res id not found");
					}
				}

				if (Layout_Type == LayoutType.BIG1 || Layout_Type == LayoutType.BIG2) {

					// Big layouts need API 16 or later; on older versions the code falls through
					// to the plain notification at the end.
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						bitmap = downloadBitmap(bigPicUrl);

						if (bitmap != null) {
							// Scales to the screen width with the same aspect ratio; a 600x300
							// picture on a 1080-wide screen becomes 1080x540.
							Bitmap scaledPicture = scaleImages(bitmap);
							if (scaledPicture != null) {
								if (scaledPicture != bitmap) bitmap.recycle();
								bitmap = scaledPicture;
							}
						}
						Notification.BigPictureStyle bigPicStyle = null;			

						// When the big picture could not be downloaded, neither big layout is
						// built and the plain notification below is shown.
						if (bitmap != null) {//bitmap
							PendingIntent piShare = null;

							if (shareText != null) {
								try {
									Intent intentShare = new Intent(Intent.ACTION_SEND, Uri.parse(shareText));
									intentShare.setType("text/plain");
									intentShare.putExtra(Intent.EXTRA_TEXT, shareText);
									intentShare.putExtra(Intent.EXTRA_SUBJECT, title);
									// The current time is used as the request code so each
									// PendingIntent is created separately instead of matching an
									// earlier one.
									piShare = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), Intent.createChooser(intentShare, "Udost\u0119pnij link"), 0);
								} catch (Exception e) {
									Log.e("ThreadMessageDownloader", "Cannot find activity for that share intent");
									e.printStackTrace();
								}
							}

							PendingIntent piSettings = null;

							if ((settingsPackage != null) && (settingsActivity != null)) {
								try {
									Intent intent = new Intent();
									intent.setClassName(settingsPackage, settingsActivity);
									// Attached only when the named activity resolves on this
									// device.
									if(canResolve(intent)) piSettings = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
								} catch (Exception e) {
									Log.e("ThreadMessageDownloader", "Cannot find configuration activity");
									e.printStackTrace();
								}
							}


							// BIG2 uses the platform's big picture style, and share and settings
							// become action buttons.
							if(Layout_Type == LayoutType.BIG2)
							{
								bigPicStyle = new Notification.BigPictureStyle()
								.bigPicture(bitmap)
								.setBigContentTitle(title)
								.setSummaryText(text);

								builder.setStyle(bigPicStyle);
								if (piShare != null) {
									builder.addAction(android.R.drawable.ic_menu_share, context.getString(StringIds.share), piShare);
								}

								if (piSettings != null) {
									builder.addAction(android.R.drawable.ic_menu_preferences, context.getString(StringIds.settings), piSettings);
								}
							}
							else if(Layout_Type == LayoutType.BIG1)
							{
								// BIG1 builds the notification first and then swaps in a custom
								// expanded view; the share and settings buttons are made visible
								// only when their intents exist.
								Notification notif = builder.build();

								RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_big);
								contentView.setImageViewBitmap(ViewIds.bigpic, bitmap);
								contentView.setTextViewText(ViewIds.bigTitle, title);
								contentView.setTextViewText(ViewIds.bigContent, text);

								if (piShare != null) {
									contentView.setOnClickPendingIntent(ViewIds.btn_share, piShare);
									contentView.setViewVisibility(ViewIds.btn_share,View.VISIBLE);
								}

								if (piSettings != null) {
									contentView.setOnClickPendingIntent(ViewIds.btn_settings, piSettings);
									contentView.setViewVisibility(ViewIds.btn_settings,View.VISIBLE);
								}


								notif.bigContentView = contentView;

								// The id is the current time cast to int, so each message posts a
								// new notification rather than replacing an earlier one.
								notificationManager.notify((int)System.currentTimeMillis(), notif);
								AnalyticsReporter.getInstance(context).reportScreenLaunch(new NotificationShownScreen(), data);
								AnalyticsReporter.getInstance(context).reportFetch(context, true);
								int status = StatusCodes.NOTIFICATION_SHOWN;
								Registration.notifyPendingTasks();
								// Returns here so the plain notification after the if block is not
								// posted as well.
								return;
							}
						}
					}

				}

				// Reached for SMALL1, for API levels below 16, and when the big picture failed.
				Notification notification = builder.build();
				notificationManager.notify((int)System.currentTimeMillis(), notification);

				AnalyticsReporter.getInstance(context).reportScreenLaunch(new NotificationShownScreen(), data);
				AnalyticsReporter.getInstance(context).reportFetch(context, true);
				int status = StatusCodes.NOTIFICATION_SHOWN;
				Registration.notifyPendingTasks();
				return;

			} catch (JSONException e) {
				e.printStackTrace();
				AnalyticsReporter.getInstance(context).reportFetch(context, false);
				int status = StatusCodes.PARSE_ERROR;
				Registration.notifyPendingTasks();
				return;
			}

		} finally {
			// Drops the context reference once run ends, whatever path it took.
			context = null;
		}
	}

	/**
	 * Returns null when the URL is malformed or the download fails, and passes on decodeStream's
	 * result, which is null when the bytes are not a decodable image.
	 */
	private static Bitmap downloadBitmap(String photoUrl) {
		// builds up from the given URL
		Bitmap bitmap = null;
		URL url;
		try {
			url = new URL(photoUrl);
			try (InputStream in = url.openConnection().getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	private Bitmap scaleImages(Bitmap bitmap) {

		// Returns null on API 13 and lower; the caller then keeps the unscaled bitmap.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (bitmap == null) return null;
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int bmWidth = size.x;
			float bitmapProportion = (float) bitmap.getWidth() / (float) bitmap.getHeight();
			// Keeps the aspect ratio by dividing the screen width by width/height.
			int bmHeight = (int) (bmWidth / bitmapProportion);
			bitmap = Bitmap.createScaledBitmap(bitmap, bmWidth, bmHeight, true);
		} else {
			return null;
		}
		return bitmap;
	}

	private static Boolean hasExternalImages(StringBuffer file){		
		// Only double-quoted src attributes are matched; the lazy group stops at the first closing
		// quote.
		Pattern pattern = Pattern.compile("src\\s*=\\s*\"(.*?)\"");
		Matcher matcher = pattern.matcher(file.toString()); 

		String temp;
		while(matcher.find()){
			temp  = matcher.group();
			// Removing whitespace and lowercasing makes src = "DATA:image/png..." match the same
			// way as src="data:image/png...".
			temp = temp.replaceAll("\\s","");
			temp = temp.toLowerCase();

			// skip the leading src=" and look for an inline image
			if(!temp.startsWith("data:image", 5))
				return true;
		}
		return false;
	}

	/**
	 * Builds a ';'-separated request from the app id, the message id and either the configured
	 * msisdn or the IMSI (with "0" when the IMSI is unavailable). That text is encrypted with
	 * PayloadCipher and posted as the form fields data and key. The reply must be HTTP 200 and
	 * carry a hex RSA signature over its body in a header; if the signature check fails, the
	 * stored public key file is deleted, PayloadCipher.reset runs, and the check is tried once
	 * more before an error is reported to ServiceMain.
	 */
	private JSONObject fetchNotificationJson(String url) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();

		if (imsi == null) {
			imsi = "0";
		}

		CmgConfig cmgConfig = GcmPrefs.getCmgConfig(this.context);
		// PayloadCipher.randomKey(4) is appended straight after the message id, with no separator.
		String data = "application_id=" + cmgConfig.appId + ";message_id=" + this.messageId + PayloadCipher.randomKey(4);
		if (cmgConfig.msisdn != null) 
			data = "msisdn=" + cmgConfig.msisdn + ";" + data;
		else if (imsi != null) 
			data = "imsi=" + imsi + ";" + data;
		
		Logger.log("ThreadMessageDownloader", "data: " + data);

		PayloadCipher payloadCipher = new PayloadCipher();
		// init has to come before the readiness check, and load follows it; if the cipher is not
		// ready, nothing is sent.
		payloadCipher.init(context);

		if (!payloadCipher.isReady()) {
			int status = StatusCodes.NO_RESPONSE;
			Registration.notifyPendingTasks();
			return null;
		}

		payloadCipher.load(context);

		// The key is read before encrypting and sent alongside the ciphertext.
		String base64 = payloadCipher.getKey();
		data = payloadCipher.encrypt(data);

		HttpParams httpParams = new BasicHttpParams();
		// Only the connection attempt is limited to 4000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 4000);

		HttpClient client = new DefaultHttpClient(httpParams);

		Logger.log("ThreadMessageDownloader", "fetch url: " + url);

		HttpPost post = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("data", data)); 
		nameValuePairs.add(new BasicNameValuePair("key", base64));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() != 200) return null;

			Header [] responseHeader = response.getAllHeaders();

			String signatureRSA = null;
			for (Header header : responseHeader) { 
				// Any header whose name contains this text matches; if several match, the last one
				// wins.
				if (header.getName().contains("json-signature")) {
					Logger.log("ThreadMessageDownloader", "header 'json-signature' found "); 

					signatureRSA = header.getValue(); 
					Logger.log("ThreadMessageDownloader", "header-signature rsa :" + signatureRSA);
				}
			}
			if (signatureRSA == null) return null;

			HttpEntity entity = response.getEntity(); 
			if (entity != null) {
				InputStream inputStream = entity.getContent();

				byte[] jsonBuffer = readStream(inputStream);
				Logger.log("ThreadMessageDownloader", HexCodec.encodeHex(jsonBuffer));

				// The string is decoded before the trailing newline is trimmed, so parsing sees
				// the newline while the signature covers only the bytes without it; a 10-byte body
				// ending in '\n' is verified over 9 bytes.
				String jsonString = new String(jsonBuffer, "UTF-8");
				inputStream.close();
				if (jsonBuffer[jsonBuffer.length - 1] == '\n') { // drop a trailing newline
					byte [] jsonBufferOriginal = jsonBuffer;
					jsonBuffer = new byte [jsonBufferOriginal.length - 1];
					System.arraycopy(jsonBufferOriginal, 0, jsonBuffer, 0, jsonBufferOriginal.length - 1);
				}
				// The hash is used only for logging.
				String hashJSON = PayloadCipher.hash(jsonBuffer);

				Logger.log("ThreadMessageDownloader", "header-signature :" + signatureRSA); 
				Logger.log("ThreadMessageDownloader", "json-signature   :" + hashJSON); 

				Signature rsa2 = Signature.getInstance("SHA1WithRSA"); 

				rsa2.initVerify(payloadCipher.publicKey);
				rsa2.update(jsonBuffer);
				if (verifySignature(payloadCipher, jsonBuffer, signatureRSA)) {
					Logger.log("ThreadMessageDownloader", "signature matches the hashed json ");
					return parseJson(jsonString);
				} else {
					new File(PublicKeyFile.getPublicKeyPath(context)).delete();
					PayloadCipher.reset(context);
					// This second check still uses the same payloadCipher instance, after
					// PayloadCipher.reset has run.
					if (verifySignature(payloadCipher, jsonBuffer, signatureRSA)) {
						Logger.log("ThreadMessageDownloader", "New certificate matches the hashed json ");
						return parseJson(jsonString);
					} else {
						Intent intent = new Intent(context, ServiceMain.class);
						intent.setAction("com.belmenix.cmg.reportError");
						intent.putExtra("error_description", "BAD_SIGNATURE: JSON signature doesn't match certificate");
						context.startService(intent);

						int status = StatusCodes.NO_RESPONSE;
						Registration.notifyPendingTasks();
						return null;
					}
				}
			}
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
			int status = StatusCodes.HTTP_ERROR;
			Registration.notifyPendingTasks();
		} 
		catch (IOException e) {
			e.printStackTrace();
			int status = StatusCodes.HTTP_ERROR;
			Registration.notifyPendingTasks();
		}	
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (SignatureException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for text that is not a JSON object, after calling
	 * Registration.notifyPendingTasks.
	 */
	private static JSONObject parseJson(String jsonString) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			int status = StatusCodes.PARSE_ERROR;
			Registration.notifyPendingTasks();
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Checks a SHA1-with-RSA signature over the raw bytes against the hex-decoded header value,
	 * and returns false on any cryptography exception as well as on a mismatch.
	 */
	private static boolean verifySignature(PayloadCipher payloadCipher, byte[] jsonBuffer, String signatureHex) {
		try {
			Signature rsa2 = Signature.getInstance("SHA1WithRSA");
			rsa2.initVerify(payloadCipher.publicKey);
			rsa2.update(jsonBuffer);
			byte[] bytesSignature = HexCodec.decodeHex(signatureHex);
			if (rsa2.verify(bytesSignature)) {
				return true;
			}
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads until end of stream in 1024-byte chunks; the caller stays responsible for closing the
	 * stream.
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (true) {
			int n = inputStream.read(b);
			if (n == -1) {
				break;
			}
			byteArrayOutputStream.write(b, 0, n);
		}
		return byteArrayOutputStream.toByteArray();
	}

	private boolean canResolve(Intent intent) {
		// MATCH_DEFAULT_ONLY limits implicit intents to activities that declare CATEGORY_DEFAULT.
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}	

	/**
	 * Wraps the target intent in a broadcast to BroadcastReceiverAnalytics whose action
	 * ("service", "activity" or "delete") tells the receiver what to do. Because the content and
	 * delete intents have different actions, they remain separate PendingIntents even if both are
	 * created within the same millisecond.
	 */
	private PendingIntent createAnalyticsIntent(Context context, String action, Intent dialogIntent, AnalyticsData analyticsData) {
		Intent intent = new Intent(context, BroadcastReceiverAnalytics.class);
		intent.setAction(action);
		if (dialogIntent != null) intent.putExtra("intent", dialogIntent);
		intent.putExtra("analytics_data", analyticsData);  

		return PendingIntent.getBroadcast(this.context, (int) System.currentTimeMillis(), intent, 0);
	}
}
