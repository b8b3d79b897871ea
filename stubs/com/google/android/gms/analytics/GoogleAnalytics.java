// Stand-in for Google Analytics (GoogleAnalytics): hands out in-memory trackers; activity start/stop send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** Dry run is never switched on here (hits are not sent anywhere in this stand-in either way). */
    public boolean isDryRunEnabled() {
        return false;
    }

    public void reportActivityStart(Activity activity) {
        Log.v("GAv4", "activity start: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.v("GAv4", "activity stop");
    }

    /** A tracker from an xml configuration (its ga_trackingId string). */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            Log.w("GAv4", "bad tracker configuration", e);
        }
        return new Tracker(trackingId);
    }
}
