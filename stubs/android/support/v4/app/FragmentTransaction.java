// Stand-in for the support library's FragmentTransaction, over the framework transaction.
package android.support.v4.app;

public final class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(final android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** The fragment takes the place of whatever the container holds. */
    public FragmentTransaction replace(final int containerViewId, final Fragment fragment, final String tag) {
        transaction.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
