// Stand-in for MPAndroidChart's ComponentBase: a chart part that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;

    /** Switches the component on or off. */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
