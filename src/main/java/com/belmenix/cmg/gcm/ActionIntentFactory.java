package com.belmenix.cmg.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import com.belmenix.cmg.ServiceMain;

/**
 * Tworzy intencję akcji wiadomości wg action_type: OPEN_URL (pole "url"), OPEN_APP (pole
 * "package"), SEND_SMS (pola "recipient" i "content"). Inny typ daje intencję o tej akcji.
 */
public final class ActionIntentFactory {

	private ActionIntentFactory() {
	}

	/** @return intencja akcji albo null, gdy brak wymaganego pola lub aplikacji */
	public static Intent create(JSONObject json, Context context, String actionType) {
		try {
			if ("OPEN_URL".equals(actionType)) {
				return new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("url")));
			} else if ("OPEN_APP".equals(actionType)) {
				return context.getPackageManager().getLaunchIntentForPackage(json.getString("package"));
			} else if ("SEND_SMS".equals(actionType)) {
				Intent intent = new Intent(context, ServiceMain.class);
				intent.setAction("com.belmenix.cmg.sendSms");
				intent.putExtra("recipient", json.getString("recipient"));
				intent.putExtra("content", json.getString("content"));
				return intent;
			}
			return new Intent(actionType);
		} catch (JSONException e) {
			Logger.e("ActionIntentFactory", "Missing field for " + actionType + ": " + e.getMessage());
			return null;
		}
	}
}
