// Stand-in for MPAndroidChart's MarkerView: a layout shown over a highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the marker for the highlighted entry of the given data set. */
    public abstract void a(Entry entry, int dataSetIndex);

    public abstract int getXOffset();

    public abstract int getYOffset();
}
