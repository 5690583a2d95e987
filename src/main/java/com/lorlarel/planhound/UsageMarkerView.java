/*
 * A chart marker for MPAndroidChart. It writes the highlighted entry's value into the tvContent
 * text view and positions itself centred just above the selected point.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;

public class UsageMarkerView extends MarkerView {

    private TextView tvContent;

    public UsageMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // find your layout components
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void a(com.github.mikephil.charting.data.Entry entry, int highlightIndex) {
        float valueData = 0;
        // Entries of type k show ce.b() and any other entry shows g_(). In both cases the value
        // passes through g.j.a with 0 and true before it is displayed.
        if (entry instanceof com.github.mikephil.charting.data.CandleEntry) {

            com.github.mikephil.charting.data.CandleEntry ce = (com.github.mikephil.charting.data.CandleEntry) entry;
            valueData = ce.b();
            tvContent.setText("" + com.github.mikephil.charting.utils.Utils.a(valueData, 0, true));
        } else {

            tvContent.setText("" + com.github.mikephil.charting.utils.Utils.a(entry.g_(), 0, true));
        }
    }

    /**
     * For a 120-pixel-wide marker this returns -60.
     */
    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    /**
     * A 40-pixel-tall marker returns -40, which puts its bottom edge on the point.
     */
    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
