// Stand-in for the support library's SwipeRefreshLayout: a frame that refreshes on a pull down, showing a spinner while it does.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A pull down that starts while the content is at its top and goes further than a quarter of the
 * height starts a refresh: the spinner shows and the listener is called.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    private final int touchSlop;
    private OnRefreshListener listener;
    private float downY;
    private boolean pulling;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(final Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** Keeps the spinner above the content inflated after it. */
    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        if (child != spinner) {
            spinner.bringToFront();
        }
    }

    public void setOnRefreshListener(final OnRefreshListener refreshListener) {
        listener = refreshListener;
    }

    public void setColorSchemeResources(final int... colorResIds) {
        if (colorResIds.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
        }
    }

    public void setRefreshing(final boolean refreshing) {
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    /** Follows a pull; the content gets the touches until the pull starts. */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        follow(ev);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        follow(ev);
        return true;
    }

    private void follow(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = spinner.getVisibility() != VISIBLE && ev.getY() - downY > touchSlop && contentAtTop();
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && ev.getY() - downY > getHeight() / 4f) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulling = false;
                break;
            default:
                pulling = false;
                break;
        }
    }
}
