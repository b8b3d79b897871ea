// Stand-in for the support library's fragment manager implementation (obfuscated name ad).
package android.support.v4.app;

/** The activity's support fragment manager. */
public final class ad extends FragmentManager {
    ad(final android.app.FragmentManager fm) {
        super(fm);
    }

    /** findFragmentById */
    public Fragment a(final int id) {
        return findFragmentById(id);
    }

    /** findFragmentByTag */
    public Fragment a(final String tag) {
        return findFragmentByTag(tag);
    }

    /** beginTransaction */
    public ar a() {
        return new ar(fm.beginTransaction());
    }
}
