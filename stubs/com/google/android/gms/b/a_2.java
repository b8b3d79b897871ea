// Stand-in for Google Cloud Messaging: hands out a registration id kept on the device and reads a push's type from its intent.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public final class a_2 {
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static a_2 a(Context context) {
        return new a_2(context.getApplicationContext());
    }

    /** getMessageType: the push's "message_type" extra, else an ordinary message. */
    public static String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** register: one id per sender set, kept until unregister; needs a network. */
    public String a(String... senderIds) throws IOException {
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

    /** unregister: forgets every id handed out. */
    public void a() throws IOException {
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }
}
