// Stand-in for the MPAndroidChart library, which is not served here: a vertical axis. It keeps the
// range it is given, which the stand-in chart draws the entries within, and its style.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class YAxis {
    private float axisMinimum = Float.NaN, axisMaximum = Float.NaN;
    private boolean enabled = true, forceLabels, drawZeroLine, drawLimitLinesBehindData;
    private int labelCount;
    private DashPathEffect gridDashPathEffect;

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    /** The lowest value shown, or NaN while none was given. */
    public float getAxisMinimum() {
        // When no minimum was set, the library returns the one it worked out from the data, never
        // NaN.
        return axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    /** The highest value shown, or NaN while none was given. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The stand-in has no limit lines, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelCount(int labelCount, boolean force) {
        // The count is kept as given; the library clamps it to between 2 and 25.
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    public void setDrawLimitLinesBehindData(boolean drawLimitLinesBehindData) {
        this.drawLimitLinesBehindData = drawLimitLinesBehindData;
    }
}
