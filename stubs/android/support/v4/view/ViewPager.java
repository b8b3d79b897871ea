// Stand-in for the support library's ViewPager: shows one page of its adapter at a time, flings and buttons change it.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A frame holding the current page only (the adapter puts it in). A horizontal fling moves one
 * page; the smooth change slides the new page in. The adapter's page title, when it gives one,
 * shows at the top and follows the adapter's change notices (read after the change).
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;
    private TextView titleView;
    private View page;
    private final GestureDetector flings;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (current >= adapter.getCount()) {
                setCurrentItem(adapter.getCount() - 1);
            }
            showTitle();
        }
    };

    public ViewPager(final Context context) {
        this(context, null);
    }

    public ViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                move(current + (vx < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public void setAdapter(final PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = pagerAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (adapter.getCount() > 0) {
                adapter.show(this, 0);
            }
            showTitle();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(final OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(final int item) {
        move(item, false);
    }

    /** With smoothScroll the page slides in. */
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        move(item, smoothScroll);
    }

    private void move(final int item, final boolean smooth) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        final int target = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (target == current) {
            return;
        }
        final int direction = target > current ? 1 : -1;
        current = target;
        page = null;
        adapter.show(this, target);
        if (smooth && page != null) {
            page.setTranslationX(direction * getWidth());
            page.animate().translationX(0f).start();
        }
        showTitle();
        if (listener != null) {
            listener.onPageScrolled(target, 0f, 0);
            listener.onPageSelected(target);
        }
    }

    /** The title is read once the current change is done (as a title strip does on layout). */
    private void showTitle() {
        removeCallbacks(titleUpdate);
        post(titleUpdate);
    }

    private final Runnable titleUpdate = new Runnable() {
        @Override
        public void run() {
            updateTitle();
        }
    };

    private void updateTitle() {
        final CharSequence title = adapter == null || adapter.getCount() == 0 ? null : adapter.getPageTitle(current);
        if (title == null) {
            if (titleView != null) {
                titleView.setVisibility(GONE);
            }
            return;
        }
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setGravity(Gravity.CENTER);
            titleView.setBackgroundColor(0x80000000);
            titleView.setTextColor(0xffffffff);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        titleView.bringToFront();
    }

    /** Every touch also goes to the fling detector; the pages still get it. */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        flings.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** Keeps the title above the pages, which the fragment manager may add later. */
    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        if (child != titleView) {
            page = child;
            if (titleView != null) {
                titleView.bringToFront();
            }
        }
    }

    /** What a pager tells about its page changes. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
