/*
 * Serves as the base for the tracker's background HTTP jobs: subclasses implement performRequest,
 * and start() runs it on an AsyncTask worker with a new OkHttpClient each time. IOException and
 * SecurityException are logged under the subclass name and swallowed, so callers get no result.
 */
package com.gartabex.tracker;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

abstract class NetworkTask extends AsyncTask {
    protected abstract void performRequest(OkHttpClient httpClient) throws IOException;

    @Override
    protected Object doInBackground(Object[] params) {
        OkHttpClient http = new OkHttpClient();
        try {
            performRequest(http);
        } catch (SecurityException e) {
            Log.e("SiteTracker", "IOError in " + getClass().getSimpleName(), e);
        } catch (IOException e2) {
            Log.e("SiteTracker", "IOError in " + getClass().getSimpleName(), e2);
        }
        return null;
    }

    public final void start() {
        // From API 11 on, tasks go to the shared thread pool so several can run at once.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }
}
