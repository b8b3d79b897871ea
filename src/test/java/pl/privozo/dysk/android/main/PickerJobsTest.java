/*
 * Runs three flows end to end through Robolectric against a DriveServer started for each test:
 * saving a drive file into a folder chosen in a picker, uploading files ticked in a picker, and
 * uploading a camera shot. Each test starts an app action and takes the intent the activity
 * started for a result. It then runs the picker activity on that intent, or writes the camera's
 * output file itself, and hands the result back. Finally it polls the server or local storage
 * until the job lands. setUp seeds the server with notatki.txt, logs in, and sets a preference and
 * the storage permissions before it builds MainActivity, so the activity's first launch sees that
 * state.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.IntentFilterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import pl.privozo.dysk.android.DriveTestSupport;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.download.ActionType;
import pl.privozo.dysk.android.main.download.FileOpenTask;
import pl.privozo.dysk.play.R;
import standin.server.DriveServer;

/**
 * Jobs that go through the device-side pickers and the camera: saving a drive file into a folder
 * chosen on the device, uploading files chosen on the device, and uploading a photo just taken,
 * each into the open drive folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveTestSupport.NoDownloads.class)
public class PickerJobsTest {
    private DriveServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it, so files do not carry over between
        // tests.
        server = DriveTestSupport.startServer();
        // This 13-byte body ("lista zakupow" in UTF-8) is what the download test waits for on
        // disk.
        server.putFile(DriveTestSupport.LOGIN, DriveTestSupport.ROOT + "/notatki.txt", "lista zakupow".getBytes("UTF-8"));
        assertTrue(OnetDiscApplication.apiClient.login(null, DriveTestSupport.LOGIN, true, DriveTestSupport.PASSWORD, true));
        // The preference and the two storage permissions are set before the activity is built, so
        // its setup runs with them.
        OnetDiscApplication.getInstance().settings.prefs.edit().putBoolean("autoupload_confirmed", true).commit();
        shadowOf(OnetDiscApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the picker for the request, checks the named entries and confirms the shown folder. */
    private static Intent pick(final Intent request, final String... checkNames) {
        // The request intent is fed straight into IntentFilterActivity, so the picker runs
        // in-process rather than being resolved and started by the platform.
        final IntentFilterActivity picker = Robolectric.buildActivity(IntentFilterActivity.class, request).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.oi_list);
        // Each name clicks every row whose text equals it, so duplicate rows are all toggled; with
        // no names nothing is ticked, and OK confirms the folder the picker opened on.
        for (final String name : checkNames) {
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).equals(name)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        }
        picker.findViewById(R.id.oi_ok_btn).performClick();
        // A picker that does not finish with RESULT_OK fails the test here instead of returning
        // its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void downloadSavesFileInPickedFolder() throws Exception {
        final Bundle args = new Bundle();
        args.putString(FileActionsDialog.argPath, DriveTestSupport.ROOT + "/notatki.txt");
        args.putString(FileActionsDialog.argName, "notatki.txt");
        // The download first asks for a target folder; the poll below waits for that request
        // because the task runs asynchronously.
        new FileOpenTask(activity, ActionType.DOWNLOAD).execute(args);
        DriveTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 is the code the activity uses for this folder request, and the result
        // must come back with the same code.
        assertEquals(2, request.requestCode);

        final Intent result = pick(request.intent);
        // The result goes straight to the activity's onActivityResult with the original code,
        // unlike the other tests, which route it through receiveResult.
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, result);
        // With no rows ticked the picker confirms its starting folder, which the expected path
        // shows to be the public Downloads directory.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notatki.txt");
        // Polling on the length, 13 bytes for "lista zakupow", means the comparison below runs
        // only on a complete file.
        DriveTestSupport.waitFor(() -> saved.length() == 13);
        assertArrayEquals(server.readFile(DriveTestSupport.LOGIN, DriveTestSupport.ROOT + "/notatki.txt"),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void filesPickedOnDeviceAreUploadedToOpenFolder() throws Exception {
        final File local = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("plan dnia".getBytes("UTF-8"));
        }
        final FileBrowserFragment browser = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Waiting for currentPath means the open folder is known before the upload is started.
        DriveTestSupport.waitFor(() -> browser.currentPath != null);
        browser.uploadFromFileSystem();
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("pl.privozo.dysk.action.MULTI_SELECT", request.intent.getAction());

        final Intent result = pick(request.intent, "plan.txt");
        // receiveResult matches the result to the pending request by its intent and delivers it
        // with that request's code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The upload target is ROOT, the folder the browser had open.
        DriveTestSupport.waitFor(() -> server.exists(DriveTestSupport.LOGIN, DriveTestSupport.ROOT + "/plan.txt"));
        assertEquals("plan dnia", new String(server.readFile(DriveTestSupport.LOGIN, DriveTestSupport.ROOT + "/plan.txt"), "UTF-8"));
    }

    @Test
    public void photoTakenWithCameraIsUploadedAndCameraReopens() throws Exception {
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolver for ACTION_IMAGE_CAPTURE gives the camera button an activity to
        // launch.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        final FileBrowserFragment browser = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        DriveTestSupport.waitFor(() -> browser.currentPath != null);

        activity.findViewById(R.id.bottom_camera_btn).performClick();
        final ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app chooses the photo's path through EXTRA_OUTPUT; the test writes five bytes there,
        // as the camera would.
        final File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // The result intent carries no data, because the app reads the photo from the path it
        // chose.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        // The remote name is the local file name under ROOT, so the test follows whatever name the
        // app generated.
        final String remote = DriveTestSupport.ROOT + "/" + photo.getName();
        DriveTestSupport.waitFor(() -> server.exists(DriveTestSupport.LOGIN, remote));
        assertEquals(5, server.readFile(DriveTestSupport.LOGIN, remote).length);
        // After a successful upload the app launches the camera again, which shows up as the next
        // recorded start.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
