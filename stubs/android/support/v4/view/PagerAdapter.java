// Stand-in for the support library's PagerAdapter: what a ViewPager asks of its pages.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** Null shows no title. */
    public CharSequence getPageTitle(final int position) {
        return null;
    }

    /** Tells the pager that the pages changed. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(final DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(final DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Shows the page at position in the pager (the only page shown). */
    protected abstract void show(ViewGroup pager, int position);
}
