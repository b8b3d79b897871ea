/*
 * Integer status codes the SDK passes along when reporting on its tasks. Each constant has a
 * distinct value from 1 to 20, so a code maps back to exactly one name.
 */
package com.belmenix.cmg;

/**
 * Kody stanu SDK przekazywane przy powiadamianiu o zadaniach
 */
final class StatusCodes {
	static final int ERROR = 1;
	static final int REGISTERED = 2;
	static final int REGISTERING = 3;
	static final int UNREGISTERED = 4;
	static final int RETRY_LIMIT_REACHED = 5;
	static final int CIPHER_ERROR = 6;
	static final int GCM_ERROR = 7;
	static final int HTTP_ERROR = 8;
	static final int IMAGE_ERROR = 9;
	static final int NOP = 10;
	static final int NOTIFICATION_SHOWN = 11;
	static final int NO_RESPONSE = 12;
	static final int PARSE_ERROR = 13;
	static final int dialogCreated = 14;
	static final int intentStarted = 15;
	static final int noIntentError = 16;
	static final int messageReceived = 17;
	static final int noFetchExtra = 18;
	static final int reregisterStart = 19;
	static final int receivedError = 20;

	/**
	 * The private constructor keeps this holder of constants from being instantiated.
	 */
	private StatusCodes() {
	}
}
