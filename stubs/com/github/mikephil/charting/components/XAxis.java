// Stand-in for the MPAndroidChart library, which is not served here: the horizontal axis. Its
// style is kept; the stand-in chart spans it from the first entry to the last.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Starts at BOTTOM, where the library's axis starts at TOP, and the enum lacks the library's
     * other positions.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private int labelCount;
    private DashPathEffect gridDashPathEffect;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }
}
