package pl.privozo.dysk.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the app's dialogs: no title bar, the layout draws its own header.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
