// Stand-in for the in-house ZoomAnimImageButton: an ImageButton that layouts can name.
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ZoomAnimImageButton extends ImageButton {

    public ZoomAnimImageButton(final Context context) {
        super(context);
    }

    public ZoomAnimImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
