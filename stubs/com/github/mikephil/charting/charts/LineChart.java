// Stand-in for the MPAndroidChart library, which is not served here: a chart view that keeps the
// LineData and the left axis range it is given and draws each data set's entries as a line within
// that range, from the first entry's x to the last one's. A tap shows the marker over the nearest
// entry. It neither zooms, drags nor animates; those settings, and the ones that only style, are kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MarkerView marker;
    private Entry highlighted;
    private boolean drawGridBackground = true, touchEnabled = true, dragEnabled = true,
            scaleEnabled = true, pinchZoom;
    // The value range the content area spans, set by computeRange.
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** The entries may have changed: the highlighted one is dropped. */
    public void notifyDataSetChanged() {
        highlighted = null;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    /** Draws at once: there is no animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    // The x range of all entries and the left axis range (the entries' own where none was given);
    // false when there is no entry.
    private boolean computeRange() {
        if (data == null)
            return false;
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        // Unless the left axis was given bounds, the range is the entries' exact extremes, so the
        // highest and lowest dots touch the content edge; the library leaves space above and below
        // by default.
        if (!Float.isNaN(axisLeft.getAxisMinimum()))
            yMin = axisLeft.getAxisMinimum();
        if (!Float.isNaN(axisLeft.getAxisMaximum()))
            yMax = axisLeft.getAxisMaximum();
        return xMin <= xMax;
    }

    private float margin() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float px(Entry e) {
        float left = getPaddingLeft() + margin();
        float width = getWidth() - getPaddingRight() - margin() - left;
        return xMax > xMin ? left + width * (e.getX() - xMin) / (xMax - xMin) : left + width / 2;
    }

    private float py(Entry e) {
        float top = getPaddingTop() + margin();
        float height = getHeight() - getPaddingBottom() - margin() - top;
        return yMax > yMin ? top + height * (yMax - e.getY()) / (yMax - yMin) : top + height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeRange())
            return;
        float density = getResources().getDisplayMetrics().density;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Only lines and dots are drawn: no axes, grid, labels, legend, description, value texts,
        // fill or circle holes, which the library draws by default.
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0)
                    path.moveTo(px(e), py(e));
                else
                    path.lineTo(px(e), py(e));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            paint.setPathEffect(null);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                canvas.drawCircle(px(e), py(e), set.getCircleRadius() * density, paint);
            }
        }
        canvas.restore();
        if (marker != null && highlighted != null)
            marker.draw(canvas, px(highlighted), py(highlighted));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled)
            return false;
        // Any lift of the finger, even after a long move, picks an entry, and tapping the
        // highlighted entry again keeps it; the library picks on a tap only and clears the
        // highlight when the same entry is tapped again.
        if (event.getAction() == MotionEvent.ACTION_UP && computeRange()) {
            // The entry nearest to the tap along x.
            highlighted = null;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                ILineDataSet set = data.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    if (highlighted == null
                            || Math.abs(px(e) - event.getX()) < Math.abs(px(highlighted) - event.getX()))
                        highlighted = e;
                }
            }
            if (marker != null && highlighted != null)
                marker.refreshContent(highlighted, new Highlight());
            invalidate();
        }
        return true;
    }
}
