// Stand-in for the support library's AppCompatDelegate: gives the activity's action bar.
package android.support.v7.app;

import android.app.Activity;

public final class AppCompatDelegate {
    private final ActionBar actionBar;

    AppCompatDelegate(final Activity activity) {
        actionBar = new ActionBar(activity);
    }

    public ActionBar getSupportActionBar() {
        return actionBar;
    }
}
