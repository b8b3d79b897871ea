/*
 * Builds a table from status codes to the case numbers 1 to 5, indexed by code minus one. A
 * constant that is missing at run time throws NoSuchFieldError, which is swallowed, so its slot
 * stays 0.
 */
package pl.privozo.dysk.android.login;

import pl.privozo.dysk.api.ApiErrorCodes;

/**
 * Maps status constants to the case indices of a switch over them.
 */
final class ApiStatusOrdinalMap {
	/**
	 * The length is the count of ApiErrorCodes values, so every code minus one must be below that
	 * count or the static block fails.
	 */
	static final int[] ordinalMap = new int[ApiErrorCodes.values().length];

	static {
		try {
			ordinalMap[ApiErrorCodes.NO_CONNECTION - 1] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			ordinalMap[ApiErrorCodes.SUCCESS - 1] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			ordinalMap[ApiErrorCodes.SERVER_ERROR - 1] = 3;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			ordinalMap[ApiErrorCodes.AUTH_FAILED - 1] = 4;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			ordinalMap[ApiErrorCodes.CANCELLED - 1] = 5;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
	}
}
