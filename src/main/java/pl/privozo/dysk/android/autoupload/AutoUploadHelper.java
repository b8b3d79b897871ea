/*
 * Holds static gatekeeping for automatic upload: startUploadIfAllowed queues AutoUploadService as
 * wakeful work only when canUploadNow passes, and the other methods read the upload mode setting
 * or start and stop PersistentService.
 */
package pl.privozo.dysk.android.autoupload;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.utils.BrowserUtils;

public final class AutoUploadHelper {
	
	public static void startUploadIfAllowed() {
		if (AutoUploadHelper.canUploadNow()) {
			final Context app = OnetDiscApplication.getInstance();
			WakefulIntentService.sendWakefulWork(app, AutoUploadService.class);
		}
	}
	
	/**
	 * Any mode other than 3 counts as enabled, including mode 2, whose extra condition only
	 * canUploadNow checks.
	 */
	public static boolean isAutoUploadEnabled() {
		return OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM) != 3;
	}
	
	static boolean canUploadNow() {
		// Checks run in order: a global upload block, then the upload mode, then a state refresh
		// and the "photo_taking" preference, which blocks uploading while true and defaults to
		// false.
		if (BrowserUtils.isUploadBlocked()) {
			return false;
		}
		
		final int uploadMode = OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM);
		
		// mode 3 turns auto upload off, mode 2 has an extra condition
		final boolean waitOrCancel = uploadMode == 3 ||
				(uploadMode == 2 && !BrowserUtils.isRestrictedModeAllowed());
		
		if (waitOrCancel) {
			return false;
		}
		
		BrowserUtils.refreshState();
		final OnetDiscApplication application = OnetDiscApplication.getInstance();
		return !application.settings.prefs.getBoolean("photo_taking", false);
	}
	
	public static void stopPersistentService() {
		OnetDiscApplication.getInstance().stopService(
			new Intent(OnetDiscApplication.getInstance(), PersistentService.class)
		);
	}

	public static void startPersistentService() {
		OnetDiscApplication.getInstance().startService(
			new Intent(OnetDiscApplication.getInstance(), PersistentService.class)
		);
	}
	
}
