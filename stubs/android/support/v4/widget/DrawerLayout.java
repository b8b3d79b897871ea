// Stand-in for the support library's DrawerLayout: a frame whose side-gravity children are drawers shown over the content.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children with a left/right/start/end layout_gravity are drawers: hidden until opened, then shown
 * above the content. A touch outside an open drawer closes it.
 */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    /** Told when a drawer opens or closes. */
    public interface DrawerListener {
        /**
         * Only opening and closing are reported here; the library's listener also has
         * onDrawerSlide and onDrawerStateChanged.
         */
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public DrawerLayout(final Context context) {
        this(context, null);
    }

    public DrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    private static int sideOf(final View child) {
        final int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, child.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static boolean isDrawer(final View child) {
        final int side = sideOf(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    public void setDrawerListener(final DrawerListener drawerListener) {
        listener = drawerListener;
    }

    public static boolean isDrawerOpen(final View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** Drawers do not slide, so visible means open. */
    public static boolean isDrawerVisible(final View drawer) {
        return isDrawerOpen(drawer);
    }

    public static String gravityToString(final int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    /** The drawer on that side, or null. */
    public View findDrawerWithGravity(final int gravity) {
        final int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawer(child) && sideOf(child) == side) {
                return child;
            }
        }
        return null;
    }

    public void openDrawer(final int gravity) {
        final View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        openDrawer(drawer);
    }

    /**
     * Shows the drawer at once and reports it right away, where the library slides it in and
     * reports once it settles; unlike the library, a view that is not a drawer is not rejected
     * with IllegalArgumentException.
     */
    public void openDrawer(final View drawer) {
        if (!isDrawerOpen(drawer)) {
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    /**
     * Also hides at once, and skips the library's check that the view is a drawer.
     */
    public void closeDrawer(final View drawer) {
        if (isDrawerOpen(drawer)) {
            drawer.setVisibility(GONE);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final Rect bounds = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (isDrawer(child) && isDrawerOpen(child)) {
                    child.getHitRect(bounds);
                    if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                        closeDrawer(child);
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
