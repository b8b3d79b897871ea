// Stand-in for the support library's PagerAdapter (its name is lost to the shrinker): what a ViewPager asks of its pages.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /** Tells the pager that the pages changed. */
    public final DataSetObservable a = new DataSetObservable();

    /** getCount */
    public abstract int c();

    /** getPageTitle; null shows no title. */
    public CharSequence b(final int position) {
        return null;
    }

    /** Shows the page at position in the pager (the only page shown). */
    protected abstract void show(ViewGroup pager, int position);
}
