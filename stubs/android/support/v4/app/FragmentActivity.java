// Stand-in for the support library's FragmentActivity: an Activity whose support fragments live in framework host fragments.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Gives the support fragment manager, and creates the support fragments that layouts name in
 * fragment tags: the tag becomes a container with the tag's id, and the fragment is added into
 * it at once (a restored one is kept), so findFragmentById finds it right after setContentView.
 */
public class FragmentActivity extends Activity {
    private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    private FragmentManager supportFragmentManager;

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    @Override
    public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = a.getString(0);
        }
        final int id = a.getResourceId(1, View.NO_ID);
        final String tag = a.getString(2);
        a.recycle();
        final Class<?> type;
        try {
            type = Class.forName(className, false, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment class " + className, e);
        }
        if (!Fragment.class.isAssignableFrom(type)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        if (id == View.NO_ID) {
            throw new IllegalArgumentException("A fragment tag needs an android:id: " + className);
        }
        final FrameLayout container = new FrameLayout(context, attrs);
        container.setId(id);
        final android.app.FragmentManager fm = getFragmentManager();
        if (fm.findFragmentById(id) == null) {
            final Fragment fragment;
            try {
                final java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                fragment = (Fragment) ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to create fragment " + className, e);
            }
            fm.beginTransaction().add(id, fragment.host(), tag).commitNow();
        }
        return container;
    }
}
