// Stand-in for the support library's ActionBar: drives the framework action bar and the activity title.
package android.support.v7.app;

import android.app.Activity;

/**
 * The title is the activity's, which the framework action bar shows; with a theme without an
 * action bar the title is still kept and the home-as-up setting does nothing.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(final Activity activity) {
        this.activity = activity;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(final boolean showHomeAsUp) {
        final android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /** setTitle */
    public void a(final CharSequence title) {
        activity.setTitle(title);
    }

    /** setTitle from a string resource */
    public void a(final int resId) {
        activity.setTitle(resId);
    }

    /** getTitle */
    public CharSequence a() {
        return activity.getTitle();
    }
}
