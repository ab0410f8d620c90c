// Stand-in for the MPAndroidChart library, which is not served here: number formatting.
package com.github.mikephil.charting.utils;

import java.text.NumberFormat;

public class Utils {
    /** The number rounded to digitCount decimals, with thousands separated when asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }
}
