/*
 * Serializable holder for a message's campaign and dispatch ids. The constructor takes a Context
 * but sets neither field, so callers assign them.
 */
package com.belmenix.cmg.analytics;

import android.content.Context;

import java.io.Serializable;

/**
 * Dane kampanii wiadomości dołączane do statystyk
 */
public final class AnalyticsData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String campaignId;
	public String dispatchId;

	public AnalyticsData(Context context) {
	}
}
