// Stand-in for the MPAndroidChart library, which is not served here: the chart's zoom limits. The
// stand-in chart does not zoom; the limit is kept.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float maximumScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float maximumScaleX) {
        // Zero is kept as given; MPAndroidChart's handler reads a zero maximum as no limit.
        this.maximumScaleX = maximumScaleX;
    }
}
