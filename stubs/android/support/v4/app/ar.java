// Stand-in for the support library's FragmentTransaction (obfuscated name ar), over the framework transaction.
package android.support.v4.app;

public final class ar {
    private final android.app.FragmentTransaction transaction;

    ar(final android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace: the fragment takes the place of whatever the container holds. */
    public ar b(final int containerViewId, final Fragment fragment, final String tag) {
        transaction.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }
}
