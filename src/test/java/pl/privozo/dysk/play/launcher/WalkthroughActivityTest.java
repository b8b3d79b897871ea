/*
 * Robolectric tests that drive WalkthroughActivity through its controls and check the results.
 * Each test builds a fresh activity, finds views through LauncherViewIds, and clicks them. It then
 * checks the pager position, view visibility, which step image is shown, the saved "launcher_seen"
 * flag, the intents the activity started and the toasts it showed. The helper child walks nested
 * views by index. shownImage reads the drawable resource id of the pager's first child. One test
 * renders the whole window in native graphics mode and samples the pixel at the pager's centre.
 */
package pl.privozo.dysk.play.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible, so the
     * layout is inflated and its listeners are set before any click.
     */
    private static WalkthroughActivity start() {
        return Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
    }

    /**
     * Each index picks a child of the current view, so child(v, 1, 0) is the first child of v's
     * second child. An empty path returns parent itself. A step through a view that is not a
     * ViewGroup throws ClassCastException.
     */
    private static View child(final View parent, final int... path) {
        View v = parent;
        for (final int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    /** The step image the pager shows. */
    private static int shownImage(final WalkthroughActivity a) {
        // The cast expects the pager's first child to be the ImageView of the current page.
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        final ImageView page = (ImageView) child(a.findViewById(LauncherViewIds.pager), 0);
        return shadowOf(page.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonsMoveThroughThePages() {
        final WalkthroughActivity a = start();
        final ViewPager pager = (ViewPager) a.findViewById(LauncherViewIds.pager);
        final RadioGroup dots = (RadioGroup) a.findViewById(LauncherViewIds.radio_group);
        assertEquals(0, pager.getCurrentItem());
        // Four dots stand for four pages, so the last page index is 3.
        assertEquals(4, dots.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(LauncherViewIds.title_tv).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(LauncherViewIds.launcher_arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals(LauncherDrawableIds.launcher_phone_step1, shownImage(a));

        a.findViewById(LauncherViewIds.launcher_arrow_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The checked button id is compared with the page index, so the test relies on the dots
        // having ids equal to their page positions.
        assertEquals(1, dots.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(a.getString(LauncherStringIds.launcher_phone_step2),
                ((TextView) a.findViewById(LauncherViewIds.description_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(LauncherViewIds.btn_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(LauncherViewIds.title_tv).getVisibility());
        assertEquals(LauncherDrawableIds.launcher_phone_step2, shownImage(a));

        a.findViewById(LauncherViewIds.launcher_arrow_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, a.findViewById(LauncherViewIds.launcher_arrow_left).getVisibility());
        assertEquals(LauncherDrawableIds.launcher_phone_step1, shownImage(a));

        // Starting from page 0, these two clicks together are expected to reach the last page,
        // index 3.
        a.findViewById(LauncherViewIds.next_btn).performClick();
        child(a.findViewById(LauncherViewIds.btn_bar), 0).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(LauncherViewIds.begin_layout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(LauncherViewIds.launcher_arrow_right).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(LauncherViewIds.btn_bar).getVisibility());
        assertEquals(LauncherDrawableIds.launcher_phone_step4, shownImage(a));
    }

    @Test
    public void endButtonSavesFlagAndOpensLogin() {
        final WalkthroughActivity a = start();
        // Path 1,1 is the second child of begin_layout's second child. The click works even though
        // begin_layout is not on screen yet, because performClick does not check visibility.
        child(a.findViewById(LauncherViewIds.begin_layout), 1, 1).performClick();
        // Mode 0 is MODE_PRIVATE. The file name and the key are both "launcher_seen".
        assertTrue(a.getSharedPreferences("launcher_seen", 0).getBoolean("launcher_seen", false));
        assertEquals("pl.privozo.dysk.android.login.LoginActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateButtonOpensStoreOrToasts() {
        final WalkthroughActivity a = start();
        final View update = child(a.findViewById(LauncherViewIds.begin_layout), 1, 0);
        update.performClick();
        assertTrue(a.getSharedPreferences("launcher_seen", 0).getBoolean("launcher_seen", false));
        final Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent. The second click therefore takes the failure path, which
        // the test expects to show a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        update.performClick();
        assertEquals(a.getString(LauncherStringIds.launcher_anfe), ShadowToast.getTextOfLatestToast());
    }

    /** Draws page 0 and the last page to PNGs under target/; the step shape shows in the middle of the pager. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagesShowTheirImages() throws Exception {
        final WalkthroughActivity a = start();
        final View pager = a.findViewById(LauncherViewIds.pager);
        final int[] at = new int[2];
        pager.getLocationInWindow(at);
        // These are window coordinates, which match the decor bitmap's pixels. For example, a
        // pager at (0, 100) sized 1080x1600 gives (540, 900).
        final int x = at[0] + pager.getWidth() / 2;
        final int y = at[1] + pager.getHeight() / 2;
        assertEquals(0xFFFFC107, shot(a, "walkthrough-page0.png").getPixel(x, y));
        a.onBeginButtonClick(null);
        // Runs the work queued on the main looper, so whatever the click posted finishes before
        // the second shot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFCE93D8, shot(a, "walkthrough-last.png").getPixel(x, y));
    }

    private static Bitmap shot(final WalkthroughActivity a, final String name) throws Exception {
        final View decor = a.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
