/*
 * Edit text that sets its typeface from a font file in the app's assets. Every constructor passes
 * its attributes, or null, to init. init takes the customFontName attribute if it is given and
 * non-empty, otherwise the default font, and loads fonts/<name>.
 */
package com.elleren.dryv_android_core.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elleren.dryv_android_core.app.utils.Constants;

public class DryvEditText extends android.support.v7.widget.AppCompatEditText {

    public DryvEditText(Context context) {
        super(context);
        init(null);
    }

    public DryvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DryvEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {

        String fontType = null;

        // Without attributes, as with the single-argument constructor, the default font is always
        // used.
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
