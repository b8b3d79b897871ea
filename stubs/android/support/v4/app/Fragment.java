// Stand-in for the support library's Fragment: a plain object living in a framework android.app.Fragment host.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The framework's getActivity() is final and returns Activity, so this class does not extend
 * android.app.Fragment. It lives in a framework host fragment ({@link Host}) that the framework
 * fragment manager adds, saves, restores and drives; the host hands every callback on to it. The
 * host's arguments hold this class's name and its arguments, so a recreated host rebuilds it.
 */
public class Fragment {
    static final String CLASS_KEY = "android.support:fragment_class";
    static final String ARGS_KEY = "android.support:fragment_args";

    android.app.Fragment host;

    public Fragment() {
    }

    /** Creates the framework fragment this one lives in; dialog fragments use a dialog host. */
    android.app.Fragment createHost() {
        return new Host();
    }

    /** The framework host, created on first use with this class's name in its arguments. */
    final android.app.Fragment host() {
        if (host == null) {
            final android.app.Fragment h = createHost();
            final Bundle hostArgs = new Bundle();
            hostArgs.putString(CLASS_KEY, getClass().getName());
            h.setArguments(hostArgs);
            ((Hosting) h).attach(this);
            host = h;
        }
        return host;
    }

    /** The support fragment a framework fragment hosts, or null for any other fragment. */
    static Fragment of(final android.app.Fragment f) {
        return f instanceof Hosting ? ((Hosting) f).hosted() : null;
    }

    /** Rebuilds the hosted fragment of a host the framework recreated from saved state. */
    static Fragment restore(final android.app.Fragment h) {
        try {
            final java.lang.reflect.Constructor<?> ctor =
                    Class.forName(h.getArguments().getString(CLASS_KEY)).getDeclaredConstructor();
            ctor.setAccessible(true);
            final Fragment f = (Fragment) ctor.newInstance();
            f.host = h;
            return f;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to recreate fragment", e);
        }
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host().getActivity();
    }

    public final Context getContext() {
        return host().getContext();
    }

    public final Resources getResources() {
        return host().getResources();
    }

    public final String getString(final int resId) {
        return host().getString(resId);
    }

    public final String getString(final int resId, final Object... formatArgs) {
        return host().getString(resId, formatArgs);
    }

    public final void setArguments(final Bundle args) {
        host().getArguments().putBundle(ARGS_KEY, args);
    }

    public final Bundle getArguments() {
        return host().getArguments().getBundle(ARGS_KEY);
    }

    /** The activity's fragment manager; null while not added. */
    public final FragmentManager getFragmentManager() {
        final FragmentActivity activity = host == null ? null : getActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    public final String getTag() {
        return host().getTag();
    }

    public final int getId() {
        return host().getId();
    }

    public final boolean isAdded() {
        return host != null && host.isAdded();
    }

    public final boolean isVisible() {
        return host != null && host.isVisible();
    }

    public final void setRetainInstance(final boolean retain) {
        host().setRetainInstance(retain);
    }

    public final void setHasOptionsMenu(final boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    public final void setTargetFragment(final Fragment fragment, final int requestCode) {
        host().setTargetFragment(fragment == null ? null : fragment.host(), requestCode);
    }

    public final Fragment getTargetFragment() {
        return of(host().getTargetFragment());
    }

    public final void startActivity(final Intent intent) {
        host().startActivity(intent);
    }

    /** The result comes back to {@link #onActivityResult} through the host. */
    public final void startActivityForResult(final Intent intent, final int requestCode) {
        host().startActivityForResult(intent, requestCode);
    }

    /** The result comes back to {@link #onRequestPermissionsResult} through the host. */
    public final void requestPermissions(final String[] permissions, final int requestCode) {
        host().requestPermissions(permissions, requestCode);
    }

    public void onCreate(final Bundle savedInstanceState) {
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(final Bundle outState) {
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        return false;
    }

    /** A framework fragment that hosts a support fragment. */
    interface Hosting {
        void attach(Fragment fragment);

        Fragment hosted();
    }

    /** The framework fragment a plain support fragment lives in. */
    public static final class Host extends android.app.Fragment implements Hosting {
        private Fragment fragment;

        @Override
        public void attach(final Fragment f) {
            fragment = f;
        }

        @Override
        public Fragment hosted() {
            if (fragment == null) {
                fragment = restore(this);
            }
            return fragment;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            hosted().onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return hosted().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            hosted().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            hosted().onResume();
        }

        @Override
        public void onPause() {
            hosted().onPause();
            super.onPause();
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            hosted().onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            hosted().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            hosted().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            hosted().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            return hosted().onOptionsItemSelected(item);
        }
    }
}
