// Stand-in for the support library's FragmentStatePagerAdapter (obfuscated name ao): one page fragment at a time.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class ao extends PagerAdapter {
    private final ad fragmentManager;

    public ao(final ad fm) {
        fragmentManager = fm;
    }

    /** getItem: a new fragment for the page at position. */
    public abstract Fragment a(int position);

    /** Replaces whatever page fragment the pager holds (a restored one too) with a new one. */
    @Override
    protected final void show(final ViewGroup pager, final int position) {
        fragmentManager.fm.beginTransaction()
                .replace(pager.getId(), a(position).host())
                .commitNowAllowingStateLoss();
    }
}
