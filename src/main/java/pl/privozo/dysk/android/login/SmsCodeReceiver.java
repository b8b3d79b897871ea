package pl.privozo.dysk.android.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Takes the last six characters of an SMS from one of the known senders as the verification code
 * and wakes up threads waiting on this receiver.
 */
final class SmsCodeReceiver extends BroadcastReceiver {
	/**
	 * Written under this receiver's monitor and read by waiting threads; volatile lets a reader
	 * also see it without taking the lock.
	 */
	volatile String verificationCode;

	private static final List<String> senderNumbers = Arrays.asList("881", "882", "883");

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle == null)
			return;

		Object extra = bundle.get("pdus");
		if (!(extra instanceof Object[])) {
			return;
		}

		// Every PDU is checked. If several messages from known senders arrive, the last one wins.
		for (Object pdu : (Object[]) extra) {
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
			if (smsMessage == null || !senderNumbers.contains(smsMessage.getOriginatingAddress()))
				continue;
			String msgBody = smsMessage.getMessageBody();
			// Bodies shorter than six characters are skipped, so waiters wake only with a full
			// code. For example, "Code: 123456" yields "123456".
			if (msgBody != null && msgBody.length() >= 6) {
				synchronized (this) {
					verificationCode = msgBody.substring(msgBody.length() - 6);
					notifyAll();
				}
			}
		}
	}
}
