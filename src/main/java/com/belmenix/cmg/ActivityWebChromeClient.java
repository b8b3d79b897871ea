/*
 * Grants the dialog's WebView more application cache whenever a page outgrows its quota.
 */
package com.belmenix.cmg;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class ActivityWebChromeClient extends WebChromeClient {
	
	final ActivityDialog activity;
	
	ActivityWebChromeClient(ActivityDialog activity){
		this.activity = activity;
	}
	@Override
	public final void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Doubles the required size, e.g. 5 MB needed gives a 10 MB quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}
}
