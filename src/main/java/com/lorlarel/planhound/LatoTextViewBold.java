/*
 * Loads the same Proxima-Nova-regular.ttf asset font and 0.95 text scale as LatoTextView, and also
 * applies them when the view is built from code.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LatoTextViewBold extends TextView {
    String className = getClass().getName();
    Context context;

    public LatoTextViewBold(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;

        // When inflated from a layout, the font is applied only when there is at least one
        // attribute and the view is not shown in the layout editor.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!isInEditMode())
                applyLatoFont();
        }
    }

    public LatoTextViewBold(Context context) {
        super(context);
        // context must be set before applyLatoFont runs, because that method reads the font from
        // its assets.
        this.context = context;
        applyLatoFont();
    }

    private void applyLatoFont() {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                AppUtils.FONT_ASSET);
        setTextScaleX(0.95f);
        setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
