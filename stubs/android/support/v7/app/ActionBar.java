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

    public void setDisplayHomeAsUpEnabled(final boolean showHomeAsUp) {
        final android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void setTitle(final CharSequence title) {
        activity.setTitle(title);
    }

    /** The title from a string resource. */
    public void setTitle(final int resId) {
        activity.setTitle(resId);
    }

    public CharSequence getTitle() {
        return activity.getTitle();
    }
}
