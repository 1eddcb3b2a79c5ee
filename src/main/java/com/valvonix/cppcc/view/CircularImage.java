/*
 * Round image view that gives MaskedImage a mask bitmap holding a filled black oval over the
 * view's full bounds.
 */
package com.valvonix.cppcc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 制作圆形图片View
 */
public class CircularImage extends MaskedImage {
 
    public CircularImage(Context context) {
        super(context);
    }
 
    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    public Bitmap createMask() {
        // Uses the view's current size, so it needs a laid-out view: a width or height of 0 makes
        // createBitmap throw.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(android.R.color.black));
        float width = getWidth();
        float height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        // The oval is a true circle only when the view is square; a 100×60 view gets a 100×60
        // ellipse.
        canvas.drawOval(rectF, paint);//设置画布为椭圆形
        return mask;
    }
}
