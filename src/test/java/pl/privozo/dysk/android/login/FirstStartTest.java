/*
 * Drives the first launch of LoginActivity under Robolectric in a single test. The first start
 * finishes at once and starts WalkthroughActivity, and ending the walkthrough leads back to
 * LoginActivity. That screen keeps its starter section and asks for the phone-state permission.
 * The test then replays a permission grant with the SIM reported absent, and finally builds a
 * fresh LoginActivity to show the walkthrough is not due any more.
 */
package pl.privozo.dysk.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.api.ApiErrorCodes;
import pl.privozo.dysk.play.R;
import pl.privozo.dysk.play.launcher.WalkthroughActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void walkthroughOnceThenStarterThenLoginFormWithoutSim() {
        // The application serves both as the source of the telephony service, whose shadow gets
        // the SIM state, and as the target of the app-wide permission grant.
        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        final LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // isFinishing is true here because the first start hands off to the walkthrough instead of
        // showing itself.
        assertTrue(first.isFinishing());
        final Intent walkthrough = shadowOf(first).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), walkthrough.getComponent().getClassName());

        final WalkthroughActivity tour = Robolectric.buildActivity(WalkthroughActivity.class, walkthrough).setup().get();
        // The click handler is called directly, so null is passed as the clicked view.
        tour.onWalkthroughEndButtonClick(null);
        final Intent login = shadowOf(tour).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Without the phone-state permission the starter section stays and it is asked for.
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.starter).getVisibility());
        // Request code 1 is the code the later onRequestPermissionsResult call replays.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Granted, with no SIM card: no IMSI check, the login form opens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The grant is set before the result is delivered, so the app's permission state agrees
        // with the result the screen receives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the main looper runs posted work, such as showing the toast, before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_sim_card), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.starter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.header_bar).getVisibility());
        // Opening the form does not log in, so the client's state is still NOT_LOGGED_IN.
        assertEquals(ApiErrorCodes.NOT_LOGGED_IN, OnetDiscApplication.apiClient.getLoginState());

        // The walkthrough is not shown again.
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This screen is built without the walkthrough's intent, so it would finish at once, as
        // the first one did, if the walkthrough were still due.
        assertFalse(again.isFinishing());
    }
}
