/*
 * A TypefaceSpan that applies a given Typeface object instead of looking one up by family name.
 */
package com.syvavo.android.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text in the given typeface.
 */
public class DrawerTypeSpan extends TypefaceSpan {
    private final Typeface mTypeface;

    /**
     * The family string only satisfies the super constructor; drawing and measuring use mTypeface.
     */
    public DrawerTypeSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or line widths would not match the text
        // drawn.
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
