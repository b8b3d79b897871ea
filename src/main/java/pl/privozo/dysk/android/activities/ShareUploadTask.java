/*
 * Turns a share intent into local file paths and starts an upload of them into the folder given at
 * construction. doRequest passes the intent to resolveSharedPaths, which resolves each shared Uri
 * through addResolvedPath. onSuccess then either shows an unsupported-share toast for an empty
 * result or hands the paths to UploadService. A Uri that cannot be resolved, or that points into
 * the app's own data directory, is left out and gets its own failure notification.
 */
package pl.privozo.dysk.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.download.ProgressDialogTask;
import pl.privozo.dysk.android.notifications.UploadNotification;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.play.R;

final class ShareUploadTask extends ProgressDialogTask {
	private final String targetPath;

	ShareUploadTask(final FragmentManager fm,
			final String targetPath) {
		super(fm);
		this.targetPath = targetPath;
	}
	
	@Override
	protected final void onSuccess(Object o) {
		// The cast relies on doRequest returning the list built by resolveSharedPaths, which is
		// never null but may be empty.
		final ArrayList<String> fileList = (ArrayList<String>) o;
		final Bundle data = new Bundle();
		
		if (fileList.isEmpty()) {
			OnetDiscApplication.showToast(R.string.unsupported_share);
		}
		else {
			data.putStringArrayList("selected_files", fileList);
			UploadService.uploadFiles(data, this.targetPath);
		}
	}

	@Override
	protected final Object doRequest(Object[] params) {
		return ShareUploadTask.resolveSharedPaths((Intent[]) params);
	}
	
	private static ArrayList<String> resolveSharedPaths(final Intent... args) {
		// Only the first Intent of the task arguments is read.
		final Intent inp = args[0];
		final String action = inp.getAction();
		
		ArrayList<String> resList;
		
		// A share without EXTRA_STREAM, or with a missing or empty Uri list, yields an empty list,
		// which onSuccess turns into the unsupported-share toast.
		if (inp.hasExtra(Intent.EXTRA_STREAM)) {
			if (Intent.ACTION_SEND.equals(action)) {
				resList = new ArrayList<String>(1);
				addResolvedPath(resList, (Uri) args[0].getParcelableExtra(Intent.EXTRA_STREAM));
			}
			else {
				// Any action other than ACTION_SEND, such as a multiple share, is read as a Uri
				// list.
				final ArrayList<Uri> uriList = args[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				
				if (uriList != null && !uriList.isEmpty()) {
					resList = new ArrayList<String>(uriList.size());
					
					for (Uri uri : uriList) {
						addResolvedPath(resList, uri);
					}
				}
				else {
					resList = new ArrayList<String>(0);
				}
			}
		}
		else {
			resList = new ArrayList<String>(0);
		}
		
		return resList;
	}
	
	private static void addResolvedPath(final List<String> paths, final Uri uri) {
		// true: file not found, false: no read rights
		boolean fnf = true;
		
		// fnf starts true, so a null Uri is reported as not found; it is cleared at the top of the
		// try, so a SecurityException leaves the no-rights message.
		if (uri != null) {
			try {
				fnf = false;
				// The Uri's own path is the fallback when the provider returns no cursor, no row
				// or no DATA column.
				String path = uri.getPath();
				final Context ctx = OnetDiscApplication.getInstance();
				final Cursor cur = ctx.getContentResolver().query(uri, ShareActivity.DATA_PROJECTION,
						null, null, null);
				if (cur != null) {
					final int colIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
					
					if (cur.moveToFirst() && colIndex >= 0) {
						path = cur.getString(colIndex);
					}
					cur.close();
				}
				
				if (path != null) {
					// A path inside the app data directory is not added and falls through to the
					// notification with the no-rights text.
					if (!isInsideAppData(ctx, path)) {
						paths.add(path);
						return;
					}
				}
				else {
					fnf = true;
				}
			}
			catch (final SecurityException e) {
			}
			catch (final IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
				fnf = true;
			}
		}

		final UploadNotification notification = new UploadNotification();
		// The notification title uses the Uri's last path segment, or a fallback string when there
		// is none.
		final String lastSegment = uri != null ? uri.getLastPathSegment() : null;
		final String fileName = lastSegment == null
				? UploadNotification.context.getString(R.string.not_resolved_file_name) : lastSegment;
		notification.builder
				.setContentText(UploadNotification.context.getString(fnf ? R.string.upload_read_fnf : R.string.upload_read_no_rights))
				.setContentTitle(UploadNotification.context.getString(R.string.upload_file_failed_title, fileName))
				.setTicker(UploadNotification.context.getString(R.string.upload_file_failed_title, ""));
		UploadNotification.notificationManager.notify(notification.notificationId, notification.builder.build());
	}

	private static boolean isInsideAppData(final Context ctx, final String path) {
		try {
			final String base = new File(ctx.getApplicationInfo().dataDir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			// Canonical paths collapse ".." and symbolic links before the prefix test, and the
			// appended separator keeps base "/d/app" from matching "/d/app2"; an IOException
			// counts as inside, so that path is rejected too.
			return target.equals(base) || target.startsWith(base + File.separator);
		}
		catch (final IOException e) {
			return true;
		}
	}
}
