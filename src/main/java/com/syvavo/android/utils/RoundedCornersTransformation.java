/*
 * Converts the dp sizes to pixels once in the constructor. transform then paints the source
 * through a shader into a new bitmap of the same size, and getId gives Glide a key that differs
 * for each radius and margin.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of the image; radius and margin are in dp.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private final float mRadius;
    private final float mMargin;

    public RoundedCornersTransformation(Context context) {
        this(context, 3, 0);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        super(context);
        // Example: radius 3 and margin 4 on a density-2 screen give 6 px and 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = radius * density;
        mMargin = margin * density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The clamped shader maps source pixels one to one, so a margin crops the edges instead of
        // scaling them, and the area outside the rect stays transparent. For example, a 100x60
        // source with an 8 px margin keeps x 8 to 92 and y 8 to 52.
        new Canvas(bitmap).drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin), mRadius, mRadius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // Built from the pixel values, so the same dp settings on screens of different density
        // give different keys.
        return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
