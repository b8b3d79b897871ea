/*
 * A Callback that performs the send steps for the item of a FileActionsDialog. It logs whether the
 * dialog is visible and records the event. It then refuses sizes above 26214400 with a toast,
 * shows the mobile data warning dialog when one is due, or else launches the send action.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.util.Log;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.dialog.Callback;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.play.R;

final class ContextMenuSendListener implements Callback {

    final FileActionsDialog dialog;

    ContextMenuSendListener(final FileActionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void execute() {
        Log.d("contextMenu", "" + dialog.isVisible());
        Analytics.trackEvent("menu", "send email");
        // Uses the same size limit and the same order of checks as the send branch in
        // ActionListDialog.
        if (dialog.getArguments().getLong(FileActionsDialog.argSize) > 26214400L) {
            OnetDiscApplication.showToast(R.string.ctx_send_att_too_big);
        } else if (OnetDiscApplication.getInstance().settings.shouldShowMobileDataWarning()) {
            MobileDataWarningDialog.newInstance(dialog.getArguments()).show(dialog.getFragmentManager(), null);
        } else {
            dialog.launchAction(dialog.getArguments(), true);
        }
    }
}
