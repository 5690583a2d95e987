// Stand-in for MPAndroidChart's Utils: number formatting for chart text.
package com.github.mikephil.charting.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class Utils {

    /** The number with the given decimal digits, grouped by thousands when asked. */
    public static String a(float number, int digits, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (separateThousands) {
            format.setGroupingUsed(true);
            format.setGroupingSize(3);
        }
        return format.format(number);
    }
}
