// Stand-in for Google Cloud Messaging: hands out a registration id kept on the device and reads a push's type from its intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The push's "message_type" extra, else an ordinary message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** One id per sender set, kept until unregister; needs a network. */
    public String register(String... senderIds) throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String key = "id:" + String.join(",", senderIds);
        SharedPreferences prefs = prefs();
        String id = prefs.getString(key, null);
        if (id == null) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    /** Forgets every id handed out. */
    public void unregister() throws IOException {
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }
}
