// Stand-in for the support library's FragmentManager: looks support fragments up through the framework fragment manager,
// and begins transactions there.
package android.support.v4.app;

/** Finds the framework host fragments and hands back the support fragments they hold. */
public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(final android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public final Fragment findFragmentByTag(final String tag) {
        return Fragment.of(fm.findFragmentByTag(tag));
    }

    public final Fragment findFragmentById(final int id) {
        return Fragment.of(fm.findFragmentById(id));
    }

    public final FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }
}
