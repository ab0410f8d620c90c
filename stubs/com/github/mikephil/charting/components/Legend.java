// Stand-in for the MPAndroidChart library, which is not served here: the chart's legend. The
// stand-in chart draws none; the form is kept.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Only LINE is here; the library's enum also has SQUARE, CIRCLE and other forms.
     */
    public enum LegendForm {
        LINE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
