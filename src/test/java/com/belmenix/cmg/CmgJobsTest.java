package com.belmenix.cmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import com.belmenix.cmg.analytics.AnalyticsReporter;
import com.belmenix.cmg.analytics.BroadcastReceiverAnalytics;
import com.belmenix.cmg.gcm.GcmPrefs;
import com.belmenix.cmg.gcm.PublicKeyFile;
import com.belmenix.crypto.PayloadCipher;

import pl.privozo.dysk.play.R;
import pl.privozo.dysk.play.resources.LayoutIds;
import standin.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class CmgJobsTest {
    private static final String MSISDN = "48600100200";
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new PushServer();
        server.writePublicKey(PublicKeyFile.getPublicKeyPath(app));
        PayloadCipher.publicKey = null;
        Registration.instance = null;
        configure(server.url());
        app.getSharedPreferences("notif_res", Context.MODE_PRIVATE).edit()
                .putInt("notif_res_small", android.R.drawable.stat_notify_chat).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void configure(String url) {
        app.getSharedPreferences("CmgConfig", Context.MODE_PRIVATE).edit().putString("serverUrl", url)
                .putString("senderId", "4711").putString("appId", "dysk").putString("appVersion", "3.1")
                .putString("msisdn", MSISDN).commit();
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

    private Intent action(String name) {
        return new Intent(app, ServiceMain.class).setAction("com.belmenix.cmg." + name)
                .putExtra("cmg_data", GcmPrefs.getCmgConfig(app));
    }

    private String register() throws InterruptedException {
        run(action("register"));
        assertEquals(1, server.registrations().size());
        return server.registrations().keySet().iterator().next();
    }

    /** GCM delivers a push with the fetch URL; the download it asks for runs. */
    private void push(String json) throws InterruptedException {
        String fetch = server.push(MSISDN, json);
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
        assertEquals(MSISDN, reg.get("msisdn"));
        assertEquals("dysk", reg.get("application_id"));
        assertEquals("3.1", reg.get("application_version"));
        SharedPreferences gcm = app.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        assertFalse(id.equals(gcm.getString("registration_id", id)));
        assertEquals(id, GcmPrefs.getRegistrationId(app));
        assertTrue(gcm.getLong("onServerExpirationTimeMs", 0) > System.currentTimeMillis() + 13 * 86400000L);
    }

    @Test
    public void registerRetriesWithBackoffWhileServerIsDown() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        configure("http://127.0.0.1:" + closedPort + "/");
        ShadowAlarmManager.setAutoSchedule(true);
        run(action("register"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 2000, alarm.triggerAtTime);
        assertEquals(4000, GcmPrefs.getBackOffTime(app));

        configure(server.url());
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.register", retry.getAction());
        run(retry);
        assertTrue(server.registrations().containsKey(retry.getStringExtra("ID")));
        assertEquals(2000, GcmPrefs.getBackOffTime(app));
    }

    @Test
    public void unregisterRemovesRegistrationEverywhere() throws Exception {
        register();
        run(action("unregister"));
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
        for (Notification n : shown) assertEquals("Promocja", n.extras.getString(Notification.EXTRA_TITLE));
        int big1 = 0, big2 = 0;
        for (Notification n : shown) {
            if (n.bigContentView != null && n.bigContentView.getLayoutId() == LayoutIds.notification_big) big1++;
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
        server.newSigningKey();
        push(message("SHOW_DIALOG", ",\"dialog\":{\"title\":\"T\",\"content\":\"C\",\"ok\":\"OK\"}"));
        assertTrue(notifications().isEmpty());
        assertFalse(new File(PublicKeyFile.getPublicKeyPath(app)).exists());
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.belmenix.cmg.reportError", report.getAction());
        run(report);
        assertEquals(1, server.errors().size());
        assertEquals(id, server.errors().get(0).get("registration_id"));
        assertTrue(server.errors().get(0).get("error").startsWith("BAD_SIGNATURE"));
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
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(url.substring(7)).toPath()),
                StandardCharsets.UTF_8).contains("cmg://ok"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmg://ok");
        assertTrue(dialog.isFinishing());
        run(shadowOf(app).getNextStartedService());
        assertEquals("8088", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("START", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void plainDialogButtonsReportAnalytics() throws Exception {
        push(message("SHOW_DIALOG", ",\"dialog\":{\"title\":\"T\",\"content\":\"Tre\u015b\u0107\",\"ok\":\"Dalej\",\"cancel\":\"Nie\"}"));
        Intent dialogIntent = tapNotification();
        ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, dialogIntent).setup().get();
        assertEquals("Tre\u015b\u0107", ((android.widget.TextView) dialog.findViewById(R.id.tv)).getText().toString());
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
