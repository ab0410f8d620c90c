// Stand-in for the MPAndroidChart library, which is not served here: a point with a high value. The
// line chart never makes one; the app's marker only checks for it.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    /**
     * The library has no two-argument constructor; its CandleEntry also takes low, open and close
     * values.
     */
    public CandleEntry(float x, float high) {
        super(x, high);
    }

    public float getHigh() {
        return getY();
    }
}
