/*
 * Link handling for the carrier terms text. It defers to LinkMovementMethod, and when a tapped
 * link has no activity to open it, it shows a toast instead of letting ActivityNotFoundException
 * escape.
 */
package pl.privozo.dysk.android.login;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;

final class SafeLinkMovementMethod extends LinkMovementMethod {
    final CarrierTermsFragment owner;

    SafeLinkMovementMethod(final CarrierTermsFragment f) {
        owner = f;
    }

    @Override
    public final boolean onTouchEvent(final TextView widget, final Spannable buffer,
                                      final MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(widget, buffer, event);
        } catch (final ActivityNotFoundException e) {
            OnetDiscApplication.showToast(R.string.anfe);
            // Reporting the touch as handled keeps the text view from processing it further.
            result = true;
        }

        return result;
    }
}
