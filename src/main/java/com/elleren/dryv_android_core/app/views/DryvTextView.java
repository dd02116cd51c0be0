/*
 * Text view that sets its typeface from a font file in the app's assets. Every constructor passes
 * its attributes, or null, to init. init takes the customFontName attribute if it is given and
 * non-empty, otherwise the default font, and loads fonts/<name>.
 */
package com.elleren.dryv_android_core.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elleren.dryv_android_core.app.utils.Constants;

public class DryvTextView extends android.support.v7.widget.AppCompatTextView {

    public DryvTextView(Context context) {
        super(context);
        init(null);
    }

    public DryvTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DryvTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * init is public, so calling it again re-applies the font; passing null sets the default font.
     */
    public void init (AttributeSet attributeSet) {

        String fontType = null;

        if (attributeSet != null) {
            fontType = attributeSet.getAttributeValue(Constants.ATTRIBUTE_NAMESPACE, Constants.ATTRIBUTE_NAME);
            if (TextUtils.isEmpty(fontType)) {
                fontType = Constants.DEFAULT_FONT_TYPE;
            }
        } else {
            fontType = Constants.DEFAULT_FONT_TYPE;
        }

        // apply font-style when not in xml editor
        if (isInEditMode()) {
            return;
        }

        // Typeface.createFromAsset throws a RuntimeException when no asset has that name, so a
        // misspelled customFontName fails at inflation.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontType);
        setTypeface(tf);

    }
}
