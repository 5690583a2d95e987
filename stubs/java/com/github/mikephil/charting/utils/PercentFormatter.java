// Stand-in for MPAndroidChart's PercentFormatter: values shown as percentages.
package com.github.mikephil.charting.utils;

public class PercentFormatter {
}
