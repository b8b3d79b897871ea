package pl.privozo.dysk.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Phone data sent with a login.
 */
public final class DeviceInfo {
    private final Context context;

    DeviceInfo(final Context context) {
        this.context = context;
    }

    /**
     * The subscriber id, "xxx" when it is empty, or null without the phone-state permission (the
     * same rule as LoginActivity.readSubscriberId).
     */
    public String getImsi() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        return TextUtils.isEmpty(subscriberId) ? "xxx" : subscriberId;
    }
}
