// Stand-in for Google+'s PlusOneButton: a plain "+1" box that does nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String url;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24f);
    }

    /** Sets the page to +1; the request code is for the sign-in result Google+ would ask. */
    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText("+1", getWidth() / 2f, getHeight() / 2f + 8f, paint);
    }
}
