/*
 * Full-screen terms dialog shown before SIM activation. Its order button starts an ActivationTask
 * for the IMSI in the arguments, but only when the acceptance checkbox is ticked. Its no button is
 * hidden during registration; otherwise it closes the dialog, turns off the activity's IMSI check
 * and retries login. On isMarshmallowOrLater devices every button click first requires
 * RECEIVE_SMS. A granted permission re-enters onClick as the order button, and a denial shows an
 * alert.
 */
package pl.privozo.dysk.android.login;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.play.R;

public class CarrierTermsFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Fragment tag used both to show and to find this dialog, here and in ActivationTask.
     */
    private static final String TAG = CarrierTermsFragment.class.getName();

    /**
     * Acceptance checkbox; onClick reads it before starting activation.
     */
    private CheckBox orderCheckBox;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.play_tos);

        final TextView playTosTextView = (TextView) dialog.findViewById(R.id.play_tos_tv);
        // Link taps go through SafeLinkMovementMethod, which turns a missing handler activity into
        // a toast.
        playTosTextView.setMovementMethod(new SafeLinkMovementMethod(this));
        dialog.findViewById(R.id.play_tos_order_btn).setOnClickListener(this);

        final View noButton = dialog.findViewById(R.id.play_tos_no_btn);
        // Registration has no decline path, so the no button is removed rather than wired.
        if (getArguments().getBoolean("is_registering")) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setOnClickListener(this);
        }

        orderCheckBox = (CheckBox) dialog.findViewById(R.id.play_tos_order_checkbox);

        // The back key can cancel the dialog, but a tap outside it cannot.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showTerms(final String imsi, final FragmentManager manager, final boolean isRegister) {
        // If the manager already holds an added instance under TAG, that one is kept and no second
        // copy is shown.
        if (null != manager) {
            final Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment != null && fragment.isAdded()) {
                return;
            }
        }
        final CarrierTermsFragment termsFragment = new CarrierTermsFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("imsi", imsi);
        arguments.putBoolean("is_registering", isRegister);
        termsFragment.setArguments(arguments);
        termsFragment.show(manager, TAG);
    }

    @Override
    public void onClick(final View v) {
        // The permission test comes before the button test, so a click on either button asks for
        // RECEIVE_SMS until it is granted. It uses request code 4, which the result handler does
        // not check.
        if (BaseActivity.isMarshmallowOrLater()
                && android.support.v4.content.ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                    4);
        } else {
            final LoginActivity activity = (LoginActivity) getActivity();
            if (v.getId() == R.id.play_tos_order_btn) {
                if (orderCheckBox.isChecked()) {
                    new ActivationTask(activity, getArguments().getString("imsi")).execute();
                } else {
                    OnetDiscApplication.showToast(R.string.play_tos_not_accepted_error);
                }
            } else {
                // Declining clears imsiCheckEnabled, so the following onLoginBtnClick goes
                // straight to the login or registration task instead of reopening this dialog.
                dismissAllowingStateLoss();
                activity.imsiCheckEnabled = false;
                activity.onLoginBtnClick(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BaseActivity.isMarshmallowOrLater()) {
            // An empty result array, as from a cancelled request, counts as a denial. On a grant
            // the click is replayed with the order button, whichever button first triggered the
            // request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onClick(getDialog().findViewById(R.id.play_tos_order_btn));
            } else {
                // The OK button only closes this alert; the terms dialog stays open for another
                // try.
                new AlertDialog.Builder(this.getContext())
                        .setMessage(getString(R.string.permission_dialog_message) + " android.permission.RECEIVE_SMS")
                        .setPositiveButton(getString(R.string.ok), new DismissClickListener(this))
                        .create()
                        .show();
            }
        }
    }
}
