/*
 * Base for the app's activities that ties each one into shared app state across its lifecycle.
 * onResume marks the app as in the foreground, re-authenticates the API client with the stored
 * token when it has no session, and registers this activity as the client's error listener.
 * onPause clears the foreground flag and removes the listener. Either a failed re-authentication
 * or an UNAUTHORIZED error in handleError sends the user to login. The static foreground flag is
 * shared by all subclasses. Entering the foreground starts TimestampService unless it is already
 * running, and an OK result with request code 2 starts a file or directory download.
 */
package pl.privozo.dysk.android.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;

import pl.droidsonroids.imagehelpers.ImageCaptureHelper;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.autoupload.AutoUploadService;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.download.DirectoryDownloadTask;
import pl.privozo.dysk.android.main.download.SingleFileDownloadTask;
import pl.privozo.dysk.android.services.OnetDotService;
import pl.privozo.dysk.android.services.TimestampService;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.api.ApiErrorCodes;
import pl.privozo.dysk.api.ErrorListener;

public abstract class BaseActivity extends AppCompatActivity implements ErrorListener {
    /**
     * Application singleton, read once when the class loads; static code such as setForeground
     * uses it to reach system services and start services.
     */
    public static final OnetDiscApplication app = OnetDiscApplication.getInstance();
    /**
     * Volatile, so a read through isForegroundState on another thread sees the latest value
     * written by setForeground.
     */
    private static volatile boolean isForeground = false;
    /**
     * Compared in setForeground against each running service's component to tell whether
     * TimestampService is already up.
     */
    private static final ComponentName timestampServiceName = new ComponentName(OnetDiscApplication.getInstance(), TimestampService.class);

    @Override
    public void onBackPressed() {
        // If the superclass throws IllegalStateException, the exception is swallowed and the
        // activity just finishes.
        try {
            super.onBackPressed();
        } catch (final IllegalStateException exc) {
            this.finish();
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home and is
        // handled as back. The theme must provide a support action bar, or getSupportActionBar
        // returns null here.
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, used for READ_PHONE_STATE, is handled; other codes do nothing.
        switch (requestCode) {
            case 1: {
                // Ask again only when denied and the system still allows showing a rationale
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                    // Reuses request code 1, so a repeated denial comes back here and may ask
                    // again while a rationale is still allowed.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                            1);
                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        // The foreground state is set both here and in OnetDotService; onPause clears both.
        setForeground(true);
        OnetDotService.setAppInForeground(true);
        super.onResume();

        /** Facebook init */
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

        // With no session, the stored token is tried first. Failure opens login and finishes this
        // activity.
        if (!OnetDiscApplication.apiClient.isAuthenticated()) {
            if (!OnetDiscApplication.apiClient.authenticate(app.credentials.getToken())) {
                this.startLoginActivity();
            } else {
                // After successful re-authentication, a file reported by ImageCaptureHelper is
                // handed to UploadService; a null file skips the upload.
                final File image = ImageCaptureHelper.getCapturedImageFile(OnetDiscApplication.getInstance());
                if (image != null) UploadService.uploadFile(image, null, true);
            }
        }

        // Added on every resume and removed in onPause, so only a resumed activity receives
        // handleError callbacks.
        OnetDiscApplication.apiClient.addErrorListener(this);
    }

    /**
     * True on API level 23 and above.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Put before the superclass saves its state, so the bundle always holds at least this one
        // entry.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(bundle);
    }

    /**
     * @return whether an activity of the app is in the foreground
     */
    public static boolean isForegroundState() {
        return isForeground;
    }

    @Override
    public void onPause() {
        super.onPause();
        setForeground(false);
        OnetDotService.setAppInForeground(false);
        // Pairs with addErrorListener in onResume.
        OnetDiscApplication.apiClient.removeErrorListener(this);
    }

    /**
     * Writes the shared flag first, then returns early if TimestampService is among the running
     * services. Otherwise, only when turning on, it re-enables auto upload and starts
     * TimestampService. Turning off never stops the service.
     */
    private static void setForeground(final boolean on) {
        isForeground = on;

        final ActivityManager manager = (ActivityManager) BaseActivity.app.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped list.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (timestampServiceName.equals(service.service)) return;
        }
        if (on) {
            AutoUploadService.reenableAutoUpload();
            app.startService(new Intent(OnetDiscApplication.getInstance(), TimestampService.class));
        }
    }

    /**
     * Hook for subclasses to add extras to the login intent built by startLoginActivity; by
     * default it adds nothing. ShareActivity uses it to carry its incoming share along.
     */
    protected void addExtrasToIntent(final Intent intent) {
    }

    /**
     * Finishes the activity, redirecting it to login screen.
     */
    public final void startLoginActivity() {
        // CLEAR_TOP removes activities above an existing LoginActivity in the task; this activity
        // is then finished.
        final Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.addExtrasToIntent(intent);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public final void handleError(final int errorCode) {
        // Only UNAUTHORIZED is acted on; other codes are ignored.
        if (errorCode == ApiErrorCodes.UNAUTHORIZED) startLoginActivity();
    }

    @Override
    protected void onStart() {
        // Activity start is reported only when dry run is off; onStop mirrors this for the stop
        // report.
        final com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext());
        if (!analytics.isDryRunEnabled()) {
            analytics.reportActivityStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        final com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext());
        if (!analytics.isDryRunEnabled()) {
            analytics.reportActivityStop(this);
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // Home/up is handled as back and consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK, non-null data and, for request code 2, a data URI. argIsFile defaults
        // to true, so an intent without that extra is downloaded as a single file.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 2 && data.getData() != null) {
                final boolean isFile = data.getBooleanExtra(FileActionsDialog.argIsFile, true);
                if (isFile) {
                    new SingleFileDownloadTask().start(new Intent[]{data});
                } else {
                    new DirectoryDownloadTask().start(new Intent[]{data});
                }
            }
        }
    }
}
