// Stand-in for the support library's FragmentPagerAdapter: one page fragment at a time.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(final FragmentManager fm) {
        fragmentManager = fm;
    }

    /** A new fragment for the page at position. */
    public abstract Fragment getItem(int position);

    /** Replaces whatever page fragment the pager holds (a restored one too) with a new one. */
    @Override
    protected final void show(final ViewGroup pager, final int position) {
        fragmentManager.fm.beginTransaction()
                .replace(pager.getId(), getItem(position).host())
                .commitNowAllowingStateLoss();
    }
}
