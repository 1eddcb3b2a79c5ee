/*
 * Draws the image into an offscreen layer stretched to the view's bounds, then draws the mask from
 * createMask over it in DST_IN mode, so image pixels survive only where the mask is opaque, faded
 * by its alpha. The mask is built on the first draw and again after each size change, and is kept
 * in between.
 */
package com.valvonix.cppcc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image through a mask: only what the mask covers is kept.
 */
public abstract class MaskedImage extends ImageView {

    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public MaskedImage(Context context) {
        this(context, null);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // DST_IN keeps the image already in the layer, scaled by the mask's alpha, and drops the
        // mask's colour, so only the mask's alpha matters.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The mask in the view's size; called only once the view has one. */
    public abstract Bitmap createMask();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the mask makes the next onDraw rebuild it, so a mask made for the old size is
        // never reused.
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        if (mask == null)
            mask = createMask();
        // The offscreen layer limits DST_IN to this image, so whatever the parent drew beneath the
        // view is not cut away; restoreToCount then composites the layer back.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // The drawable is stretched over the whole view, and scaleType and padding are ignored
        // because the ImageView's own drawing is never called.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
