/*
 * Receiver that passes the "search_extra_dest_path" string extra to
 * SearchActivity.openMainWithDestination.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchReceiver extends BroadcastReceiver {
    final SearchActivity activity;

    SearchReceiver(final SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.openMainWithDestination(intent.getStringExtra("search_extra_dest_path"));
    }
}
