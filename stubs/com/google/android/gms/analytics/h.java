// Stand-in for Google Analytics (GoogleAnalytics): hands out in-memory trackers; activity start/stop send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class h {
    private static h instance;
    private final Context context;

    /** dry run: hits are not sent anywhere (always so in this stand-in). */
    public boolean d;

    private h(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h(context.getApplicationContext());
        }
        return instance;
    }

    /** reportActivityStart */
    public void a(Activity activity) {
        Log.v("GAv4", "activity start: " + activity.getClass().getSimpleName());
    }

    /** reportActivityStop */
    public void b() {
        Log.v("GAv4", "activity stop");
    }

    /** newTracker from an xml configuration (its ga_trackingId string). */
    public Tracker a(int configResId) {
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
