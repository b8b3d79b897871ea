/*
 * Drives the app's first start end to end under Robolectric with native graphics on a fixed
 * 360x640 dp screen, and writes one PNG per stage under target/screens. The launch intent first
 * builds LoginActivity, and the activity it starts is opened as the walkthrough. Each later screen
 * is built from the intent that the previous screen started, so the steps must run in this order.
 * waitFor drains the main looper between steps, and the server is stopped in finally even when an
 * assertion fails.
 */
package pl.privozo.dysk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.play.R;
import pl.privozo.dysk.play.launcher.WalkthroughActivity;
import standin.server.DriveServer;

/**
 * Starts the app from its launcher activity with the stand-in drive server running and one
 * account on it, goes through walkthrough, login and main screen, and saves a screenshot of each
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DriveTestSupport.NoDownloads.class, qualifiers = "w360dp-h640dp-mdpi")
public class StartAppTest {

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap and saves it as name.png. The
     * view must already be laid out, because a width or height of zero makes createBitmap throw.
     */
    private static void screenshot(final View root, final String name) throws IOException {
        final File dir = new File("target/screens");
        // The result of mkdirs is ignored, so a directory left by an earlier run is reused as it
        // is.
        dir.mkdirs();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void screenshot(final Activity activity, final String name) throws IOException {
        // The decor view is used so the whole window is drawn, not only the content layout.
        screenshot(activity.getWindow().getDecorView(), name);
    }

    @Test
    public void startsAppAndSavesEachScreen() throws IOException {
        final DriveServer server = DriveTestSupport.startServer();
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        // startServer marked the launcher as seen; clearing that flag makes this launch go through
        // the walkthrough.
        app.getSharedPreferences("launcher_seen", 0).edit().clear().commit();
        try {
            final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final Activity first = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
            final Intent tour = shadowOf(first).getNextStartedActivity();
            final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, tour).setup().get();
            // A condition that is already true makes waitFor idle the main looper exactly once, so
            // queued layout and drawing work finishes before the screenshot.
            waitFor(() -> true);
            screenshot(walkthrough, "1-walkthrough");

            // The click handler is called directly with a null view, and the activity it starts is
            // opened as the login screen.
            walkthrough.onWalkthroughEndButtonClick(null);
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(walkthrough).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.email_edit)).setText(LOGIN);
            ((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
            waitFor(() -> true);
            screenshot(login, "2-login");

            login.findViewById(R.id.login_button).performClick();
            // Login runs in the background against the server. The screen finishes only once login
            // succeeds, and only then has it started the main activity that is read next.
            waitFor(login::isFinishing);
            final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            final ListView list = main.findViewById(R.id.list);
            // At least two rows are expected, matching raport.pdf and the Zdjecia folder that
            // startServer put in the root.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            // The latest dialog is the first-start prompt of the main screen. Pressing its OK
            // button opens the left drawer, which the next wait expects.
            final Dialog autoUpload = ShadowDialog.getLatestDialog();
            screenshot(autoUpload.getWindow().getDecorView(), "3-auto-upload");

            autoUpload.findViewById(R.id.ok_btn).performClick();
            waitFor(() -> main.findViewById(R.id.left_drawer).getVisibility() == View.VISIBLE);
            screenshot(main, "4-main-drawer");
            // Back closes the open drawer, and the GONE check after the screenshot confirms it.
            main.onBackPressed();
            waitFor(() -> true);
            screenshot(main, "5-main");
            assertEquals(View.GONE, main.findViewById(R.id.left_drawer).getVisibility());
            assertTrue(new File("target/screens/5-main.png").length() > 0);
        } finally {
            server.stop();
        }
    }
}
