/*
 * Queries the MediaStore for paths of local photos and videos taken at or after the configured
 * auto-upload start time, and appends them to a caller's list. Both queries share one selection
 * text built in the constructor, and the image query adds a JPEG-only condition.
 */
package pl.privozo.dysk.android.autoupload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;

final class MediaCollector {
	private final ContentResolver contentResolver;
	private final String videoSelection;
	private final String imageSelection;
		
	public MediaCollector() {
		this.contentResolver = OnetDiscApplication.getInstance().getContentResolver();
		
		// The builder is reused: the video selection is taken first, then the image selection
		// extends that same text. Both work on either table because the size and date-taken
		// columns have the same names for images and videos.
		final StringBuilder selection = new StringBuilder(61);
		// The "?" argument is multiplied by 1000 inside SQL before comparing with DATE_TAKEN,
		// which MediaStore holds in milliseconds, so an argument of 1000 compares against 1000000;
		// files of 128 bytes or less are excluded.
		selection
			.append(MediaStore.Video.VideoColumns.SIZE)
			.append("> 128 AND ")
			.append(MediaStore.Video.Media.DATE_TAKEN)
			.append(">= ? *1000");
		
		this.videoSelection = selection.toString();
		selection
			.append(" AND ")
			.append(MediaStore.Images.ImageColumns.MIME_TYPE)
			.append("='image/jpeg'");
		
		this.imageSelection = selection.toString();
	}
	
	final void collectImages(final List<String> paths) {
		final Cursor iCursor = this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DESCRIPTION},
				this.imageSelection,
				new String[] {OnetDiscApplication.getInstance().settings.getAutoUploadStartTime()},
				null);
		
		if (iCursor != null) {
			final int pathCol =  iCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			final int descrCol =  iCursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION);
			
			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing; a missing column skips the rows altogether.
			if (pathCol >= 0 && descrCol >= 0) {
				iCursor.moveToFirst();
				
				while (!iCursor.isAfterLast()) {
					// skip photos carrying this description
					if (!"Zdj\u0119cie zrobione przy pomocy aplikacji FileNebula".equals(iCursor.getString(descrCol))) {
						final String path = iCursor.getString(pathCol);
						
						if (path != null) {
							paths.add(path);
						}
					}
					
					iCursor.moveToNext();
				}
			}
			iCursor.close();
		}
	}
	
	final void collectVideos(final List<String> paths) {
		final Cursor vCursor = this.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.MediaColumns.DATA}, this.videoSelection,
				new String[] {OnetDiscApplication.getInstance().settings.getAutoUploadStartTime()},
				null);
		
		if (vCursor != null) {
			final int pathCol =  vCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			
			// As for images, an empty cursor adds nothing and a missing path column skips all
			// rows, while the cursor is still closed.
			if (pathCol >= 0) {
				vCursor.moveToFirst();
				
				while (!vCursor.isAfterLast()) {
					final String path = vCursor.getString(pathCol);
					
					if (path != null) {
						paths.add(path);
					}
					
					vCursor.moveToNext();
				}
			}
			vCursor.close();
		}
	}
}
