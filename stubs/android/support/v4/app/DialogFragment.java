// Stand-in for the support library's DialogFragment: a support fragment living in a framework android.app.DialogFragment host.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Showing, dismissing and cancelling are the framework dialog fragment's; its callbacks come
 * back here, and the defaults hand on to the framework's own behaviour.
 */
public class DialogFragment extends Fragment {

    @Override
    final android.app.Fragment createHost() {
        return new Host();
    }

    private Host dialogHost() {
        return (Host) host();
    }

    /**
     * In the support library, show, getDialog, dismissAllowingStateLoss and setCancelable can be
     * overridden, and show adds the fragment itself to the support fragment manager. In this stub
     * they are final, and show adds the framework host to the activity's framework fragment
     * manager.
     */
    public final void show(final FragmentManager manager, final String tag) {
        dialogHost().show(manager.fm, tag);
    }

    public final void dismissAllowingStateLoss() {
        dialogHost().dismissAllowingStateLoss();
    }

    public final Dialog getDialog() {
        return dialogHost().getDialog();
    }

    public final void setCancelable(final boolean cancelable) {
        dialogHost().setCancelable(cancelable);
    }

    /** By default the framework's plain dialog. */
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return dialogHost().frameworkDialog(savedInstanceState);
    }

    /** Called when the dialog is cancelled; subclasses call super. */
    public void onCancel(final DialogInterface dialog) {
        dialogHost().frameworkCancel(dialog);
    }

    /** Called when the dialog is dismissed; super removes the fragment. */
    public void onDismiss(final DialogInterface dialog) {
        dialogHost().frameworkDismiss(dialog);
    }

    /** The framework dialog fragment a support dialog fragment lives in. */
    public static final class Host extends android.app.DialogFragment implements Hosting {
        private DialogFragment fragment;

        @Override
        public void attach(final Fragment f) {
            fragment = (DialogFragment) f;
        }

        @Override
        public Fragment hosted() {
            if (fragment == null) {
                fragment = (DialogFragment) restore(this);
            }
            return fragment;
        }

        Dialog frameworkDialog(final Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        void frameworkCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
        }

        void frameworkDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return ((DialogFragment) hosted()).onCreateDialog(savedInstanceState);
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            ((DialogFragment) hosted()).onCancel(dialog);
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            ((DialogFragment) hosted()).onDismiss(dialog);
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
    }
}
