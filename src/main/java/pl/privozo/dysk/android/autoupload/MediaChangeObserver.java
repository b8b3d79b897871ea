/*
 * Starts an automatic upload check on every content change it is told about, whether or not the
 * change was its own.
 */
package pl.privozo.dysk.android.autoupload;

import android.database.ContentObserver;
import android.os.Handler;

public final class MediaChangeObserver extends ContentObserver {

	public MediaChangeObserver(final Handler handler) {
		super(handler);
	}
	
	@Override
	public final void onChange(final boolean selfChange) {
		AutoUploadHelper.startUploadIfAllowed();
	}

}
