/*
 * Captures device attributes each time one is constructed: the advertising id, a lowercased
 * hyphenated locale, the package name, an "Android <release>" OS label and the screen size in
 * landscape orientation. EventSendTask and SuiFetchTask build one inside their background work and
 * read the package-private fields directly to fill request parameters.
 */
package com.gartabex.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.Locale;

final class DeviceInfo {
    final String advertisingId;
    final String locale;
    final String packageName;
    final String osVersion;
    final Point screenSize;

    public DeviceInfo(Context context) {
        this.advertisingId = fetchAdvertisingId(context);
        // Locale.toString gives for example "en_US", which becomes "en-us".
        this.locale = Locale.getDefault().toString().replace("_", "-").toLowerCase();
        this.packageName = context.getPackageName();
        this.osVersion = "Android " + Build.VERSION.RELEASE;
        Point size = new Point();
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        size.x = display.widthPixels;
        size.y = display.heightPixels;
        // Swap so that x always holds the longer side.
        if (size.x < size.y) {
            // Swaps the two values without a temporary: for 1080x1920, x becomes 3000, y becomes
            // 3000-1920=1080, then x becomes 3000-1080=1920.
            size.x += size.y;
            size.y = size.x - size.y;
            size.x -= size.y;
        }
        this.screenSize = size;
    }

    private static String fetchAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Yields an empty string when the user has limited ad tracking or one of the caught
            // errors occurs, so callers test isEmpty() to decide whether to send the id.
            return adInfo.isLimitAdTrackingEnabled() ? "" : adInfo.getId();
        } catch (IOException e) {
            Log.e("SiteTracker", "Could not read advertising id", e);
            return "";
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e2) {
            Log.e("SiteTracker", "Could not read advertising id", e2);
            return "";
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e3) {
            Log.e("SiteTracker", "Could not read advertising id", e3);
            return "";
        }
    }
}
