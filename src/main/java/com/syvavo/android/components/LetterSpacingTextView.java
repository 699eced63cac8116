/*
 * A TextView that widens the gaps between letters by inserting a no-break space between each pair
 * of characters and scaling each inserted space horizontally with a ScaleXSpan. setText keeps the
 * caller's raw text, and getText returns that raw text, while the base view shows a spaced,
 * spanned copy. setSpacing rebuilds that copy from the stored text.
 */
package com.syvavo.android.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {

    /**
     * The default of 0 gives each gap a scale factor of (0 + 1) / 10 = 0.1.
     */
    private float spacing = Spacing.NORMAL;

    // No initializer: one would run after the base constructor's setText and wipe the text it set.
    private CharSequence text;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    /**
     * Example: "abc" becomes "a", space, "b", space, "c", length 5, with spans on indexes 1 and 3.
     * Spacing 9 scales each space by 1.0. Null text, as during construction before any text is
     * set, does nothing.
     */
    private void applySpacing() {
        if (text == null)
            return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        // Text of zero or one character has no inserted spaces and so gets no spans.
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * Holds named spacing constants for setSpacing.
     */
    public class Spacing {
        public final static float NORMAL = 0;
    }
}
