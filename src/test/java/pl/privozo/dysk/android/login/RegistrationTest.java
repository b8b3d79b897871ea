/*
 * Tests registration and the account picker on LoginActivity against a local DriveServer. The
 * register helper resets toasts, switches the starter to register mode, fills email, password and
 * repeat fields and clicks the button, so each case reads only its own toast. Local form checks
 * are table-driven and must send nothing. Server refusals are table-driven too, and one case
 * registers a new address and ends in MainActivity. The picker test adds accounts to the shadow
 * AccountManager, then checks the offered choices and that picking one fills the email field.
 */
package pl.privozo.dysk.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.android.DriveTestSupport.LOGIN;
import static pl.privozo.dysk.android.DriveTestSupport.PASSWORD;
import static pl.privozo.dysk.android.DriveTestSupport.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioGroup;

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
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/** Registration and the account picker on the login screen, against the stand-in drive server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class RegistrationTest {
    private DriveServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DriveTestSupport.startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(final String email, final String password, final String repeated) {
        // Resetting first keeps a toast left over from the previous case from matching.
        ShadowToast.reset();
        activity.onStarterRegisterButtonClick(null);
        activity.emailEdit.setText(email);
        activity.passwordEdit.setText(password);
        activity.repPasswordEdit.setText(repeated);
        activity.loginButton.performClick();
    }

    private String text(final int resId) {
        return activity.getString(resId);
    }

    @Test
    public void checksRefuseInTheirOrderWithNothingSent() {
        final List<Runnable> sent = new ArrayList<Runnable>();
        // Tasks are only collected, never run, so an empty list at the end proves no check reached
        // the network.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        // Each password also fails every later check, so only the order picks the message.
        final Object[][] cases = {
            {"ola.example.pl", "1", "2", R.string.LoginIncorrectEmail},
            {"ola@example.pl", "1234", "2", R.string.new_pass_too_short},
            {"ola@example.pl", "haslohaslo", "2", R.string.pass_no_digit},
            {"ola@example.pl", "12345678", "2", R.string.pass_no_letter},
            {"ola@example.pl", "haslo123", "haslo124", R.string.pass_dont_match},
        };
        // Each row holds the email, password, repeat and expected message resource.
        for (final Object[] c : cases) {
            register((String) c[0], (String) c[1], (String) c[2]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(sent.isEmpty());
    }

    @Test
    public void newEmailRegistersThenLogsIn() {
        register("ola@example.pl", "haslo123", "haslo123");
        // Registration is followed by a login: the success toast, an authenticated client and
        // MainActivity all appear once the screen finishes.
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(text(R.string.registration_succeeded)));
        assertTrue(OnetDiscApplication.apiClient.isAuthenticated());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        // addMailbox makes this address already held on the server for the row that uses it. Each
        // row passes the password as its own repeat, so local checks pass and only the server's
        // answer picks the message.
        server.addMailbox("ola@privozo.pl");
        final Object[][] cases = {
            {LOGIN, PASSWORD, R.string.generic_email_registered},                    // MOB2
            {"ola@example.pl", "tajne\u0661\u0662\u0663", R.string.incorrect_pass_syntax}, // 2
            {"ola@privozo.pl", "haslo123", R.string.generic_email_registered},       // -41
            {"ewa@privozo.pl", "haslo123", R.string.onet_poczta_email_not_registered}, // 5, own mail
            {"ola..nowak@example.pl", "haslo123", R.string.LoginIncorrectEmail},     // 5
            {"admin@example.pl", "haslo123", R.string.mob3_generic},                 // other
        };
        for (final Object[] c : cases) {
            register((String) c[0], (String) c[1], (String) c[1]);
            final String expected = text((Integer) c[2]);
            // Waits for the exact expected text because the toast arrives after a network round
            // trip.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // No refusal finishes the screen or logs in.
        assertFalse(activity.isFinishing());
        assertEquals(ApiErrorCodes.NOT_LOGGED_IN, OnetDiscApplication.apiClient.getLoginState());
    }

    @Test
    public void accountPickerOffersValidEmailsAndFillsTheField() {
        // With no accounts the picker only shows the no_accounts toast.
        activity.onAccountPickBtnClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.no_accounts), ShadowToast.getTextOfLatestToast());

        final org.robolectric.shadows.ShadowAccountManager accounts = shadowOf(AccountManager.get(activity));
        // Of these three accounts, one name is not an email address and two share one address
        // under different account types, and the picker ends with a single choice.
        accounts.addAccount(new Account("Jan Kowalski", "com.example"));
        accounts.addAccount(new Account("ola@example.pl", "com.example"));
        accounts.addAccount(new Account("ola@example.pl", "com.example.mail"));
        activity.onAccountPickBtnClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RadioGroup) picker.findViewById(R.id.radio_group)).getChildCount());
        // Confirming with yes_btn, without touching the radio group, fills the email field with
        // the only choice and closes the dialog.
        picker.findViewById(R.id.yes_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ola@example.pl", activity.emailEdit.getText().toString());
        assertFalse(picker.isShowing());
    }
}
