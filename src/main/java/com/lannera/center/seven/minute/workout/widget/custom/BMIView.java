/*
 * Draws a horizontal BMI scale with six colored bands split at 15, 16, 18.5, 25, 30, 35 and 40,
 * the boundary numbers under the bands, a category name below them, and a vertical marker with the
 * rounded BMI value above. onMeasure must run before onDraw, because it derives the band positions
 * and bar height from the measured width and creates the paints that onDraw uses. The requested
 * height is the bar, three text lines and two paddings added together. setBMIValue stores the
 * rounded value and a band index, then posts a redraw. onDraw moves a shared y cursor down through
 * drawSegments and drawLabels, then drawPointer places the marker by interpolating within the
 * current band.
 */
package com.lannera.center.seven.minute.workout.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lannera.center.seven.minute.workout.R;

import java.math.BigDecimal;

public class BMIView extends View {
    private float unitTextSize;
    private String unitTextColor;
    private String xCoordinateColor;
    private float xCoordinateSize;
    private float stateTextSize;
    private String rulerColor;
    private float rulerValueTextSize;
    private float rulerWidth;
    private String viewBackgroundColor;

    private float blankPercent;
    /**
     * Start and end x of each of the six bands, stored as pairs: indices 2i and 2i+1 belong to
     * band i, so there are 12 entries.
     */
    private float[] segmentBounds;
    private int[] segmentColors;
    private float gapWidth;
    private String[] thresholdLabels;
    private float bmiValue;
    private Paint unitPaint;
    private Paint xCoordinatePaint;
    private Paint statePaint;
    private Paint rulerPaint;
    private Paint valuePaint;
    private Paint labelPaint;
    /**
     * Band index 0–5 chosen by setBMIValue; it selects the category name and the thresholds and
     * bounds that drawPointer interpolates between.
     */
    private int rangeIndex;

    private int viewWidth;
    /**
     * Running y position shared by the draw steps; each step advances it so the next one stacks
     * below.
     */
    private float currentY;
    /**
     * Top of the marker, one padding above the bar: the value text height plus its line spacing,
     * recomputed in each onDraw.
     */
    private float topY;
    private String defaultStateText;
    private float totalHeight;
    private float barHeight;
    /**
     * Seven boundaries for six bands; band i spans thresholds[i] to thresholds[i+1].
     */
    private float[] thresholds;
    private String[] stateLabels;
    private float density;

    /**
     * Set in onDraw from the value text bounds; drawPointer uses valueCenterX to center the number
     * on the marker, and twice that value as an approximate text width.
     */
    private int valueHalfHeight;
    private int valueCenterX;

    private float padding;

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    private void drawSegments(Canvas canvas) {

        // One rectangle per color, barHeight tall from currentY; afterwards currentY sits at the
        // bar's bottom edge, ready for drawLabels.
        for (int i = 0; i < segmentColors.length; i++) {
            Paint paint = new Paint();
            paint.setColor(segmentColors[i]);
            canvas.drawRect(segmentBounds[2 * i], currentY, segmentBounds[2 * i + 1], currentY + barHeight, paint);
        }
        currentY += barHeight;
    }

    private void drawLabels(Canvas canvas) {
        statePaint.setTextAlign(Paint.Align.CENTER);
        // Moves to the baseline of the number row: one label line plus padding below the bar.
        currentY += labelPaint.getFontSpacing() + padding;
        for (int i = 0; i < thresholdLabels.length; i++) {
            Rect bounds = new Rect();
            labelPaint.getTextBounds(thresholdLabels[i], 0, thresholdLabels[i].length(), bounds);
            // There are seven labels but only six bands. The first label is left-aligned at x 0,
            // the middle ones are centered on the start of band i, and the last is right-aligned
            // to the view edge because there is no band 6 start.
            if (i == 0) {
                canvas.drawText(thresholdLabels[i], segmentBounds[2 * i], currentY, labelPaint);
            } else if (i < thresholdLabels.length - 1) {
                canvas.drawText(thresholdLabels[i], segmentBounds[2 * i] - bounds.width() / 2, currentY, labelPaint);
            } else {
                canvas.drawText(thresholdLabels[i], getWidth() - bounds.width(), currentY, labelPaint);
            }
        }
        // Steps past the label descent and one category line to reach the category baseline, which
        // is centered horizontally because statePaint is set to CENTER.
        currentY += labelPaint.descent();
        currentY += statePaint.getFontSpacing();
        try {
            statePaint.setColor(getResources().getColor(R.color.color_common));
            // Values below 15 or above 40 still map to the first and last categories; any
            // exception here leaves the name undrawn.
            if (bmiValue < 15) {
                canvas.drawText(stateLabels[0], viewWidth / 2, currentY, statePaint);
            } else if (bmiValue > 40) {
                canvas.drawText(stateLabels[5], viewWidth / 2, currentY, statePaint);
            } else {
                canvas.drawText(stateLabels[rangeIndex], viewWidth / 2, currentY, statePaint);
            }
        } catch (Exception e) {

        }
    }

    private void drawPointer(Canvas canvas) {
        float cursorX;
        float metricX;
        // Outside 15–40 the marker pins to the left or right edge; at the right edge the number
        // shifts left by about its own width so it stays visible.
        if (bmiValue < thresholds[0]) {
            cursorX = 0;
            metricX = 0;
        } else if (bmiValue > thresholds[thresholds.length - 1]) {
            cursorX = viewWidth;
            metricX = getWidth() - valueCenterX * 2;
        } else {
            float start = thresholds[rangeIndex];
            float end = thresholds[rangeIndex + 1];
            float segmentStart = segmentBounds[rangeIndex * 2];
            float segmentEnd = segmentBounds[rangeIndex * 2 + 1];
            // Gives the linear position within the band. Example at width 1080: bands are 76, 114
            // and 266 px wide with 10.8 px gaps, so band 2 starts at 211.6. BMI 22 gives a ratio
            // of (22-18.5)/6.5 ≈ 0.54, so cursorX ≈ 211.6 + 0.54*266 ≈ 355.
            float ratio = (bmiValue - start) / (end - start);
            cursorX = segmentStart + ratio * (segmentEnd - segmentStart);
            // In the first band the number stays at the left edge; elsewhere it is centered over
            // the marker.
            if (bmiValue < thresholds[1]) {
                metricX = 0;
            } else {
                metricX = cursorX - getRulerWidth() / 2 - valueCenterX;
            }
        }

        // The marker runs from topY, one padding above the bar, to one padding below the bar.
        canvas.drawRect(cursorX - getRulerWidth() / 2, topY, cursorX + getRulerWidth() / 2, topY + barHeight + padding * 2, rulerPaint);
        // The number's baseline is half its text height plus one line spacing, inside the band
        // reserved above topY.
        canvas.drawText(bmiValue + "", metricX, valueHalfHeight + valuePaint.getFontSpacing(), valuePaint);
    }

    private void initDefaults() {
        currentY = 0;
        topY = 0;
        rangeIndex = 0;
        // Used only in initPaints to measure the category line height.
        defaultStateText = "Very severely underweight";
        stateLabels = new String[]{
                "Severely underweight",
                "Underweight",
                "healthy weight",
                "Overweight",
                "Moderately obese",
                "Severely obese"
        };
        thresholds = new float[]{15, 16, 18.5f, 25, 30, 35, 40};
        thresholdLabels = new String[]{"15", "16", "18.5", "25", "30", "35", "40"};
        segmentBounds = new float[12] ;
        blankPercent = 0.01f;

        bmiValue = 0;
        unitTextColor = "";
        xCoordinateColor = "";
        rulerColor = "";
        viewBackgroundColor = "";
        // Density is read before any getter runs, so the dp-based default sizes come out in
        // pixels.
        density = getResources().getDisplayMetrics().density;
        // The English placeholders above are replaced by resource strings, index-matched to the
        // bands.
        stateLabels[2] = getResources().getString(R.string.wk_healthy_weight);
        stateLabels[4] = getResources().getString(R.string.wk_moderately_obese);
        stateLabels[3] = getResources().getString(R.string.wk_overweight);
        stateLabels[5] = getResources().getString(R.string.wk_severely_obese);
        stateLabels[0] = getResources().getString(R.string.wk_severely_underweight);
        stateLabels[1] = getResources().getString(R.string.wk_underweight);
        segmentColors = new int[]{
                Color.parseColor("#b1deed"),
                Color.parseColor("#3F78A7"),
                Color.parseColor("#008F00"),
                Color.parseColor("#DA6700"),
                Color.parseColor("#A84541"),
                Color.parseColor("#EA444E")
        };
    }

    private void computeSegments() {

        float gapPercent = getBlankPercent();
        float[] widthRatios = new float[6];


        // The six ratios sum to 1; scaling them by 1 - 5*blankPercent leaves room for five gaps.
        // At width 1080 the bands take 1080*0.95 = 1026 px and the gaps 5*10.8 = 54 px, filling
        // the width exactly.
        widthRatios[0] = 0.074074075f * (1 - getBlankPercent() * 5);  // 15~16
        widthRatios[1] = 0.11111111f * (1 - getBlankPercent() * 5);  // 16~18.5
        widthRatios[2] = 0.25925925f * (1 - getBlankPercent() * 5);  // 18.5~25
        widthRatios[3] = 0.18518518f * (1 - getBlankPercent() * 5);  // 25~30
        widthRatios[4] = 0.18518518f * (1 - getBlankPercent() * 5);  // 30~35
        widthRatios[5] = 0.18518518f * (1 - getBlankPercent() * 5);  // 35~40

        float[] segmentWidths = new float[6];
        for (int i = 0; i < segmentWidths.length; i++) {
            segmentWidths[i] = viewWidth * widthRatios[i];
        }

        // Bar height scales with the width, about 142 px at width 1080.
        barHeight = viewWidth * 0.13176471f;

        gapWidth = viewWidth * gapPercent;

        float currentX = 0;
        // Bands are laid out left to right, each followed by one gap.
        for (int i = 0; i < segmentWidths.length; i++) {
            segmentBounds[2 * i] = currentX;
            segmentBounds[2 * i + 1] = currentX + segmentWidths[i];

            currentX += segmentWidths[i] + gapWidth;
        }
    }

    private void initPaints() {
        currentY = 0;
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.parseColor(getUnitTextColor()));
        unitPaint.setTextSize(getUnitTextSize());
        xCoordinatePaint = new Paint();
        xCoordinatePaint.setAntiAlias(true);
        xCoordinatePaint.setColor(Color.parseColor(getxCoordinateColor()));
        xCoordinatePaint.setTypeface(Typeface.DEFAULT_BOLD);
        xCoordinatePaint.setTextSize(getxCoordinateSize());
        statePaint = new Paint();
        statePaint.setAntiAlias(true);
        statePaint.setTextSize(getStateTextSize());
        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(true);
        rulerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rulerPaint.setColor(Color.parseColor(getRulerColor()));
        rulerPaint.setTextSize(getRulerValueTextSize());
        rulerPaint.setStrokeCap(Paint.Cap.ROUND);
        rulerPaint.setStrokeJoin(Paint.Join.ROUND);
        // totalHeight starts from the bar, then adds each text line's spacing plus a measured
        // glyph height for the value, labels and category, and finally two paddings.
        totalHeight = barHeight;
        currentY = 0 ;
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(12 * density);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(13 * density);

        Rect temp = new Rect();

        valuePaint.getTextBounds("20", 0, "20".length(), temp);
        totalHeight += valuePaint.getFontSpacing() + temp.height();
        labelPaint.getTextBounds("20", 0, "20".length(), temp);
        totalHeight += labelPaint.getFontSpacing() + temp.height();

        // Only the first two characters are measured; their height stands for the category line.
        statePaint.getTextBounds(defaultStateText, 0, 2, temp);
        totalHeight += statePaint.getFontSpacing() + temp.height();
        // padding and the paints are set only here, so onDraw depends on onMeasure having run
        // first.
        padding = 2 * density;
        totalHeight += padding * 2;
    }

    /**
     * Reloads the six category names from resources in band order 0–5, the order setBMIValue
     * assigns, then redraws.
     */
    public void refreshStateLabels() {
        stateLabels[2] = getResources().getString(R.string.wk_healthy_weight);
        stateLabels[4] = getResources().getString(R.string.wk_moderately_obese);
        stateLabels[3] = getResources().getString(R.string.wk_overweight);
        stateLabels[5] = getResources().getString(R.string.wk_severely_obese);
        stateLabels[0] = getResources().getString(R.string.wk_severely_underweight);
        stateLabels[1] = getResources().getString(R.string.wk_underweight);
        invalidate();
    }

    public float getBlankPercent() {
        return blankPercent;
    }

    public String getRulerColor() {
        if (rulerColor == null || rulerColor.equals("")) {
            rulerColor = "#3B3B3B";
        }
        return rulerColor;
    }

    public float getRulerValueTextSize() {
        if (rulerValueTextSize == 0) {
            rulerValueTextSize = 16f * density;
        }
        return rulerValueTextSize;
    }


    /**
     * Each getter replaces a zero or empty field with a default on first call and keeps it; for
     * example rulerWidth is 4 dp, which is 11 px at density 2.75.
     */
    public float getRulerWidth() {
        if (rulerWidth == 0) {
            rulerWidth = 4 * density;
        }
        return rulerWidth;
    }

    public float getStateTextSize() {
        if (stateTextSize == 0) {
            stateTextSize = 14 * density;
        }
        return stateTextSize;
    }

    public String getUnitTextColor() {
        if (unitTextColor == null || unitTextColor.equals("")) {
            unitTextColor = "#796145";
        }
        return unitTextColor;
    }

    public float getUnitTextSize() {
        if (unitTextSize == 0) {
            unitTextSize = 16 * density;
        }
        return unitTextSize;
    }

    public String getViewBackGroundColor() {
        if (viewBackgroundColor == null || viewBackgroundColor.equals("")) {
            viewBackgroundColor = "#FFFFFF";
        }
        return viewBackgroundColor;
    }

    public String getxCoordinateColor() {
        if (xCoordinateColor == null || xCoordinateColor.equals("")) {
            xCoordinateColor = "#3B3B3B";
        }
        return xCoordinateColor;
    }

    public float getxCoordinateSize() {
        if (xCoordinateSize == 0) {
            xCoordinateSize = 9 * density;
        }
        return xCoordinateSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect temp = new Rect();

        String value = bmiValue + "";

        // Measured on every draw because the text changes with each setBMIValue.
        valuePaint.getTextBounds(value, 0, value.length(), temp);

        topY = 0 ;
        topY += temp.height() + valuePaint.getFontSpacing();
        currentY = topY + padding;
        valueHalfHeight = temp.height() / 2;
        valueCenterX = temp.centerX();

        // Order matters: segments and labels advance currentY, and the marker is drawn last so it
        // lies over the bar.
        drawSegments(canvas);
        drawLabels(canvas);

        drawPointer(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        // Falls back to the current width when measuring yields 0.
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        // Segments come first because initPaints reads barHeight; the +1 covers truncation of the
        // float height.
        computeSegments();
        initPaints();

        int measuredHeight = (int) totalHeight + 1;
        setMeasuredDimension(viewWidth, measuredHeight);
    }

    public void setBMIValue(double value) {
        // Rounds to one decimal, half up: 23.46 becomes 23.5.
        BigDecimal bd = new BigDecimal(value);
        this.bmiValue = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        // The index comes from the unrounded value, so 15.96 rounds to 16.0 yet gets index 0, and
        // drawPointer puts it at the end of band 0 with ratio 1. Anything below 16 gets 0, and 35
        // or above gets 5.
        if (value < thresholds[1]) {
            rangeIndex = 0;
        } else if (value < thresholds[2]) {
            rangeIndex = 1;
        } else if (value < thresholds[3]) {
            rangeIndex = 2;
        } else if (value < thresholds[4]) {
            rangeIndex = 3;
        } else if (value < thresholds[5]) {
            rangeIndex = 4;
        } else {
            rangeIndex = 5;
        }
        // postInvalidate allows this call from a thread other than the UI thread.
        postInvalidate();
    }
}
