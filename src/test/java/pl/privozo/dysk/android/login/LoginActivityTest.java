/*
 * Tests LoginActivity's login form against a local DriveServer that is started before each test
 * and stopped after it. Each case fills the form through the login helper and clicks the button.
 * It reads the outcome from toasts, the API client's login state, the finishing state and the next
 * started intent, using waitFor where the request runs off the main thread. The cases are local
 * form checks, a server refusal, a remembered login that lists the root folder and survives an app
 * restart, a lost connection, a cancelled progress dialog and the recovery link.
 */
package pl.privozo.dysk.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.api.ApiErrorCodes;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class LoginActivityTest {
    private DriveServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        // The activity is built per test only after the server is running.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(final String email, final String password, final boolean remember) {
        activity.emailEdit.setText(email);
        activity.passwordEdit.setText(password);
        activity.rememberCheckBox.setChecked(remember);
        activity.loginButton.performClick();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void invalidFormIsRefusedWithoutRequest() {
        // A bad email and an empty password are both caught before any request, so the login state
        // stays NOT_LOGGED_IN.
        login("jan.example.pl", PASSWORD, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.LoginIncorrectEmail), ShadowToast.getTextOfLatestToast());
        login(LOGIN, "", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pass_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(ApiErrorCodes.NOT_LOGGED_IN, OnetDiscApplication.apiClient.getLoginState());
    }

    @Test
    public void wrongPasswordIsRefusedByServer() {
        login(LOGIN, "zlehaslo9", true);
        // The server refuses the password, so the state becomes AUTH_FAILED, nothing is started
        // and the screen stays open.
        waitFor(() -> OnetDiscApplication.apiClient.getLoginState() == ApiErrorCodes.AUTH_FAILED);
        assertFalse(OnetDiscApplication.apiClient.isAuthenticated());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedLoginOpensRootFolderAndNextStartSkipsLogin() {
        login(LOGIN, PASSWORD, true);
        waitFor(activity::isFinishing);
        final Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        final MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ListView list = mainActivity.findViewById(R.id.list);
        // Waits for at least two items because two entries of the root folder are checked. Only
        // FileListItem rows are collected, and any other adapter items are skipped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        final List<String> paths = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getAdapter().getItem(i);
            if (item instanceof FileListItem) {
                paths.add(((FileListItem) item).path);
            }
        }
        assertTrue(paths.toString(), paths.contains(DriveTestSupport.ROOT + "/Zdjecia"));
        assertTrue(paths.toString(), paths.contains(DriveTestSupport.ROOT + "/raport.pdf"));

        // After restartApp, a new LoginActivity finishes at once into MainActivity, which shows
        // the remembered login was kept.
        DriveTestSupport.restartApp();
        final LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedServerShowsNoConnectionDialog() {
        server.stop();
        login(LOGIN, PASSWORD, false);
        // With the server stopped the request cannot connect; the screen adds NoConnectionDialog
        // under its tag and records NO_CONNECTION.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.TAG) != null);
        assertEquals(ApiErrorCodes.NO_CONNECTION, OnetDiscApplication.apiClient.getLoginState());
    }

    @Test
    public void cancellingProgressRecordsCancelled() {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Tasks are held instead of run, so the progress dialog is still up when it is cancelled.
        // The state becomes CANCELLED, and exactly one task was queued and never run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        login(LOGIN, PASSWORD, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApiErrorCodes.CANCELLED, OnetDiscApplication.apiClient.getLoginState());
        assertEquals(1, held.size());
    }

    @Test
    public void passwordRecoveryOpensBrowser() {
        activity.onRecoverBtnClick(null);
        // The browser intent is started through the application, so it is read from the
        // application's shadow, not the activity's.
        final Intent browser = shadowOf(OnetDiscApplication.getInstance()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://konto.example/haslo.html", browser.getDataString());
    }
}
