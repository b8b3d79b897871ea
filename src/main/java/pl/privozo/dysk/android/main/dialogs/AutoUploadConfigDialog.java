/*
 * Shows a full-screen dialog in which the user picks the network condition for automatic upload,
 * with the current AUTO_UPLOAD_STREAM choice preselected. The OK button stores the chosen option
 * index, records that auto upload was confirmed and closes the dialog. When the dialog is
 * dismissed, the hosting MainActivity is asked to open its drawer.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import pl.privozo.dysk.android.AppSettings;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.main.OpenDrawerTask;
import pl.privozo.dysk.android.dialog.BaseDialogFragment;
import pl.privozo.dysk.play.R;

/**
 * Auto upload configuration {@link Dialog}
 */
@SuppressLint("NewApi")
public final class AutoUploadConfigDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateDialog and read in onClick, so onClick depends on the dialog having been
     * created first.
     */
    private RadioGroup radioGroup;
    private AppSettings settings;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // With the fragment not cancelable, back presses and outside touches do not close the
        // dialog, so only the OK button stores a choice.
        setCancelable(false);
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.config);

        int width;
        int height;
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize is used only from Honeycomb MR2 on, so older systems read the width and
        // height through the older getter methods.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = windowManager.getDefaultDisplay().getWidth();
            height = windowManager.getDefaultDisplay().getHeight();
        } else {
            Point outPoint = new Point();
            windowManager.getDefaultDisplay().getSize(outPoint);
            width = outPoint.x;
            height = outPoint.y;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes first means that only the width and height
        // change, and the rest of the style stays as it is.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        dialog.getWindow().setAttributes(layoutParams);

        RadioButton wifiUploadBtn = (RadioButton) dialog.findViewById(R.id.config_wifi);
        RadioButton anyUploadBtn = (RadioButton) dialog.findViewById(R.id.config_all);

        settings = OnetDiscApplication.getInstance().settings;
        radioGroup = (RadioGroup) dialog.findViewById(R.id.config_group);
        // Stored indexes 0 and 1 check the "all" button. Indexes 2, 3 and any other value check
        // the Wi-Fi button.
        switch (settings.getOptionIndex(SettingOption.AUTO_UPLOAD_STREAM)) {
        case 1:
        case 0:
            anyUploadBtn.setChecked(true);
            break;
        case 2:
        case 3:
        default:
            wifiUploadBtn.setChecked(true);
            break;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(this);
        return dialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // With a delay of 0 the drawer opens on a later turn of the message loop, after the
            // dismissal has finished. A detached fragment has no activity, and then nothing is
            // posted.
            mainActivity.drawerLayout.postDelayed(new OpenDrawerTask(mainActivity), 0);
        }
    }

    @Override
    public final void onClick(final View v) {
        // The Wi-Fi button stores 2 and the "all" button stores 0. If neither is checked, 3 is
        // stored, so opening and confirming with stored index 1 saves 0.
        int id = radioGroup.getCheckedRadioButtonId();
        int uploadStream;
        if (id == R.id.config_wifi) {
            uploadStream = 2;
        } else if (id == R.id.config_all) {
            uploadStream = 0;
        } else {
            uploadStream = 3;
        }
        settings.setOptionIndex(SettingOption.AUTO_UPLOAD_STREAM, uploadStream);
        // apply() writes the flag asynchronously and does not block the click handler.
        settings.prefs.edit().putBoolean("autoupload_confirmed", true).apply();
        // A fragment that is no longer attached has no fragment manager, and in that case no
        // dismissal is attempted.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
