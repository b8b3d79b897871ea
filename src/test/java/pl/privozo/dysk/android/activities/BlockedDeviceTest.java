/*
 * Checks that BlockedDialogActivity shows its dialog right away, that Back leaves the dialog open,
 * and that its yes button finishes the screen.
 */
package pl.privozo.dysk.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.privozo.dysk.play.R;

@RunWith(RobolectricTestRunner.class)
public class BlockedDeviceTest {

    @Test
    public void dialogShowsAndOkClosesTheScreen() {
        final BlockedDialogActivity activity = Robolectric.buildActivity(BlockedDialogActivity.class).setup().get();
        // Idles the main looper so that all work queued during setup, including showing the
        // dialog, has run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.blocked_device_dialog_header),
                ((TextView) dialog.findViewById(R.id.headerText)).getText().toString());
        // Back is sent to the dialog itself, and the next assertion shows that it does not dismiss
        // the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
