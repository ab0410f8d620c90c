// Stand-in for the MPAndroidChart library, which is not served here: what the line chart reads from a
// data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();
}
