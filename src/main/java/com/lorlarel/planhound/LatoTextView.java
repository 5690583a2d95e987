/*
 * Gives text views inflated from layouts the Proxima-Nova-regular.ttf font from the app assets and
 * a 0.95 horizontal text scale.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LatoTextView extends TextView {
    String className = getClass().getName();
    Context context;

    /**
     * This constructor applies no font and leaves context unset.
     */
    public LatoTextView(Context context) {
        super(context);
    }

    /**
     * The font is applied only when the layout supplies at least one attribute and the view is not
     * being drawn in the layout editor.
     */
    public LatoTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!isInEditMode())
                applyLatoFont();
        }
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
