// Stand-in for the MPAndroidChart library, which is not served here: the chart's description text.
// The stand-in chart draws none; the flag is kept.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
