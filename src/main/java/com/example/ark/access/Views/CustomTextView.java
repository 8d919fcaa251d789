/*
 * A TextView that, from any of its three constructors, swaps its typeface for the
 * Righteous-Regular font obtained through FontCache, so views inflated from XML and views made in
 * code look the same.
 */
package com.example.ark.access.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.example.ark.access.Utils.FontCache;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    public CustomTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    /**
     * This runs after the superclass constructor has applied XML attributes and style, so it
     * replaces any typeface they set.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("Righteous-Regular.ttf", context);
        setTypeface(customFont);
    }


}
