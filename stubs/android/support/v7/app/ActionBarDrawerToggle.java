// Stand-in for the support library's ActionBarDrawerToggle: the action bar's home icon for a drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * While the drawer indicator is on, the home icon is a three-bar drawer icon; otherwise it is the
 * theme's up arrow (or a custom one in mHomeAsUpIndicator).
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final Drawable drawerIcon = new BarsIcon();
    /** The drawer layout the toggle opens and closes. */
    public final DrawerLayout mDrawerLayout;
    /** The home-as-up icon shown while the drawer indicator is off. */
    public Drawable mHomeAsUpIndicator;
    /** Whether the drawer indicator is on. */
    public boolean mDrawerIndicatorEnabled = true;
    /** Whether mHomeAsUpIndicator was set by the app rather than taken from the theme. */
    public boolean mHasCustomUpIndicator;

    public ActionBarDrawerToggle(final Activity activity, final DrawerLayout drawerLayout) {
        this.activity = activity;
        mDrawerLayout = drawerLayout;
        mHomeAsUpIndicator = getThemeUpIndicator();
    }

    public void setDrawerIndicatorEnabled(final boolean enabled) {
        mDrawerIndicatorEnabled = enabled;
        syncState();
    }

    /** Shows the icon for the current setting. */
    public void syncState() {
        final android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(mDrawerIndicatorEnabled ? drawerIcon : mHomeAsUpIndicator);
        }
    }

    /** The theme's up arrow. */
    public Drawable getThemeUpIndicator() {
        final TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        final Drawable up = a.getDrawable(0);
        a.recycle();
        return up;
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(final View drawerView) {
        syncState();
    }

    /** Three white horizontal bars. */
    private static final class BarsIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BarsIcon() {
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(final Canvas canvas) {
            final float w = getBounds().width();
            final float h = getBounds().height();
            for (int i = 0; i < 3; i++) {
                final float top = getBounds().top + h * (0.25f + 0.22f * i);
                canvas.drawRect(getBounds().left + w * 0.2f, top, getBounds().left + w * 0.8f, top + h * 0.1f, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }

        @Override
        public void setAlpha(final int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
