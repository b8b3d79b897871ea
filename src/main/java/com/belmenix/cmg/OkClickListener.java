/*
 * Handles a tap on the OK view by running the dialog activity's OK action, then sending an
 * analytics dialog report with the activity's analytics data.
 */
package com.belmenix.cmg;

import android.view.View;

import com.belmenix.cmg.analytics.AnalyticsReporter;

final class OkClickListener implements View.OnClickListener {
	
	final ActivityDialog activity;
	
	OkClickListener(final ActivityDialog activity){
		this.activity = activity; 
	}
	
	@Override
	public final void onClick(final View view) {
		// Runs before the report, so an exception thrown here skips the analytics call.
		ActivityDialog.performOkAction(activity);
		AnalyticsReporter.getInstance(activity).reportDialog(true,
					activity.analyticsData);
	}
	
}
