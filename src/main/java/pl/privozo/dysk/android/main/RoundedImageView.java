/*
 * Draws a bitmap stretched to fill the view, with rounded top corners and square bottom corners,
 * when roundEnabled is set; otherwise it draws like a plain ImageView. onDraw rebuilds the shader,
 * scale matrix and both rectangles only when the cached bounds no longer match the measured size.
 * Every image setter, size change and detach empties those bounds, which forces a rebuild on the
 * next draw. Views use a software layer on API 11 and later.
 */
package pl.privozo.dysk.android.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.play.R;

/**
 * Rounds only the top corners of a bitmap drawable.
 */
@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RoundedImageView extends ImageView {
    /**
     * Read once for the whole class from application resources as whole pixels and shared by every
     * instance.
     */
    private static final int   cornerRadius;
    /**
     * False by default, which leaves drawing to ImageView; it is package-private and set from
     * outside this class.
     */
    boolean roundEnabled;
    /**
     * Also acts as the cache check in onDraw: an empty rectangle never matches a real view size,
     * so the shader is rebuilt.
     */
    private RectF  roundRectBounds = new RectF();
    private Rect   bottomRect      = new Rect();
    /**
     * Bitmap filtering smooths the bitmap when the shader scales it.
     */
    private Paint  paint           = new Paint(Paint.FILTER_BITMAP_FLAG);

    static {
        cornerRadius = OnetDiscApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bmp_round_radius);
    }

    public RoundedImageView(final Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        roundRectBounds.setEmpty();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (roundEnabled && drawable instanceof BitmapDrawable) {
            final Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null) {
                final int width = getMeasuredWidth();
                final int height = getMeasuredHeight();
                // The shader and rectangles are rebuilt only when the measured size differs from
                // the cached bounds, so repeated draws at the same size reuse them.
                if (roundRectBounds.height() != height || roundRectBounds.width() != width) {
                    final BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    final int bitmapWidth = bmp.getWidth();
                    final int bitmapHeight = bmp.getHeight();
                    final Matrix matrix = new Matrix();
                    // X and Y are scaled independently, so aspect ratio is not kept; for example,
                    // a 200x100 bitmap in a 400x400 view is scaled by 2 and 4.
                    matrix.setScale(width / (float) bitmapWidth, height / (float) bitmapHeight);
                    shader.setLocalMatrix(matrix);
                    paint.setShader(shader);
                    // Covers the bottom cornerRadius pixels across the full width; for example,
                    // height 300 with radius 8 gives the band from 292 to 300.
                    bottomRect.set(0, height - cornerRadius, width, height);
                    roundRectBounds.set(0, 0, width, height);
                }
                // the plain rectangle keeps the bottom corners square
                canvas.drawRect(bottomRect, paint);
                // Both shapes use the same shader, so where they overlap they paint identical
                // pixels and only the top corners end up rounded.
                canvas.drawRoundRect(roundRectBounds, cornerRadius, cornerRadius, paint);
            }
        } else {
            // Rounding is off or the drawable is not a bitmap, so ImageView draws normally.
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundRectBounds.setEmpty();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        roundRectBounds.setEmpty();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets a layout's src before the fields are initialized.
        if (roundRectBounds != null) {
            roundRectBounds.setEmpty();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        roundRectBounds.setEmpty();
    }
}
