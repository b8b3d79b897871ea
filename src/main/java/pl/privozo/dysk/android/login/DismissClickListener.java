/*
 * Button handler for the terms dialog's permission-denied alert; a click closes only that alert,
 * so the terms screen stays open.
 */
package pl.privozo.dysk.android.login;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final CarrierTermsFragment owner;

    DismissClickListener(final CarrierTermsFragment f) {
        owner = f;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
