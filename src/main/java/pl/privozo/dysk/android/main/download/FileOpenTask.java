/*
 * Opens, sends or fetches one remote file while a progress dialog is showing. openOrDownload first
 * calls tryOpenExisting on a same-named file in the download folder. Without a valid copy it
 * either starts a directory picker activity carrying the request extras, or, for opening on
 * Honeycomb or later, uses the system DownloadManager. There it reuses or clears an existing entry
 * for the same server URL before enqueuing a new one. The static helpers are shared with the
 * download tasks: hasValidCopy compares a local file's hash with the remote one, and
 * tryOpenExisting acts on a valid copy by mode.
 */
package pl.privozo.dysk.android.main.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.IOException;

import org.openintents.filemanager.IntentFilterActivity;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.api.ApiClient;
import pl.privozo.dysk.api.ApiRuntimeException;
import pl.privozo.dysk.api.ServerException;
import pl.privozo.dysk.api.util.HashCalculator;
import pl.privozo.dysk.play.R;

/**
 * Opens, sends or downloads a remote file depending on the download mode: a valid local copy
 * is reused, otherwise the file is fetched with the system DownloadManager or a target
 * directory is requested from the user.
 * A progress dialog is shown meanwhile.
 */
public final class FileOpenTask extends ProgressDialogTask<Bundle, Void, Boolean> {
	
	private FragmentActivity activity;
	
	/**
	 * An ActionType value. It decides what a valid copy triggers and which path is taken without
	 * one.
	 */
	private int downloadMode;
	
	public FileOpenTask(FragmentActivity activity, int downloadMode) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.downloadMode = downloadMode;
	}

	@Override
	protected final Boolean doRequest(Bundle... params) throws ApiRuntimeException, ServerException {
		return openOrDownload(params);
	}
	
	private Boolean openOrDownload(Bundle... params) throws ApiRuntimeException, ServerException {
		String name = params[0].getString(FileActionsDialog.argName);
        File target = new File(org.openintents.filemanager.DownloadFolder.get(OnetDiscApplication.getInstance()), name);
        // A valid copy is opened, sent or announced here, and nothing is downloaded.
        if (tryOpenExisting(target, params[0].getString(FileActionsDialog.argHash), downloadMode)) {
        	return true;
        }

        // Every mode other than OPEN, and OPEN below Honeycomb, goes to the directory picker; the
        // task returns true right after starting it.
        if ((downloadMode != ActionType.OPEN) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
        	// have no valid copy
            Intent innerIntent = new Intent(activity, IntentFilterActivity.class);
            innerIntent.setAction("pl.privozo.dysk.action.PICK_DIRECTORY");
            innerIntent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);
            // Marks the request as not for opening and records whether it should be sent, in the
            // same bundle passed on to the picker.
            params[0].putBoolean(FileActionsDialog.argIsOpenable, false);
            params[0].putBoolean(FileActionsDialog.argShouldBeSent, downloadMode == ActionType.SEND);
            innerIntent.putExtras(params[0]);
            activity.startActivityForResult(innerIntent, 2);
        } else {
        	// use DownloadManager
        	DownloadManager manager = (DownloadManager) OnetDiscApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        	String remotePath = params[0].getString(FileActionsDialog.argPath);
        	
        	// prepare selector to get progress data
        	Cursor downCursor;
        	DownloadManager.Query dmQuery;
        	try {
        		// The filter ORs all five status flags, so entries in any of these states are
        		// returned.
        		dmQuery = new DownloadManager.Query()
            	        .setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
            	          | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
            	          | DownloadManager.STATUS_SUCCESSFUL);
        		downCursor = manager.query(dmQuery);
        	} catch (IllegalArgumentException ex) {
        		// download manager not accessible
        		OnetDiscApplication.showToast(R.string.dwn_mgr_access_fail);
        		return false;
        	}
        	
        	Uri serverFileUri = OnetDiscApplication.apiClient.getDownloadUri(remotePath);
        	String serverUrlString = serverFileUri.toString();
        	long downFileId;
        	// A null cursor skips the scan and goes straight to enqueuing.
        	if (downCursor != null) try {
        		int uriIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_URI);
        		int statusIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        		int localIdIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_ID);
        		int mediaTypeIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
        		int localFileUriIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        		// If the URI, status or local file name column is missing, no row is matched and a
        		// new download is enqueued.
        		if ((uriIndex >= 0) && (statusIndex >= 0) && (localFileUriIndex >= 0)) {
        			while (downCursor.moveToNext()) {
        				// A row matches when its URI string equals the server download URL.
        				if (serverUrlString.equals(downCursor.getString(uriIndex))) {
        					switch (downCursor.getInt(statusIndex)) {
        					case DownloadManager.STATUS_FAILED: 
        						downFileId = downCursor.getLong(localIdIndex);
        						manager.remove(downFileId);
        						// break leaves only the switch. The scan goes on through the
        						// remaining rows, and then a fresh download is enqueued.
        						break; // removed, restart downlad below
        					case DownloadManager.STATUS_PAUSED: case DownloadManager.STATUS_PENDING: 
        					case DownloadManager.STATUS_RUNNING: 
        						OnetDiscApplication.showToast(R.string.file_already_downloading);
        						// The finally below still closes the cursor on this return.
        						return true;
        					case DownloadManager.STATUS_SUCCESSFUL:
        						File downloaded = new File(downCursor.getString(localFileUriIndex));
        						// The stored file is checked against the remote hash, so a deleted
        						// or changed file leads to removal and a new download.
        						if (!hasValidCopy(downloaded, params[0].getString(FileActionsDialog.argHash))) {
        							// gone or outdated: removed, restart download below
        							manager.remove(downCursor.getLong(localIdIndex));
        							break;
        						}
        						// The type comes from the download entry when present, else it is
        						// guessed from the target name.
        						String mediaType = (mediaTypeIndex < 0) ? null : downCursor.getString(mediaTypeIndex);
        						if (mediaType == null) {
        							mediaType = BrowserUtils.getMimeType(target.getName());
        						}
        						openWithViewer(downloaded, mediaType);
        						return true;
        					}
        				}
        			}
        		}
        	} finally {
        		downCursor.close();
        	}
        	
        	// enqueue a new download with the API's authorization and user agent headers
        	try {
        		ApiClient client = OnetDiscApplication.apiClient;
            	// DownloadManager makes the HTTP request itself, so the session's authorization
            	// header and the client's user agent are copied onto the request.
            	DownloadManager.Request req = new DownloadManager.Request(serverFileUri);
            	req.addRequestHeader("Authorization", 
            			client.getSession().getAuthorizationHeader());
            	req.addRequestHeader("User-Agent", client.connection.getConfig().userAgent);
            	manager.enqueue(req);
        	} catch (IllegalArgumentException ex) {
        		// download manager not accessible
        		OnetDiscApplication.showToast(R.string.dwn_mgr_access_fail);
        	}
        }
        // True whether the enqueue succeeded or the catch above showed a toast; false comes only
        // from a failed query.
        return true;
	}
	
	
	/**
	 * Returns true when src matches expectedHash, after acting on it: OPEN starts a viewer with a
	 * type from the name, SEND starts an ACTION_SEND with the file as stream, and any other mode
	 * shows a toast. False tells the caller to download.
	 */
	public static boolean tryOpenExisting(File src, String expectedHash, int downloadMode) {
		if (hasValidCopy(src, expectedHash)) {
			if (ActionType.OPEN == downloadMode) {
				openWithViewer(src, BrowserUtils.getMimeType(src.getName()));
			} else if (ActionType.SEND == downloadMode) {
				Intent attIntent = new Intent(Intent.ACTION_SEND);
	            attIntent.setType("message/rfc822");
	            attIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src));
	            attIntent.putExtra(ShareActivity.LOOP_MARKER_KEY, ShareActivity.LOOP_MARKER_KEY);
	            BrowserUtils.startActivity(attIntent);
			} else {
				// show toast "already loaded"
				OnetDiscApplication.showToast(R.string.file_already_on_device);
			}
			return true;
		}
		return false;
	}
	
	public static boolean hasValidCopy(File src, String expectedHash) {
        // A null hash, or a missing, non-regular or unreadable file, gives false, so the file is
        // fetched again.
        if ((expectedHash != null) && src.exists() && src.isFile() && src.canRead()) {
            // check hash of source
            try {
                String assetHash = HashCalculator.getInstance().calculate(src);
                // if file hashes match, we don't have to download it again
                if (expectedHash.equals(assetHash)) return true;
            
            } catch (IOException e) {
            	// error when reading old file - download again
            }
        }
        return false;
	}
	
	/**
	 * Builds an ACTION_VIEW intent on a file URI with the given type and starts it through
	 * BrowserUtils.
	 */
	public static void openWithViewer(File src, String mediaType) {
		Uri uri = Uri.fromFile(src); 
        Intent startIntent = new Intent();
        startIntent.setAction(Intent.ACTION_VIEW);

        startIntent.setDataAndType(uri, mediaType);
        BrowserUtils.startActivity(startIntent);
	}
	
	/**
	 * Removes every entry the all-status query returns. An inaccessible manager or a null cursor
	 * makes it return without doing anything; otherwise the cursor is always closed.
	 */
	public static void cancelAllDownloads() {
		DownloadManager manager = (DownloadManager) OnetDiscApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor downCursor;
		try {
			DownloadManager.Query dmQuery = new DownloadManager.Query()
	        	.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
	        	  | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
	        	  | DownloadManager.STATUS_SUCCESSFUL);
			downCursor = manager.query(dmQuery);
			if (downCursor == null) return;
		} catch (IllegalArgumentException ex) {
			// download manager not accessible
			return;
		}
		try {
			int localIdIndex = downCursor.getColumnIndex(DownloadManager.COLUMN_ID);
			while (downCursor.moveToNext()) {
				manager.remove(downCursor.getLong(localIdIndex));
			}
		} finally {
	        downCursor.close();
		}
	}

}
