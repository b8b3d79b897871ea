/*
 * Checks that a saved session the server refuses sends the user back to the login screen. setUp
 * starts DriveServer with its one account for each test, and tearDown stops it. The test saves a
 * token the server never issued and restarts the app so it loads that token. It then opens
 * MainActivity and waits for it to finish.
 */
package pl.privozo.dysk.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.api.auth.AuthTokenImpl;
import standin.server.DriveServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class SessionGuardTest {
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedSessionReturnsToLogin() {
        // A remembered token that the server no longer knows: the app starts logged in.
        OnetDiscApplication.getInstance().settings.save(new AuthTokenImpl(LOGIN, "0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqr"));
        DriveTestSupport.restartApp();
        // isAuthenticated is true even though the server does not know this token, so it reflects
        // only the loaded token and not whether the server accepts it.
        assertTrue(OnetDiscApplication.apiClient.isAuthenticated());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriveTestSupport.waitFor(main::isFinishing);
        final Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are masked so that only FLAG_ACTIVITY_CLEAR_TOP is checked, whatever other
        // flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // load returns null, so handling the refused session also removed the saved token.
        assertNull(OnetDiscApplication.getInstance().settings.load());
    }
}
