// Stand-in for the MPAndroidChart library, which is not served here: a point or offset in pixels.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
