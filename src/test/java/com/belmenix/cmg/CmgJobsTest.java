package com.belmenix.cmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import com.belmenix.cmg.analytics.AnalyticsReporter;
import com.belmenix.cmg.analytics.BroadcastReceiverAnalytics;
import com.belmenix.cmg.gcm.CmgConfig;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.PublicKeyFile;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;
import pl.privozo.dysk.play.resources.LayoutIds;
import pl.privozo.dysk.play.resources.ViewIds;
import standin.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class CmgJobsTest {
    private static final String IMSI = "260011234567890";
    private OnetDiscApplication app;
    private PushServer server;
    /** The registration that the app's start asks for. */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        app = OnetDiscApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
        server = new PushServer();
        Registration.instance = null;
        started = start(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app again with the push server's address in its setting; returns the service start it asks for. */
    private Intent start(String url) {
        app.settings.prefs.edit().putString("cmg_server_url", url).commit();
        shadowOf(app).clearStartedServices();
        app.onCreate();
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the service on an intent and waits for the workers it starts. */
    private void run(Intent intent) throws InterruptedException {
        ServiceMain service = Robolectric.buildService(ServiceMain.class, intent).create().get();
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        service.onHandleIntent(intent);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) t.join(20000);
        }
    }

    private String register() throws InterruptedException {
        assertEquals("com.belmenix.cmg.register", started.getAction());
        run(started);
        assertEquals(1, server.registrations().size());
        return server.registrations().keySet().iterator().next();
    }

    /** GCM delivers a push with the fetch URL; the download it asks for runs. */
    private void push(String json) throws InterruptedException {
        String fetch = server.push(IMSI, json);
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fetch", fetch)
                .putExtra("message_id", fetch.substring(fetch.lastIndexOf('/') + 1));
        new GcmMessageBroadcastReceiver().onReceive(app, gcm);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.downloadMessage", download.getAction());
        run(download);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Map<String, String> lastHit() {
        List<Map<String, String>> hits = AnalyticsReporter.getInstance(app).tracker.hits;
        return hits.get(hits.size() - 1);
    }

    private static String message(String type, String extra) {
        return "{\"action_type\":\"" + type + "\",\"campaignID\":\"c7\",\"dispatchID\":\"d9\","
                + "\"notification\":{\"title\":\"Promocja\",\"text\":\"50 GB gratis\"}" + extra + "}";
    }

    private String picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        return server.publish("pic.png", "image/png", png.toByteArray());
    }

    @Test
    public void registerSendsEncryptedRegistrationAndStoresIt() throws Exception {
        String id = register();
        Map<String, String> reg = server.registrations().get(id);
        assertEquals(IMSI, reg.get("imsi"));
        assertEquals(app.getString(R.string.cmg_app_id), reg.get("application_id"));
        assertEquals("1.0", reg.get("application_version"));
        SharedPreferences gcm = app.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        assertFalse(id.equals(gcm.getString("registration_id", id)));
        assertEquals(id, GcmPrefs.getRegistrationId(app));
        assertTrue(gcm.getLong("onServerExpirationTimeMs", 0) > System.currentTimeMillis() + 13 * 86400000L);
    }

    private static String closedUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void registerRetriesWithBackoffWhileServerIsDown() throws Exception {
        Intent first = start(closedUrl());
        ShadowAlarmManager.setAutoSchedule(true);
        run(first);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 2000, alarm.triggerAtTime);
        assertEquals(4000, GcmPrefs.getBackOffTime(app));

        start(server.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.register", retry.getAction());
        run(retry);
        assertTrue(server.registrations().containsKey(retry.getStringExtra("ID")));
        assertEquals(2000, GcmPrefs.getBackOffTime(app));

        // at the 32 s limit: no further alarm, backoff and GCM status reset
        Intent last = start(closedUrl());
        GcmPrefs.setBackOffTime(32000L, app);
        run(last);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(2000, GcmPrefs.getBackOffTime(app));
        assertFalse(app.getSharedPreferences("ServiceGCMRegistration", Context.MODE_PRIVATE).getBoolean("gcmStatus", true));
    }

    @Test
    public void registerNeedsASenderIdAndTakesTheIntentsConfig() throws Exception {
        CmgConfig full = GcmPrefs.getCmgConfig(app), noSender = new CmgConfig(full.serverUrl, null, full.appId, null, null);
        GcmPrefs.setCmgConfig(app, noSender);
        run(new Intent(started).putExtra("cmg_data", noSender));
        assertTrue(server.registrations().isEmpty());
        assertFalse(app.getSharedPreferences("ServiceGCMRegistration", Context.MODE_PRIVATE).getBoolean("gcmStatus", false));
        // stored config incomplete: the intent's full one is sent
        GcmPrefs.setCmgConfig(app, new CmgConfig(full.serverUrl, full.senderId, null, null, null));
        assertEquals(full.appId, server.registrations().get(register()).get("application_id"));
    }

    @Test
    public void unregisterRemovesRegistrationEverywhere() throws Exception {
        register();
        run(new Intent(app, ServiceMain.class).setAction("com.belmenix.cmg.unregister"));
        assertTrue(server.registrations().isEmpty());
        assertTrue(app.getSharedPreferences("GCM", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void pushShowsNotificationInEachLayout() throws Exception {
        String dialog = ",\"dialog\":{\"title\":\"T\",\"content\":\"C\",\"ok\":\"OK\"}";
        String pic = ",\"bigPicUrl\":\"" + picture() + "\",\"buttonShare\":\"http://dysk.example/s/1\"";
        push(message("SHOW_DIALOG", ",\"type\":\"small1\"" + dialog));
        push(message("SHOW_DIALOG", ",\"type\":\"big1\"" + pic + dialog));
        push(message("SHOW_DIALOG", ",\"type\":\"big2\"" + pic + dialog + ",\"buttonSettingsPackage\":\""
                + app.getPackageName() + "\",\"buttonSettingsActivity\":\"" + ActivityDialog.class.getName() + "\""));
        List<Notification> shown = notifications();
        assertEquals(3, shown.size());
        int big1 = 0, big2 = 0;
        for (Notification n : shown) {
            assertEquals("Promocja", n.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(n.getSmallIcon().loadDrawable(app) != null && n.getLargeIcon() != null);
            if (n.bigContentView != null && n.bigContentView.getLayoutId() == LayoutIds.notification_big) {
                big1++;
                TextView title = n.bigContentView.apply(app, null).findViewById(ViewIds.bigTitle);
                assertEquals("Promocja", title.getText().toString());
                assertTrue(Color.luminance(title.getCurrentTextColor()) < 0.5f); // dark on the light background
            }
            if (n.actions != null && n.actions.length == 2) big2++;
        }
        assertEquals(1, big1);
        assertEquals(1, big2);
    }

    @Test
    public void nopMessageIsFetchedButShowsNothing() throws Exception {
        push("{\"action_type\":\"NOP\"}");
        assertEquals("ok", lastHit().get("&ea"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void badSignatureIsReportedToServer() throws Exception {
        String id = register();
        server.useOtherSigningKey(true);
        String dialog = ",\"dialog\":{\"title\":\"T\",\"content\":\"C\",\"ok\":\"OK\"}";
        push(message("SHOW_DIALOG", dialog));
        assertTrue(notifications().isEmpty());
        assertFalse(new File(PublicKeyFile.getPublicKeyPath(app)).exists());
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.reportError", report.getAction());
        run(report);
        assertEquals(1, server.errors().size());
        assertEquals(id, server.errors().get(0).get("registration_id"));
        assertTrue(server.errors().get(0).get("error").startsWith("BAD_SIGNATURE"));
        // the app's own copy of the server's key still verifies the server's next message
        server.useOtherSigningKey(false);
        push(message("SHOW_DIALOG", dialog));
        assertEquals(1, notifications().size());
    }

    /** Taps the only notification and returns the dialog activity's intent it starts. */
    private Intent tapNotification() {
        Intent broadcast = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        new BroadcastReceiverAnalytics().onReceive(app, broadcast);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webDialogShowsDownloadedPageAndItsOkSendsSms() throws Exception {
        String page = server.publish("d.html", "text/html",
                "<html><body>Wy\u015blij SMS <a href=\"cmg://ok\">OK</a></body></html>".getBytes(StandardCharsets.UTF_8));
        push(message("SEND_SMS", ",\"recipient\":\"8088\",\"content\":\"START\","
                + "\"dialog\":{\"title\":\"T\",\"content\":\"C\",\"ok\":\"OK\",\"link\":\"" + page + "\"}"));
        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, tapNotification()).setup().get();
        WebView web = dialog.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(new String(Files.readAllBytes(new File(url.substring(7)).toPath()),
                StandardCharsets.UTF_8).contains("cmg://ok"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmg://ok");
        assertTrue(dialog.isFinishing());
        run(shadowOf(app).getNextStartedService());
        assertEquals("8088", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("START", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void dialogPageWithExternalImageFallsBackToPlainDialog() throws Exception {
        String page = server.publish("d.html", "text/html",
                "<html><body><img src=\"http://127.0.0.1:9/a.png\"></body></html>".getBytes(StandardCharsets.UTF_8));
        push(message("SHOW_DIALOG", ",\"dialog\":{\"title\":\"T\",\"content\":\"Tekst\",\"ok\":\"OK\",\"link\":\"" + page + "\"}"));
        Intent dialogIntent = tapNotification();
        assertEquals(null, dialogIntent.getStringExtra("filename"));
        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, dialogIntent).setup().get();
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.noUrlContainer).getVisibility());
        assertEquals("Tekst", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void plainDialogButtonsReportAnalytics() throws Exception {
        push(message("SHOW_DIALOG", ",\"dialog\":{\"title\":\"T\",\"content\":\"Tre\u015b\u0107\",\"ok\":\"Dalej\",\"cancel\":\"Nie\"}"));
        Intent dialogIntent = tapNotification();
        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, dialogIntent).setup().get();
        assertEquals("Tre\u015b\u0107", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", lastHit().get("&ea"));
        assertEquals("c7", lastHit().get("&cn"));
        assertTrue(dialog.isFinishing());
        dialog = Robolectric.buildActivity(ActivityDialog.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("ok", lastHit().get("&ea"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogWithoutExtrasOrDialogJsonCloses() {
        Intent bare = new Intent(app, ActivityDialog.class);
        ActivityDialog closed = Robolectric.buildActivity(ActivityDialog.class, bare).create().get();
        assertTrue(closed.isFinishing() && (Boolean) ReflectionHelpers.getField(closed, "mCalled")); // else SuperNotCalledException
        for (String json : new String[] {"{}", "x", null}) {
            Intent intent = new Intent(bare).putExtra("action_type", "SHOW_DIALOG").putExtra("json", json);
            assertTrue(Robolectric.buildActivity(ActivityDialog.class, intent).create().get().isFinishing());
        }
    }

    @Test
    public void connectivityChangeReRegistersStaleRegistration() throws Exception {
        String id = register();
        app.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putLong("onServerExpirationTimeMs", 1).commit();
        server.registrations().clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.register", again.getAction());
        run(again);
        assertTrue(server.registrations().containsKey(id));
        assertTrue(app.getSharedPreferences("GCM", Context.MODE_PRIVATE).getLong("onServerExpirationTimeMs", 0)
                > System.currentTimeMillis());
    }
}
