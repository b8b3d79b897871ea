/*
 * Turns local refresh broadcasts into BaseFileListFragment.refresh calls. It reads the deleted
 * path and two flags from the extras, defaulting to content changed and no upload progress. It
 * passes no last path, so the reload goes to the current folder unless the deleted path matches
 * it.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    final BaseFileListFragment owner;

    RefreshReceiver(final BaseFileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts are skipped while the fragment is detached, since refresh touches its views.
        if (owner.isAdded()) {
            owner.refresh(intent.getStringExtra("extra_del_path"),
                    null,
                    intent.getBooleanExtra("extra_content_changed", true),
                    intent.getBooleanExtra("extra_upload_progress_changed", false));
        }
    }
}
