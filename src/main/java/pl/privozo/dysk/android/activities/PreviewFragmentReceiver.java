/*
 * Receiver that calls refreshMenuItems on its PreviewFragment for every broadcast it gets,
 * ignoring the intent's contents.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PreviewFragmentReceiver extends BroadcastReceiver {
    final PreviewFragment fragment;

    PreviewFragmentReceiver(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.refreshMenuItems();
    }
}
