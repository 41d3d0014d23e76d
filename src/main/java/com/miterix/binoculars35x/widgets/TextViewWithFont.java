/*
 * Sets the typeface from the asset path in the font_arial_reg string, through TypefaceCache, so
 * all instances share one loaded font.
 */
package com.miterix.binoculars35x.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miterix.binoculars35x.R;

/** A TextView in the app's font. */
public class TextViewWithFont extends TextView {
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceCache.get(context, context.getString(R.string.font_arial_reg)));
    }
}
