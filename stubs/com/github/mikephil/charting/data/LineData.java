// Stand-in for the MPAndroidChart library, which is not served here: the data sets a line chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // An index out of range throws here; the library returns null for it.
        return dataSets.get(index);
    }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
