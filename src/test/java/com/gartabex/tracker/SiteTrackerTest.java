/*
 * Runs SiteTracker under Robolectric against a local TrackerServer and checks what one flush
 * sends, and when it sends nothing. setUp starts the server and sets the JVM's HTTP proxy, HTTPS
 * proxy and trust-store properties before any tracker is built. tearDown clears those properties
 * before stopping the server, so later tests in the same JVM connect directly. The AsyncTask
 * executor override runs flushEvents' background work on the calling thread, so the server lists
 * and preferences can be read as soon as trackerWithTwoEvents returns.
 */
package com.gartabex.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import standin.server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's HTTPS runs on the JDK's own TLS
public class SiteTrackerTest {
    /**
     * A new server is started for every test, so its request lists start empty and its flags
     * (valid, expired, enabled) and features start at the server's defaults.
     */
    private TrackerServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TrackerServer.start();
        // The config and SUI URLs are fixed in the code: the JVM proxy setting sends them to the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The stand-in answers the SUI request (it carries the advertising id) over HTTPS alone, trusted via the JVM's trust store.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsProxyPort()));
        System.setProperty("javax.net.ssl.trustStore", TrackerServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // Runnable::run executes each AsyncTask in place; without it the flush would stay queued
        // and every server list read below would still be empty.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        server.stop();
    }

    /**
     * Builds a new tracker for media id "media-7", queues "open" then "upload", and flushes once.
     * The tracker is returned so callers can check what stayed in eventQueue.
     */
    private SiteTracker trackerWithTwoEvents() {
        SiteTracker tracker = new SiteTracker(context, "media-7");
        tracker.eventQueue.add("open");
        tracker.eventQueue.add("upload");
        tracker.flushEvents();
        return tracker;
    }

    @Test
    public void fetchesSuiAndConfigThenPostsQueuedEvents() {
        // Removing sendLocale from the server's features is what the last assertion, that no "l"
        // parameter is sent, relies on.
        server.features.remove("sendLocale");
        SiteTracker tracker = trackerWithTwoEvents();

        Map<String, String> sui = server.suiRequests.get(0);
        assertEquals("json", sui.get("f"));
        assertEquals("sst-a", sui.get("t"));
        // Mode 0 is private mode, and the empty default makes the contains check below fail when
        // nothing was stored.
        String suiJson = context.getSharedPreferences("SUI.prefs", 0).getString("suiJson", "");
        assertTrue(suiJson.contains(server.suiIds.get(0)));
        assertTrue(tracker.eventQueue.isEmpty());
        assertEquals(2, server.events.size());
        Map<String, String> first = server.events.get(0);
        assertEquals("media-7", first.get("m"));
        assertEquals("open", first.get("c"));
        assertEquals("upload", server.events.get(1).get("c"));
        assertEquals("dysk", first.get("p"));
        assertEquals("pl1-sst-a", first.get("t"));
        // The cu parameter must carry the stored JSON unchanged, which ties each event to the SUI
        // answer fetched before it.
        assertEquals(suiJson, first.get("cu"));
        assertEquals("sstapp:" + context.getPackageName(), first.get("r"));
        // The user-agent value must begin with the value sent as o, followed by a slash.
        assertTrue(first.get("ua").startsWith(first.get("o") + "/"));
        assertEquals("Dysk/1.7.3/sst-a-android", first.get("v"));
        assertFalse(first.containsKey("l"));
    }

    @Test
    public void invalidExpiredOrDisabledConfigSendsNothingAndKeepsTheQueue() {
        // Each case restores the previous flag before setting the next one, so exactly one
        // condition blocks each flush, and a new tracker each time shows both events still queued.
        server.valid = false;
        assertEquals(2, trackerWithTwoEvents().eventQueue.size());
        server.valid = true;
        server.expired = true;
        assertEquals(2, trackerWithTwoEvents().eventQueue.size());
        server.expired = false;
        server.enabled = false;
        assertEquals(2, trackerWithTwoEvents().eventQueue.size());
        // This is checked once after all three cases: none of the flushes reached the event
        // endpoint.
        assertTrue(server.events.isEmpty());
    }
}
