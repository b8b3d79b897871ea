/*
 * Activity whose only work on creation is showing BlockedDeviceDialogFragment under tag
 * "blocked_device_df"; the dialog's button finishes it.
 */
package pl.privozo.dysk.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BlockedDialogActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BlockedDeviceDialogFragment().show(getSupportFragmentManager(), "blocked_device_df");
    }
}
