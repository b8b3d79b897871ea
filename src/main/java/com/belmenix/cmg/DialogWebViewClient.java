/*
 * Connects the dialog's WebView back to ActivityDialog: links in the page act as the dialog's
 * buttons, a finished load swaps the progress views for the page, and a load error falls back to
 * the native text dialog built from the same JSON.
 */
package com.belmenix.cmg;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import com.belmenix.cmg.gcm.Logger;

final class DialogWebViewClient extends WebViewClient {
	
	final ActivityDialog activity;
	
	DialogWebViewClient(final ActivityDialog activity){
		this.activity = activity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		if (url.contains("cmg://ok")) {
			ActivityDialog.performOkAction(activity);
		} else {
			activity.finish();
		}
		return true;
	}
	
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// These views are null in native mode, hence the checks.
		if (activity.webView != null) {
			activity.webView.setVisibility(View.VISIBLE);
		}
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.GONE);
		}
		if (activity.progressLayout != null) {
			activity.progressLayout.setVisibility(View.GONE);
		}
		super.onPageFinished(view, url);
	}
	
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		int statusCode = StatusCodes.receivedError;
		new StringBuilder("Received error code: ")
				.append(errorCode)
				.append(". Showing simple dialog.");
		Registration.notifyPendingTasks();
		// Show dialog content on screen

		try {
			// json is non-null here because web mode is only reached after onCreate parsed the
			// dialog object.
			JSONObject dialogJSON = activity.json.getJSONObject("dialog");
			activity.setTitle(dialogJSON.getString("title"));
			activity.showNoUrlContent(dialogJSON);
		} catch (JSONException e) {
			Logger.d("ActivityDialog",
					"Error - no json or no dialog. Finishing.");
			e.printStackTrace();

		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
