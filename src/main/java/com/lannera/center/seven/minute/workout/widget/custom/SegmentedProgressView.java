package com.lannera.center.seven.minute.workout.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lannera.center.seven.minute.workout.R;

/**
 * A ring of segments, one a second: those left in the accent colour, those done in grey. Paused,
 * the ring is drawn faded.
 */
public class SegmentedProgressView extends View {
    private int segments = 1;
    private int progress;
    private boolean paused;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public SegmentedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setSegmentsNumber(int segments) {
        this.segments = Math.max(1, segments);
        progress = this.segments;
        invalidate();
    }

    /**
     * @param progress the segments (seconds) left
     */
    public void setProgress(int progress, boolean animated) {
        this.progress = Math.max(0, Math.min(segments, progress));
        invalidate();
    }

    public void setPaused(boolean paused, boolean animated) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setAlpha(paused ? 120 : 255);
        float sweep = 360f / segments;
        float gap = segments > 1 ? Math.min(2f, sweep / 4) : 0;
        for (int i = 0; i < segments; i++) {
            paint.setColor(i < segments - progress ? 0xFFCCCCCC : getResources().getColor(R.color.colorAccent));
            paint.setAlpha(paused ? 120 : 255);
            canvas.drawArc(bounds, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}
