package com.alvolor.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

public class ImageTextView extends TextView {
    public ImageTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    public void setImage(int resId, String placeholder) {
        setImage(resId, placeholder, -1, -1);
    }

    public ImageTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public ImageTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Replaces the first occurrence of placeholder in the current text with image resource resId.
     * The image is scaled to width by height only when both are non-negative.
     */
    public void setImage(int resId, String placeholder, int width, int height) {
        // Converting to a plain String drops existing spans, so images set by earlier calls are
        // not kept.
        String text = "" + getText();
        int indexOf = text.indexOf(placeholder);
        int length = placeholder.length() + indexOf;
        // If placeholder is absent or the resource does not decode, the text is left unchanged.
        if (indexOf >= 0) {
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), resId);
            if (decodeResource != null) {
                if (width > -1 && height > -1) {
                    decodeResource = Bitmap.createScaledBitmap(decodeResource, width, height, true);
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                spannableStringBuilder.setSpan(new CenteredImageSpan(getContext(), decodeResource), indexOf, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        }
    }
}
