/*
 * Login and registration screen. On first launch it hands over to the walkthrough. Otherwise it
 * binds the form, restores its fields and, once READ_PHONE_STATE is granted, validates the SIM
 * subscriber id and starts an ImsiCheckTask. The IMSI status set through updateImsiStatus decides
 * whether the starter section stays up. An unknown status can make onLoginBtnClick divert to the
 * carrier terms dialog before any login or registration task runs. Login state from the API client
 * arrives through onLoginStateChanged and, on each resume, through handleLoginState; its success
 * branch opens MainActivity and finishes this screen.
 */
package pl.privozo.dysk.android.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import pl.privozo.dysk.android.AppSettings;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.autoupload.AutoUploadHelper;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.services.OnetDotService;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.ErrorListener;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.play.R;
import pl.privozo.dysk.play.launcher.WalkthroughActivity;

public class LoginActivity extends FragmentActivity implements TextView.OnEditorActionListener, ErrorListener {
    /* application specific stuff */
    protected AppSettings settings;
    /**
     * Cleared when the user declines the carrier terms, so onLoginBtnClick stops diverting there;
     * onBackPressed sets it again when the starter reappears.
     */
    boolean imsiCheckEnabled = true;
    /* views */
    EditText emailEdit;
    EditText passwordEdit;
    EditText repPasswordEdit;
    CheckBox rememberCheckBox;
    private View passwordRecoverySection;
    /**
     * Its visibility acts as the register-mode flag: onLoginBtnClick treats a visible section as
     * registration.
     */
    View repPasswordSection;
    Button loginButton;
    private FragmentManager fragmentManager;
    private Bundle intentExtras;
    /**
     * Attached only while register mode is on, and removed when switching back to login.
     */
    private final TextWatcher emailWatcher = new LoginFieldWatcher(this);
    /* play starter */
    private boolean starterShown = true;
    /**
     * Starter and header bar are toggled as a pair: setRegisterMode hides the starter and shows
     * the header, and onBackPressed does the reverse.
     */
    private View starterSection;
    private View headerBar;
    private TextView starterDescription;
    /**
     * Set once startImsiCheck launches the check; onCreate starts a check only while it is null.
     */
    private AsyncTask<Void, Void, IMSIRegistrationData.Status> imsiTask;
    /**
     * Null until updateImsiStatus runs. onLoginBtnClick reads it to decide on the terms dialog,
     * and onBackPressed to decide on returning to the starter.
     */
    private IMSIRegistrationData.Status imsiStatus;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the launcher_seen flag is stored, the walkthrough is shown instead and this screen
        // finishes without binding any views. Calling finish() inside onCreate skips onResume, so
        // the unbound fields are not used there.
        if (!getSharedPreferences("launcher_seen", Context.MODE_PRIVATE).getBoolean("launcher_seen", false)) {
            startActivity(new Intent(this, WalkthroughActivity.class));
            finish();
        } else {
            fragmentManager = getSupportFragmentManager();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.login_activity);

            settings = ((OnetDiscApplication) getApplication()).settings;

            emailEdit = (EditText) findViewById(R.id.email_edit);
            passwordEdit = (EditText) findViewById(R.id.password_edit);
            passwordEdit.setOnEditorActionListener(this);
            repPasswordEdit = (EditText) findViewById(R.id.rep_password_edit);
            repPasswordEdit.setOnEditorActionListener(this);
            passwordRecoverySection = findViewById(R.id.password_recovery_section);
            rememberCheckBox = (CheckBox) findViewById(R.id.remember_me_checkbox);

            loginButton = (Button) findViewById(R.id.login_button);
            repPasswordSection = findViewById(R.id.rep_password_section);

            headerBar = findViewById(R.id.header_bar);
            starterSection = findViewById(R.id.starter);
            starterDescription = (TextView) findViewById(R.id.play_starter_description_tv);

            intentExtras = getIntent().getExtras();

            // A fresh start prefills the stored login. A restore brings back the email, password
            // and remember flag saved by onSaveInstanceState.
            if (null == savedInstanceState) {
                emailEdit.setText(settings.getLogin());
            } else {
                emailEdit.setText(savedInstanceState.getString("email"));
                passwordEdit.setText(savedInstanceState.getString("password"));
                rememberCheckBox.setChecked(savedInstanceState.getBoolean("remember"));
            }

            // Without READ_PHONE_STATE the check waits for the answer to request code 1;
            // onRequestPermissionsResult turns a grant into startImsiCheck.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                if (imsiTask == null) {
                    startImsiCheck();
                }

            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

            }
        }
    }

    public void onRecoverBtnClick(final View view) {
        BrowserUtils.openUrl("https://konto.example/haslo.html");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        intentExtras = intent.getExtras();
    }

    @Override
    protected void onResume() {
        // Handles the current state on every resume, because the error listener is removed while
        // paused and changes in that time never reach onLoginStateChanged.
        handleLoginState(OnetDiscApplication.apiClient.getLoginState());
        OnetDiscApplication.apiClient.addErrorListener(this);
        OnetDotService.setAppInForeground(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume, so the listener is registered only while this screen is in the
        // foreground.
        OnetDiscApplication.apiClient.removeErrorListener(this);
        OnetDotService.setAppInForeground(false);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The password is saved as well, so it survives re-creation; onCreate reads these three
        // keys back.
        outState.putString("email", emailEdit.getText().toString());
        outState.putString("password", passwordEdit.getText().toString());
        outState.putBoolean("remember", rememberCheckBox.isChecked());
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves the starter for the form. Register mode shows the repeat field, hides recovery,
     * watches the email field and gives the password field a Next action so focus moves on. Login
     * mode reverses each of these and uses Done, which onEditorAction turns into a login click.
     */
    final void setRegisterMode(final boolean isRegistrationEnabled, final boolean clearPassword) {
        starterSection.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);
        starterShown = false;

        if (isRegistrationEnabled) {
            repPasswordSection.setVisibility(View.VISIBLE);
            passwordRecoverySection.setVisibility(View.GONE);
            emailEdit.addTextChangedListener(emailWatcher);
            loginButton.setText(R.string.register);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            repPasswordSection.setVisibility(View.GONE);
            passwordRecoverySection.setVisibility(View.VISIBLE);
            emailEdit.removeTextChangedListener(emailWatcher);
            loginButton.setText(R.string.login);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // The repeat field is emptied on every switch, whatever clearPassword says.
        repPasswordEdit.setText(null);

        // clears login password when user explicitly selects register or login state
        if (clearPassword) {
            passwordEdit.setText(null);
        }

        // Each switch re-ticks remember me, even when a restore left it unchecked.
        rememberCheckBox.setChecked(true);
    }

    /**
     * For IMSI_ACTIVE and IMSI_UNKNOWN only the description changes, so the starter stays visible.
     * Any other status, null included, moves straight to the login form. Example: ActivationTask
     * passes IMSI_ACTIVE, which keeps the starter and shows the active text.
     */
    final void updateImsiStatus(final IMSIRegistrationData.Status imsiStatus, final boolean clearPassword) {
        this.imsiStatus = imsiStatus;
        starterDescription.setText(
                this.imsiStatus == IMSIRegistrationData.Status.IMSI_ACTIVE
                        ? R.string.play_starter_description_active
                        : R.string.play_starter_description_unknown);
        if (this.imsiStatus != IMSIRegistrationData.Status.IMSI_ACTIVE && this.imsiStatus != IMSIRegistrationData.Status.IMSI_UNKNOWN) {
            setRegisterMode(false, clearPassword);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the walkthrough redirect in onCreate, tells the API client that
        // the login screen is done.
        OnetDiscApplication.apiClient.onLoginScreenFinished();
        super.finish();
    }

    @Override
    public final void onLoginStateChanged(final int status) {
        // runOnUiThread runs the step at once when already on the UI thread and otherwise posts it
        // there, so callbacks from other threads never touch views directly.
        runOnUiThread(new LoginStepRunnable(this, status));
    }

    final void handleLoginState(final int status) {
        // The keyboard is hidden first so it does not linger over a dialog or the next screen.
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View currentlyFocused = getCurrentFocus();
        if (currentlyFocused != null) {
            imm.hideSoftInputFromWindow(currentlyFocused.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // the login state values are mapped to the branches below
        switch (ApiStatusOrdinalMap.ordinalMap[status - 1]) {
            // ordinalMap is indexed by status - 1, so status must be at least 1. A status of 0, or
            // one past the table's length, throws.
            case 1:
                // The tag lookup keeps repeated no-connection states from stacking several
                // dialogs.
                final Fragment fragment = fragmentManager.findFragmentByTag(NoConnectionDialog.TAG);
                if (fragment == null || !fragment.isAdded()) {
                    new NoConnectionDialog().show(fragmentManager, NoConnectionDialog.TAG);
                }
                break;

            case 2:
                // Success forwards the extras of the latest intent, which onNewIntent replaces,
                // and clears activities above MainActivity. Share data is copied from getIntent(),
                // which still returns the starting intent because onNewIntent does not call
                // setIntent.
                final Intent intent = new Intent(this, MainActivity.class);
                if (AutoUploadHelper.isAutoUploadEnabled()) {
                    AutoUploadHelper.startPersistentService();
                }
                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShareActivity.copyIntent(getIntent(), intent, false);
                startActivity(intent);
                finish();
                break;

            case 3:
                OnetDiscApplication.showToast(R.string.set_rules_accepted_failed);
                break;

            default:
                break;
        }
    }

    public void onLoginBtnClick(final View view) {
        // Starts as the generic syntax error, and each check below replaces it; only the final
        // check clears it to 0. A password that passes the earlier checks but fails the final
        // Strings tests keeps this message.
        int err = R.string.incorrect_pass_syntax;
        // Without READ_PHONE_STATE the button only shows a toast.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Aby przejść dalej, musisz nadać uprawnienia", Toast.LENGTH_SHORT).show();

        } else {

            // The login is trimmed and lowercased with Locale.US. The password is taken as typed,
            // while the repeat is trimmed.
            final String login = emailEdit.getText().toString().trim().toLowerCase(Locale.US);
            final String password = passwordEdit.getText().toString();
            final String repeatedPassword = repPasswordEdit.getText().toString().trim();

            final boolean isRegister = (repPasswordSection.getVisibility() == View.VISIBLE);

            // The first failing check sets the message, so the order matters. Example: in register
            // mode an empty password gives new_pass_too_short, because length 0 < 6 is tested
            // before the empty check; in login mode it gives pass_empty. A 40-character password
            // fails at the 32 limit.
            if (Strings.isInvalidEmail(login)) {
                err = R.string.LoginIncorrectEmail;
            } else if (isRegister && password.length() < 6) {
                err = R.string.new_pass_too_short;
            } else if (password.length() <= 0) {
                err = R.string.pass_empty;
            } else if (password.length() > 32) {
                err = R.string.pass_too_long;
            } else if (isRegister && !Strings.containsDigit(password)) {
                err = R.string.pass_no_digit;
            } else if (isRegister && !Strings.containsLetter(password)) {
                err = R.string.pass_no_letter;
            } else if (isRegister && !password.equals(repeatedPassword)) {
                err = R.string.pass_dont_match;
            } else if (Strings.isValidPassword(password) && (!isRegister || Strings.isValidNewPassword(password))) {
                err = 0;
            }

            // Message resources are positive ids, so any value above 0 is an error and 0 means
            // every check passed.
            if (err > 0) {
                OnetDiscApplication.showToast(err);
            } else {
                // The login is stored, and userPrefs switched to that login's own preferences
                // file, before any task runs.
                final SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putString("login", login);
                settings.userPrefs = settings.context.getSharedPreferences(
                        AppSettings.prefsNameFor(login), Context.MODE_PRIVATE);
                editor.apply();

                // With an unknown IMSI and the check still enabled, a valid IMSI sends the user to
                // the carrier terms instead of logging in. The terms flow calls this method again
                // after setting the status active or disabling the check. An invalid IMSI has
                // already shown a toast and falls through to the normal task.
                if (imsiStatus == IMSIRegistrationData.Status.IMSI_UNKNOWN && imsiCheckEnabled) {
                    final String validImsi = getValidatedImsi();
                    if (null != validImsi) {
                        CarrierTermsFragment.showTerms(validImsi, fragmentManager, isRegister);
                        return;
                    }
                }
                // The task is chosen by the same register flag the validation used.
                if (isRegister) {
                    Analytics.trackEvent("login", "register");
                    new RegistrationTask(fragmentManager, this, login, password).execute();
                } else {
                    Analytics.trackEvent("login", "login");
                    final boolean remember = rememberCheckBox.isChecked();
                    new LoginTask(login, remember, fragmentManager, password).execute();
                }
            }
        }
    }

    /**
     * Returns the subscriber id only when BrowserUtils.isSupportedImsi accepts it; otherwise it
     * shows one explaining toast and returns null.
     */
    private String getValidatedImsi() {
        String imsi = readSubscriberId();

        if (!BrowserUtils.isSupportedImsi(imsi)) {
            final int simState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            // Message choice: an absent SIM, or an unknown SIM state together with the placeholder
            // from readSubscriberId, gives no_sim_card. An id starting with 26006 gives
            // imsi_check_failed. Anything else, null included, gives the remaining message.
            final int resId = (TelephonyManager.SIM_STATE_ABSENT == simState
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN && "xxx".equals(imsi))
                    ? R.string.no_sim_card
                    : (imsi != null && imsi.startsWith("26006"))
                    ? R.string.imsi_check_failed
                    : R.string.check_non_play_sim_card;
            OnetDiscApplication.showToast(resId);
            imsi = null;
        }

        return imsi;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;

        // Done from either password field presses the login button. In register mode the password
        // field sends Next, so only the repeat field triggers it. Returning true consumes the
        // action.
        if (actionId == EditorInfo.IME_ACTION_DONE
                && (v == passwordEdit || v == repPasswordEdit)) {
            loginButton.performClick();
            handled = true;
        }

        return handled;
    }

    public void onAccountPickBtnClick(final View view) {
        // Account names go into a HashSet, so the same name on several accounts appears once.
        final Account[] accounts = AccountManager.get(this).getAccounts();
        final HashSet<String> emails = new HashSet<String>(accounts.length);
        for (final Account account : accounts) {
            emails.add(account.name);
        }

        // Removing through the iterator drops invalid addresses during iteration without a
        // ConcurrentModificationException.
        for (final Iterator<String> iterator = emails.iterator(); iterator.hasNext(); ) {
            if (Strings.isInvalidEmail(iterator.next())) {
                iterator.remove();
            }
        }

        // An empty set shows a toast instead of opening an empty picker.
        if (emails.isEmpty()) {
            OnetDiscApplication.showToast(R.string.no_accounts);
        } else {
            AccountPickerFragment.showAccountPicker(fragmentManager, emails);
        }
    }

    final void startImsiCheck() {

        // A rejected IMSI has already been reported by a toast; the server check is skipped and
        // the login form appears with a cleared password.
        final String imsi = getValidatedImsi();
        if (null != imsi) {
            imsiTask = new ImsiCheckTask(this, fragmentManager, imsi).execute();

        } else {
            setRegisterMode(false, true);
        }
    }

    /**
     * Both starter buttons require READ_PHONE_STATE and only show a toast without it.
     */
    public void onStarterLoginButtonClick(final View view) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            setRegisterMode(false, true);
        } else {
            Toast.makeText(this, "Aby przejść dalej, musisz nadać uprawnienia", Toast.LENGTH_SHORT).show();
        }

    }

    public void onStarterRegisterButtonClick(final View view) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            setRegisterMode(true, true);
        } else {
            Toast.makeText(this, "Aby przejść dalej, musisz nadać uprawnienia", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back from the form returns to the starter only for the statuses that keep it, active or
        // unknown. It also re-enables the IMSI check so the terms diversion applies again.
        // Otherwise default back handling runs.
        if (!starterShown && (imsiStatus == IMSIRegistrationData.Status.IMSI_UNKNOWN || imsiStatus == IMSIRegistrationData.Status.IMSI_ACTIVE)) {
            starterShown = true;
            starterSection.setVisibility(View.VISIBLE);
            headerBar.setVisibility(View.GONE);
            imsiCheckEnabled = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the phone-state request. On denial it asks again only when a rationale may be
        // shown, so after "don't ask again" it stops; a cancelled request (empty results) asks no
        // more. Code 2 only shows a toast on denial.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant starts the check that onCreate deferred.
                    startImsiCheck();
                } else {
                    if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                1);
                    }

                }
                break;
            }
            case 2: {

                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Aby dostawać notyfikacje, musisz zezwolić na pozwolenie", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * With the permission, an empty or null subscriber id becomes the placeholder "xxx", which
     * getValidatedImsi tests for. Without the permission, request code 1 is issued and null is
     * returned.
     */
    private String readSubscriberId() {
        String subscriberId = null;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            subscriberId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                subscriberId = "xxx";
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }

        }
        return subscriberId;
    }
}
