package com.calvenia.uikit.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds styled text piece by piece. The style fields ({@link #foregroundColor},
 * {@link #fontSize}, {@link #isBold}, {@link #clickSpan}) set after an append apply to that last
 * appended piece; they are reset when the next piece is appended. {@link #create()} finishes the
 * text and, when the builder was made {@link #with(TextView)} a text view, sets it there.
 */
public final class SpanUtils {
    private static final int COLOR_DEFAULT = 0xFEFFFFFF;
    private static final int SIZE_DEFAULT = -1;

    /**
     * The text view that {@link #create()} writes to; null for a detached builder.
     */
    public TextView textView;
    /**
     * Text colour of the last piece (ARGB); the default leaves the text view's colour.
     */
    public int foregroundColor = COLOR_DEFAULT;
    /**
     * Text size of the last piece in px; -1 leaves the text view's size.
     */
    public int fontSize = SIZE_DEFAULT;
    /**
     * Whether the last piece is bold.
     */
    public boolean isBold;
    /**
     * Click handler of the last piece; the text view needs a link movement method for it.
     */
    public ClickableSpan clickSpan;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private CharSequence pendingText;
    private Drawable pendingImage;

    public static SpanUtils with(TextView textView) {
        SpanUtils utils = new SpanUtils();
        utils.textView = textView;
        return utils;
    }

    public SpanUtils append(CharSequence text) {
        flush();
        pendingText = text;
        return this;
    }

    /**
     * Appends the drawable as an inline image at its intrinsic size.
     */
    public SpanUtils appendImage(Drawable drawable) {
        flush();
        pendingImage = drawable;
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    private void flush() {
        if (pendingText == null && pendingImage == null) {
            return;
        }
        int start = builder.length();
        if (pendingImage != null) {
            Drawable drawable = pendingImage;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            builder.append("<img>");
            builder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.append(pendingText);
        }
        int end = builder.length();
        if (foregroundColor != COLOR_DEFAULT) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (fontSize != SIZE_DEFAULT) {
            builder.setSpan(new AbsoluteSizeSpan(fontSize, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isBold) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickSpan != null) {
            builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pendingText = null;
        pendingImage = null;
        foregroundColor = COLOR_DEFAULT;
        fontSize = SIZE_DEFAULT;
        isBold = false;
        clickSpan = null;
    }
}
