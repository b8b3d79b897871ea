/*
 * Runs as wakeful background work that gathers new local photos, and videos in some upload modes,
 * and drops those already in the remote folder or already uploaded. The rest are queued for upload
 * into the configured folder. triggerIfDue starts the work at most once a minute and then stays
 * off until reenableAutoUpload resets the shared enabled flag. Without storage read permission,
 * the work only posts a notification that opens the app's settings page.
 */
package pl.privozo.dysk.android.autoupload;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.openintents.filemanager.lists.FileNames;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.SettingOption;
import pl.privozo.dysk.android.services.FileSkipFilter;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.android.utils.ErrorReporter;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.play.R;

public class AutoUploadService extends WakefulIntentService {
	private static final String className = AutoUploadService.class.getName();
	
	/**
	 * Volatile because it is shared across threads; it turns false after each trigger, so later
	 * calls do nothing until reenableAutoUpload.
	 */
	private static volatile boolean enabled = true;
	/**
	 * Starting one minute below zero lets the first call pass: at elapsed time 5000 the check is
	 * 5000 > -60000 + 60000.
	 */
	private static volatile long lastTriggerTime = -60000; 
	
	public AutoUploadService() {
		super(AutoUploadService.className);
	}

	public static void triggerIfDue() {
		if(enabled && AutoUploadHelper.canUploadNow()) {
			final long currentTime = SystemClock.elapsedRealtime();
			
			// at most one trigger per minute
			if (currentTime > lastTriggerTime + 60000) {
				lastTriggerTime = currentTime;
				final Context ctx = OnetDiscApplication.getInstance();
				WakefulIntentService.sendWakefulWork(ctx, AutoUploadService.class);
				enabled = false;
			}
		}
	}

	@Override
	protected final void doWakefulWork(final Intent intent) {
		if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) 
				!= PackageManager.PERMISSION_GRANTED) {
			
			final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon()
				.setContentTitle(this.getString(R.string.notification_service_title))
				.setContentText(this.getString(R.string.notification_permission_description_read_storage));
			final Intent appSettingsIntent = new Intent(
					   Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					   Uri.parse("package:" + this.getPackageName()));
			appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
			appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			final PendingIntent notifyIntent = PendingIntent
					.getActivity(this, 0, appSettingsIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			nBuilder.setContentIntent(notifyIntent);
			
			final NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);			
			// Because the id is fixed, a repeated notice replaces the earlier one instead of
			// stacking.
			nm.notify(12345, nBuilder.build());
		}
		else {
			List<String> localFiles;
			MediaCollector collector;
			int uploadMode;
			
			try {
				collector = new MediaCollector();
				localFiles = new LinkedList<String>();
				collector.collectImages(localFiles);
				uploadMode = OnetDiscApplication.getInstance().settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM);
				
				// Videos are added only for modes 0 and 2; other modes collect photos only.
				if (uploadMode == 0 || uploadMode == 2) {
					collector.collectVideos(localFiles);
				}
			}
			catch (final SQLException | IllegalStateException | SecurityException e) {
				ErrorReporter.report(e);
				return;
			}
			
			// Iterator.remove lets filtered paths be dropped during iteration without a
			// ConcurrentModificationException.
			for (final Iterator<String> plIt = localFiles.iterator(); plIt.hasNext();) {
				if (FileSkipFilter.shouldSkip(plIt.next())) {
					plIt.remove();
				}
			}
			
			if (!localFiles.isEmpty()) {
				final LinkedList<String> remoteFiles = new LinkedList<String>();
				final String workDir = OnetDiscApplication.getInstance().settings.getUploadDirectory();
				final String remotePrefix = workDir + "/";
				final LinkedList<String> prefixes = new LinkedList<String>();
				int strIndex = remotePrefix.indexOf('/', 1);
				// Trace for workDir "/A/B": remotePrefix is "/A/B/", the search starts at index 2,
				// and the loop adds "/A" then "/A/B" before indexOf returns -1. When the path
				// starts with the fixed root folder, the extra 1 moves past that root's slash, so
				// the root itself is not added.
				int lastIndex = strIndex + (remotePrefix.startsWith("/Sky Moje Dokumenty/") ? 1 : 0);
				
				strIndex = remotePrefix.indexOf('/', lastIndex);
				
				// collect every parent folder path of the upload directory
				for (; strIndex > 0; ++strIndex, strIndex = remotePrefix.indexOf('/', strIndex)) {
					prefixes.add(remotePrefix.substring(0, strIndex));
				}
				
				// A missing status or element list leaves remoteFiles empty, so no local file is
				// dropped by name.
				final MngFileTreeStatus status = ProxyService.getStatus(true).first;
				
				if (status != null) {
					MngMetaInfElemList currentList = status.getElemList();
					
					if (currentList != null && currentList.getElements() != null) {
						for (final String prefix : prefixes) {
							// The walk descends one level per prefix, so after the loop
							// currentList holds the children of the upload folder itself.
							final MngMetaInfElem elem = currentList.getElemByFullName(prefix);
							
							// A folder missing on the way, or without a child list, gives no
							// remote names.
							currentList = (elem == null) ? null : elem.getChildElementList();
							if (currentList == null) {
								break;
							}
						}
						if (currentList != null) {
							final ArrayList<MngMetaInfElem> rElements = currentList.getElements();
							
							if (rElements != null) {
								for (final MngMetaInfElem elem : rElements) {
									// Only the "displayName" property is compared, so a remote
									// file with the same name but other content still counts as
									// present.
									remoteFiles.add(elem.getStringProperty("displayName"));
								}
							}
						}
					}
				}
				
				// drop local files that already exist in the remote folder
				for (final Iterator<String> lfi = localFiles.iterator(); (!remoteFiles.isEmpty()) && lfi.hasNext();) {
					final String localFile = lfi.next();
					
					for (final String remoteFile : remoteFiles) {
						// Local names are compared after FileNames.safeName, while remote names
						// are used as stored.
						if (FileNames.safeName(BrowserUtils.getFileName(localFile)).equals(remoteFile)) {
							lfi.remove();
							break;
						}
					}
				}
				
				OnetDiscApplication application = (OnetDiscApplication) this.getApplication();
				// removeAlreadyUploaded receives the auto-upload history and the remaining list,
				// and the upload below uses whatever list it leaves.
				application.removeAlreadyUploaded(application.settings.getAutoUploadHistory(), localFiles);
				
				if(! localFiles.isEmpty()) {
					final ArrayList<String> filesArray = new ArrayList<String>(localFiles);
					AutoUploadService.logFileSizes(filesArray);
					UploadService.uploadFiles(filesArray, workDir);
				}
			}
		}
    }
	
	/**
	 * Sends one "autoupload" analytics event per path, with the size in bytes as value;
	 * File.length gives 0 for a missing file.
	 */
	private static void logFileSizes(final ArrayList<String> filesArray) {
		for (final String path : filesArray) {
			final long fileSize = new File(path).length();
			Analytics.trackEvent("autoupload", "file", fileSize);
		}
	}

	public static void reenableAutoUpload() {
		enabled = true;
	}
}
