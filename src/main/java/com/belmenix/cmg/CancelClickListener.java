/*
 * Handles the Cancel button of the native dialog: it records a declined dialog in analytics and
 * closes the activity without running any action.
 */
package com.belmenix.cmg;

import android.view.View;

import com.belmenix.cmg.analytics.AnalyticsReporter;

final class CancelClickListener implements View.OnClickListener  {
	
	final ActivityDialog activity;
	
	CancelClickListener(final ActivityDialog activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		AnalyticsReporter.getInstance(activity).reportDialog(false,
				activity.analyticsData);
		activity.finish();
	}					
	
};
