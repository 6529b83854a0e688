package com.alvolor.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class ImageTextView extends TextView {
    public ImageTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    public void setImage(int i, String str) {
        setImage(i, str, -1, -1);
    }

    public ImageTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public ImageTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Replaces the first occurrence of str in the current text with image resource i. The image is
     * scaled to i2 by i3 only when both are non-negative.
     */
    public void setImage(int i, String str, int i2, int i3) {
        // Converting to a plain String drops existing spans, so images set by earlier calls are
        // not kept.
        String str2 = "" + getText();
        int indexOf = str2.indexOf(str);
        int length = str.length() + indexOf;
        // If str is absent or the resource does not decode, the text is left unchanged.
        if (indexOf >= 0) {
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), i);
            if (decodeResource != null) {
                if (i2 > -1 && i3 > -1) {
                    decodeResource = Bitmap.createScaledBitmap(decodeResource, i2, i3, true);
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str2);
                spannableStringBuilder.setSpan(new CenteredImageSpan(getContext(), decodeResource), indexOf, length, 34);
                setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        }
    }
}
