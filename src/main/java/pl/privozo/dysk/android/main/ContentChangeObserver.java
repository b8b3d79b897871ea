/*
 * Follows the owner's DownloadManager cursor, and on each change copies download progress onto the
 * listed items. It first resets every item, then re-reads the cursor and matches each row's URI to
 * an item's download URI. Finally it redraws the adapter. Callbacks arrive on the thread that
 * created the owner, through the Handler made in the constructor.
 */
package pl.privozo.dysk.android.main;

import android.database.ContentObserver;
import android.os.Handler;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.api.FileListItem;

final class ContentChangeObserver extends ContentObserver {
    final BaseFileListFragment owner;

    public ContentChangeObserver(final BaseFileListFragment owner) {
        super(new Handler());
        this.owner = owner;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        // Nothing is done until a folder's metadata has loaded.
        if (owner.metaInfoList != null) {
            for (FileListItem file : owner.items) {
                // -1 for both values marks an item as not downloading, so items whose download
                // ended or vanished lose their progress.
                file.setDownloadProgress(-1, -1);
            }

            try {
                // The observer is detached during the requery and attached again after. If either
                // exception occurs it is swallowed, and the loop below reads the cursor as it
                // stands.
                owner.downloadCursor.unregisterContentObserver(owner.contentObserver);
                owner.downloadCursor.requery();
                owner.downloadCursor.registerContentObserver(owner.contentObserver);
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalStateException ignored) {}

            if (owner.downloadCursor.moveToFirst()) {
                do {
                    final long totalSize = owner.downloadCursor.getLong(owner.totalSizeIndex);
                    final long bytesSoFar = owner.downloadCursor.getLong(owner.bytesSoFarIndex);
                    final String contentUri = owner.downloadCursor.getString(owner.uriIndex);

                    for (FileListItem file : owner.items) {
                        // Matches on the full URI string. If several rows share one URI, the last
                        // row read sets the item's values.
                        if (OnetDiscApplication.apiClient.getDownloadUri(file.path).toString().equals(contentUri)) {
                            file.setDownloadProgress(bytesSoFar, totalSize);
                        }
                    }
                } while (owner.downloadCursor.moveToNext());
            }

            owner.getItemAdapter().notifyDataSetChanged();
        }
    }
}
