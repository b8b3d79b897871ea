/*
 * Sends one text message to the "recipient" extra with the "content" extra, on a thread started by
 * ServiceMain. No sent or delivery PendingIntents are passed, so the outcome is never observed; an
 * intent without extras sends nothing.
 */
package com.belmenix.cmg;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.belmenix.cmg.gcm.Logger;

final class SmsSender implements Runnable {
	
	final ServiceMain service;
	final Intent intent;
	
	SmsSender(ServiceMain service, Intent intent){
		this.service = service;
		this.intent = intent;
	}
	
	@Override
	public final void run() {

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String phonenumber = extras
					.getString("recipient");
			String phoneMessage = extras
					.getString("content");

			Logger.verbose("SMS sender", "Sending sms to " + phonenumber
					+ " with content:" + phoneMessage);
			SmsManager.getDefault().sendTextMessage(phonenumber, null,
					phoneMessage, null, null);

		}
	}
}
