/*
 * Exercises LoginActivity's starter section, the IMSI check made at start, the terms dialog and
 * SMS-code activation against a local DriveServer. Before each test the server starts and the
 * shadowed TelephonyManager gets a fixed subscriber id. Every paused AsyncTask runs on a real
 * thread recorded in workers, so idleWork can wait for network work to end. Activation follows a
 * fixed order: click the terms dialog's order button, wait until the worker sleeps on the SMS,
 * then broadcast a hand-built SMS_RECEIVED PDU. Outcomes are read from toasts, the starter's
 * visibility, the finishing state and the server's IMSI status via checkImsi.
 */
package pl.privozo.dysk.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/** Starter, IMSI check at start, carrier terms and SMS activation, against the stand-in drive server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class ImsiActivationTest {
    /**
     * Fifteen-digit subscriber id placed on the SIM before each test. The server's putImsi and
     * smsCode calls are keyed by it.
     */
    private static final String IMSI = "260061234567890";
    /**
     * Threads started for AsyncTask work within a test; awaitSmsWait takes the last entry as the
     * newest task.
     */
    private final List<Thread> workers = new ArrayList<Thread>();
    private DriveServer server;
    private OnetDiscApplication app;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        app = OnetDiscApplication.getInstance();
        sim().setSubscriberId(IMSI);
        // Running tasks on real threads instead of the main looper lets a task block while it
        // waits for an SMS, and the test thread can then broadcast that SMS.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            final Thread t = new Thread(r);
            workers.add(t);
            t.start();
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private org.robolectric.shadows.ShadowTelephonyManager sim() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void idleWork() {
        // Returns once no recorded thread is alive, so any network task the screen started has
        // finished.
        waitFor(() -> workers.stream().noneMatch(Thread::isAlive));
    }

    private LoginActivity start() {
        // Reassigns activity, so the helpers below always act on the newest screen.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleWork();
        return activity;
    }

    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String starterText() {
        return ((TextView) activity.findViewById(R.id.play_starter_description_tv)).getText().toString();
    }

    private boolean starterShown() {
        return activity.findViewById(R.id.starter).getVisibility() == View.VISIBLE;
    }

    private Dialog terms() {
        final List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back and returns the first one still showing that has the
        // order button, which is the terms dialog. It returns null when none is open, and tests
        // use that to check the dialog closed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.play_tos_order_btn) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void fillLogin() {
        // Switches the starter to the login form before filling it. The looper is idled after the
        // click so its main-thread work runs.
        activity.onStarterLoginButtonClick(null);
        activity.emailEdit.setText(LOGIN);
        activity.passwordEdit.setText(PASSWORD);
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU (UCS-2 text) as the network hands it on. */
    private static byte[] pdu(final String sender, final String text) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                       // no SMSC
        out.write(0x04);                    // SMS-DELIVER
        // The address length counts digits, not bytes.
        out.write(sender.length());
        out.write(0x81);
        // Digits are packed two per byte with the first digit in the low nibble, and an odd count
        // pads the last high nibble with 0xF. For example, sender "881" gives bytes 0x88 and 0xF1.
        for (int i = 0; i < sender.length(); i += 2) {
            final int lo = sender.charAt(i) - '0';
            final int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            out.write(hi << 4 | lo);
        }
        out.write(0);                       // PID
        out.write(0x08);                    // UCS-2
        final byte[] time = {0x62, 0x21, 0x61, 0x01, 0, 0, 0};
        out.write(time, 0, time.length);
        // The body is UTF-16BE, two bytes per character, and its byte length is written as one
        // byte, so it fits only for texts up to 127 characters.
        final byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private void sms(final String sender, final String text) {
        // Broadcasts through the application with the PDU in the pdus extra, then idles so the
        // receivers run.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(sender, text)}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activation task waits for the SMS. */
    private Thread awaitSmsWait() {
        // Takes the newest worker and waits for TIMED_WAITING, which shows the activation task is
        // sleeping with a timeout for the SMS. The SMS is therefore sent only once the task is
        // listening.
        final Thread worker = workers.get(workers.size() - 1);
        waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING);
        return worker;
    }

    @Test
    public void starterButtonsNeedPermissionThenSwitchFormAndBackReturns() {
        // The permission is denied with a rationale allowed, so a refused request is followed by a
        // new one, which assertNotSame checks.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        final ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        final ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1, first.requestedPermissions, new int[]{-1});
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // Turned while asked again: the framework cancels the recreated screen's request (empty results).
        activity = screen.recreate().get();
        final ShadowActivity.PermissionsRequest open = shadowOf(activity).getLastRequestedPermission();
        // Empty arrays mean the request was cancelled; assertSame shows no new request is made for
        // them.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertSame(open, shadowOf(activity).getLastRequestedPermission());
        // While the permission is missing, the starter buttons only show a toast and the starter
        // stays.
        activity.onStarterRegisterButtonClick(null);
        assertEquals("Aby przejść dalej, musisz nadać uprawnienia", toast());
        assertTrue(starterShown());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 0 is PERMISSION_GRANTED, as -1 above is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        idleWork();
        assertTrue(starterShown());
        // No IMSI entry has been put on the server, and the starter shows the unknown-state text.
        assertEquals(app.getString(R.string.play_starter_description_unknown), starterText());

        activity.onStarterRegisterButtonClick(null);
        // Register mode shows the repeat-password field, relabels the button and sets the
        // password's IME action to NEXT so it moves on to the repeat field. Login mode reverts all
        // three.
        assertEquals(View.VISIBLE, activity.repPasswordSection.getVisibility());
        assertEquals(app.getString(R.string.register), activity.loginButton.getText().toString());
        assertEquals(EditorInfo.IME_ACTION_NEXT, activity.passwordEdit.getImeOptions());
        activity.onStarterLoginButtonClick(null);
        assertEquals(View.GONE, activity.repPasswordSection.getVisibility());
        assertEquals(app.getString(R.string.login), activity.loginButton.getText().toString());
        assertEquals(EditorInfo.IME_ACTION_DONE, activity.passwordEdit.getImeOptions());

        // Back from the form returns to the starter instead of closing the screen.
        activity.onBackPressed();
        assertTrue(starterShown());
    }

    @Test
    public void termsOrderWithSmsCodeActivatesAndLogsIn() {
        start();
        fillLogin();
        final Dialog terms = terms();
        assertNotNull(terms);
        // This first click comes with the checkbox unchecked. The permission request appears as an
        // activity started for result with code 4, and it is answered with the extras carrying
        // permission names and results. The not-accepted toast follows.
        terms.findViewById(R.id.play_tos_order_btn).performClick();
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECEIVE_SMS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));
        assertEquals(app.getString(R.string.play_tos_not_accepted_error), toast());

        ((CheckBox) terms.findViewById(R.id.play_tos_order_checkbox)).setChecked(true);
        terms.findViewById(R.id.play_tos_order_btn).performClick();
        awaitSmsWait();
        assertEquals(app.getString(R.string.activation_wait_for_sms), toast());
        // Sender 882 carries the server's current code for IMSI. The screen then finishes into
        // MainActivity and the terms dialog is gone.
        sms("882", "Kod aktywacyjny: " + server.smsCode(IMSI));
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(terms());
        assertEquals(IMSIRegistrationData.Status.IMSI_REGISTERED, checkImsi());
    }

    @Test
    public void imsiStatusAtStartSetsStarterTextOrLoginMode() {
        // With the IMSI marked true and no login, the starter stays with the active text. Once
        // LOGIN is also given, start() opens the form directly, and back then finishes the screen
        // instead of returning to a starter.
        server.putImsi(IMSI, true, null);
        start();
        assertTrue(starterShown());
        assertEquals(app.getString(R.string.play_starter_description_active), starterText());

        server.putImsi(IMSI, true, LOGIN);
        start();
        assertFalse(starterShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void pointAppAt(final String url) {
        // commit, unlike apply, finishes writing the preference before restartApp runs.
        app.settings.prefs.edit().putString("server_url", url).commit();
        DriveTestSupport.restartApp();
    }

    private Dialog retryDialog() {
        // The retry dialog must be the latest dialog, identified by its imsi_check_failed header;
        // otherwise the assert fails.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.imsi_check_failed),
                ((TextView) dialog.findViewById(R.id.question_header_tv)).getText().toString());
        return dialog;
    }

    @Test
    public void failedCheckRetriesAndCancelClosesScreen() throws Exception {
        // A server started and then stopped yields a URL that refuses connections, so the check at
        // start fails.
        final DriveServer down = new DriveServer().start();
        down.stop();
        pointAppAt(down.url());
        start();
        final Dialog failed = retryDialog();

        server.putImsi(IMSI, false, LOGIN);
        pointAppAt(server.url());
        // Yes retries against the working server, where IMSI is set false with LOGIN. The dialog
        // closes and the starter stays hidden.
        failed.findViewById(R.id.yes_btn).performClick();
        idleWork();
        assertFalse(failed.isShowing());
        assertFalse(starterShown());

        pointAppAt(down.url());
        start();
        // Cancelling instead of retrying finishes the screen.
        retryDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedSimsToastAndOpenLoginForm() {
        // This subscriber id starts with different leading digits from IMSI and gets the
        // unsupported-SIM toast. The ten-digit id below gets imsi_check_failed, and both leave the
        // login form open without the starter.
        sim().setSubscriberId("262011234567890");
        start();
        assertEquals(app.getString(R.string.check_non_play_sim_card), toast());
        assertFalse(starterShown());
        sim().setSubscriberId("2600612345");
        start();
        assertEquals(app.getString(R.string.imsi_check_failed), toast());
        assertFalse(starterShown());
    }

    @Test
    public void activationAnswersGetTheirHandling() throws Exception {
        start();
        fillLogin();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        final Dialog terms = terms();
        ((CheckBox) terms.findViewById(R.id.play_tos_order_checkbox)).setChecked(true);
        final View order = terms.findViewById(R.id.play_tos_order_btn);

        // Three requests made elsewhere use up the limit.
        for (int i = 0; i < 3; i++) {
            // Calling the API directly three times makes the next order from the dialog fail with
            // play11_err. putImsi then sets the IMSI false with no login before the next order.
            OnetDiscApplication.apiClient.mobileApi.requestImsiActivation(IMSI);
        }
        order.performClick();
        idleWork();
        assertEquals(app.getString(R.string.play11_err), toast());
        server.putImsi(IMSI, false, null);

        order.performClick();
        awaitSmsWait();
        // Sends whichever of two six-digit codes differs from the server's code, so the code is
        // always wrong and play14_err follows.
        sms("881", "Kod: " + ("000000".equals(server.smsCode(IMSI)) ? "111111" : "000000"));
        idleWork();
        assertEquals(app.getString(R.string.play14_err), toast());

        // A code from an unknown sender is ignored; the minute passes.
        order.performClick();
        final Thread worker = awaitSmsWait();
        // The code comes from sender 8000 and is ignored. idleFor moves the main looper clock past
        // a minute, and interrupt wakes the worker from its timed wait so the task reports
        // activation_no_sms.
        sms("8000", "Kod: " + server.smsCode(IMSI));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        worker.interrupt();
        idleWork();
        assertEquals(app.getString(R.string.activation_no_sms), toast());

        // Activated from elsewhere meanwhile: the code is refused.
        order.performClick();
        awaitSmsWait();
        // The code is read before the IMSI is marked active, so the SMS carries the issued code,
        // which the server then refuses with play10_err.
        final String code = server.smsCode(IMSI);
        server.putImsi(IMSI, true, null);
        sms("883", "Kod: " + code);
        idleWork();
        assertEquals(app.getString(R.string.play10_err), toast());

        // Already active counts as done; the login follows.
        order.performClick();
        // No SMS wait happens this time: the order ends at once with activation_successfull and
        // the screen finishes.
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.activation_successfull)));
        assertEquals(IMSIRegistrationData.Status.IMSI_REGISTERED, checkImsi());
    }

    @Test
    public void declineSendsPlainLoginAndRegisteringCannotDecline() {
        // In register mode the terms dialog hides its no button, so registering cannot skip
        // activation. The dialog is cancelled and the looper idled before the login path is tried.
        start();
        activity.onStarterRegisterButtonClick(null);
        activity.emailEdit.setText("ola@example.pl");
        activity.passwordEdit.setText("haslo123");
        activity.repPasswordEdit.setText("haslo123");
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, terms().findViewById(R.id.play_tos_no_btn).getVisibility());
        terms().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        fillLogin();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // In login mode the no button is visible, and clicking it logs in without activating, so
        // the server still reports the IMSI as unknown.
        terms().findViewById(R.id.play_tos_no_btn).performClick();
        waitFor(activity::isFinishing);
        assertNull(terms());
        assertEquals(IMSIRegistrationData.Status.IMSI_UNKNOWN, checkImsi());
    }

    private IMSIRegistrationData.Status checkImsi() {
        // checkImsi's exceptions are wrapped in AssertionError, so callers need no throws clause
        // and any failure fails the test.
        try {
            return OnetDiscApplication.apiClient.mobileApi.checkImsi(IMSI).data.getStatusEnum();
        } catch (final Exception e) {
            throw new AssertionError(e);
        }
    }
}
