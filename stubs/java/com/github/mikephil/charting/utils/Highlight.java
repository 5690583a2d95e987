// Stand-in for MPAndroidChart's Highlight (a highlighted value; the code only passes null).
package com.github.mikephil.charting.utils;

public class Highlight {
}
