// Stand-in for the support library's AppCompatActivity (obfuscated name w): its action bar is the framework's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class w extends FragmentActivity {
    private AppCompatDelegate delegate;

    /** getDelegate */
    public AppCompatDelegate c() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }
}
