package com.belmenix.cmg;

/**
 * Rodzaje układu powiadomienia (pole "type" wiadomości)
 */
final class LayoutType {
	static final int SMALL1 = 0;
	static final int BIG1 = 1;
	static final int BIG2 = 2;

	private LayoutType() {
	}
}
