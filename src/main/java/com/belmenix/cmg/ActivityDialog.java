package com.belmenix.cmg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.belmenix.cmg.analytics.AnalyticsData;
import com.belmenix.cmg.analytics.AnalyticsReporter;
import com.belmenix.cmg.analytics.DialogScreen;
import com.belmenix.cmg.gcm.ActionIntentFactory;
import com.belmenix.cmg.gcm.Logger;

import pl.privozo.dysk.play.R;

public class ActivityDialog extends Activity {

	private String filename;
	private String dialogUrl;
	/**
	 * Read by the click listeners when they report the user's choice to analytics.
	 */
	AnalyticsData analyticsData;
	private View withUrlContainer;
	private View noUrlContainer;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Read by performOkAction, showNoUrlContent and DialogWebViewClient; json is set only once its
	 * text has parsed.
	 */
	String actionType;
	JSONObject json;
	/**
	 * These three stay null in the native-text mode, which is why DialogWebViewClient checks them
	 * before use.
	 */
	WebView webView;
	View progressBar;
	LinearLayout progressLayout; 

	/**
	 * Runs the dialog's action (unless it only shows a dialog) and closes the activity.
	 */
	static void performOkAction(ActivityDialog dialog) {
		// With SHOW_DIALOG there is no action to run, so OK simply closes the dialog.
		if (!dialog.actionType.equals("SHOW_DIALOG")) {

			Intent intent = ActionIntentFactory.create(dialog.json, dialog
					.getApplicationContext(), dialog.actionType);
			
			// A null intent means ActionIntentFactory could not build one from the JSON; the user
			// gets an error toast and the dialog still closes below.
			if (intent == null) {
				Toast.makeText(dialog.getApplicationContext(),
						"Przepraszamy ale wyst\u0105pi\u0142 nieoczekiwany b\u0142\u0105d.",
						Toast.LENGTH_SHORT)
						.show();
				int statusCode = StatusCodes.noIntentError;
				Registration.notifyPendingTasks();
			} else {
				int statusCode = StatusCodes.intentStarted;
				Registration.notifyPendingTasks();

				// The SMS action is a service intent handled by ServiceMain, which sends the
				// message on its own thread; every other action is started as an activity.
				if (intent.getAction().equals("com.belmenix.cmg.sendSms")) {
					dialog.startService(intent);
				} else {
					// A missing target app, or one that refuses to be opened, is reported with a
					// toast instead of crashing the dialog.
					try {
						dialog
								.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(dialog
								.getApplicationContext(),
								"Nie znaleziono aplikacji",
								Toast.LENGTH_LONG).show();
						Logger.d("ActivityDialog",e.getMessage());
					} catch (SecurityException e) {
						Toast.makeText(dialog
								.getApplicationContext(),
								"Aplikacja nie pozwala na jej otworzenie",
								Toast.LENGTH_LONG).show();
						Logger.d("ActivityDialog",e.getMessage());
					}
				}

			}

		}
		
		// Reached on every path, so one OK press always ends the activity.
		dialog.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dialogUrl = bundle.getString("dialogUrl");
			// Theme and the no-title feature are applied before super.onCreate and setContentView,
			// because a window feature requested after the content is set throws; the literal text
			// "null" counts as no URL here.
			if (dialogUrl != null && !dialogUrl.contentEquals("null")) {
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					setTheme(R.style.CmgWebDialog);
				}
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dialog);
			
			withUrlContainer = findViewById(R.id.withUrlContainer);
			noUrlContainer = findViewById(R.id.noUrlContainer);
			
			analyticsData = (AnalyticsData) getIntent().getSerializableExtra("analytics_data");

			actionType = bundle.getString("action_type");
			
			filename = bundle.getString("filename");

			JSONObject dialog = null;
			try {
				// A missing "json" extra yields an empty string, which JSONObject rejects, so that
				// case lands in the catch as well.
				json = new JSONObject(bundle.getString("json", ""));
				dialog = json.getJSONObject("dialog");
				setTitle(dialog.getString("title"));
			} catch (JSONException e) {
				Logger.d("ActivityDialog","Error - no json or no dialog. Finishing.");
				e.printStackTrace();
				// Only a missing dialog object ends the activity; if the dialog exists but has no
				// "title", e.g. {"dialog":{"content":"Hi"}}, the exception is swallowed and the
				// screen opens with its default title.
				if (dialog == null) {
					finish();
					return;
				}
			}
			
			// The web mode needs both a URL and a file name; otherwise the text and buttons from
			// the JSON are shown.
			if (dialogUrl != null && filename != null) {
				withUrlContainer.setVisibility(View.VISIBLE);
				noUrlContainer.setVisibility(View.GONE);
				
				progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
				progressBar = findViewById(R.id.progressBar);
				webView = (WebView) findViewById(R.id.webview);
				
				
				webView.setWebViewClient(new DialogWebViewClient(this));
				webView.setWebChromeClient(new ActivityWebChromeClient(this));
				webView = (WebView) findViewById(R.id.webview);

				webView.clearCache(true);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
								
				String url = "file://" + getFilesDir().getAbsolutePath()
						+ File.separator + filename;
				
				
				webView.loadUrl(url);
				
				webView.clearCache(true);
				// Before KitKat an initial scale of 1 together with overview mode zooms the page
				// out to fit the screen width; on newer versions the scroll bars and fading edges
				// are also turned off.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webView.setInitialScale(1);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
				} else {
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.setHorizontalFadingEdgeEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setVerticalFadingEdgeEnabled(false);
					webView.setVerticalScrollBarEnabled(false);
					
				}
				
			} else {
				showNoUrlContent(dialog);
			}
			
			// Reported for both modes, and only after the JSON check has passed.
			AnalyticsReporter.getInstance(this).reportScreenLaunch(new DialogScreen(), analyticsData);
		} else {
			super.onCreate(savedInstanceState);
			Logger.d("ActivityDialog", "Error- no extras in bundle. "
												+ "Finishing.");
			finish();
		}

		int statusCode = StatusCodes.dialogCreated;
		Registration.notifyPendingTasks();
	}

	/**
	 * Switches to the native text mode; called from onCreate and again from DialogWebViewClient
	 * when the page fails to load, so it sets both containers' visibility itself.
	 */
	final void showNoUrlContent(JSONObject dialog) {
		withUrlContainer.setVisibility(View.GONE);
		noUrlContainer.setVisibility(View.VISIBLE);

		TextView tv = (TextView) findViewById(R.id.tv);

		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton= (Button) findViewById(R.id.btn_cancel);
		// A plain SHOW_DIALOG has nothing to cancel, so only OK is shown.
		if (actionType.equals("SHOW_DIALOG")){
			cancelButton.setVisibility(View.GONE);
		}
		cancelButton.setOnClickListener(new CancelClickListener(this));
		okButton.setOnClickListener(new OkClickListener(this));
		
		try {

			// content and ok are required: if either is missing the outer catch leaves the
			// remaining views with their layout defaults, while a missing cancel only hides that
			// button.
			tv.setText(dialog.getString("content"));
			okButton.setText(dialog.getString("ok"));

			try {
				cancelButton.setText(dialog.getString("cancel"));
			} catch (JSONException e) {
				cancelButton.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
