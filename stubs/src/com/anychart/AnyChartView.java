/*
 * Stand-in for AnyChart-Android's AnyChartView (a WebView running AnyChart's JavaScript), which no registry serves:
 * a View that draws the line chart it is given on a Canvas: title, legend, y axis title, grid with y labels, x labels,
 * one line per series (drawn in from the left when the chart animates). A finger on the chart shows the crosshair,
 * the value on the y axis, the series markers and a tooltip of the row under it; with zoom enabled, two fingers zoom
 * and move the x range. The progress bar it is given is hidden once the chart is set.
 */
package com.anychart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.anychart.data.Set;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnyChartView extends View {
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA};
    private static final int TEXT = 0xFF424242;
    private static final int GRID = 0xFFE0E0E0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF plot = new RectF();
    private final NumberFormat format = NumberFormat.getIntegerInstance();
    private final float dp;
    private final float sp;
    private final ScaleGestureDetector scaleDetector;
    private View progressBar;
    private Cartesian chart;
    private boolean zoomEnabled;
    private float progress = 1f;
    // the rows shown along x, and the values shown along y
    private float start;
    private float span = 1f;
    private double low;
    private double high = 1;
    private int hovered = -1;
    private float touchY;
    private float focusX;

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        sp = getResources().getDisplayMetrics().scaledDensity;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                focusX = detector.getFocusX();
                hovered = -1;
                return zoomEnabled && rows() > 2;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float row = rowAt(focusX);
                span = Math.max(2f, Math.min(rows() - 1, span / detector.getScaleFactor()));
                focusX = detector.getFocusX();
                start = Math.max(0f, Math.min(rows() - 1 - span, row - (focusX - plot.left) / plot.width() * span));
                invalidate();
                return true;
            }
        });
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
        if (chart != null && progressBar != null) progressBar.setVisibility(GONE);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * In this stub setChart accepts only a Cartesian, unlike AnyChart's AnyChartView, whose
     * setChart takes any Chart.
     */
    public void setChart(Cartesian chart) {
        this.chart = chart;
        start = 0f;
        span = Math.max(1, rows() - 1);
        hovered = -1;
        if (progressBar != null) progressBar.setVisibility(GONE);
        progress = 1f;
        if (chart.animation) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        invalidate();
    }

    private int rows() {
        return chart == null || chart.series.isEmpty() ? 0 : chart.series.get(0).mapping.size();
    }

    private float rowAt(float x) {
        return start + (x - plot.left) / plot.width() * span;
    }

    private float xOf(int row) {
        return plot.left + (row - start) / span * plot.width();
    }

    private float yOf(double value) {
        return (float) (plot.bottom - (value - low) / (high - low) * plot.height());
    }

    private static int color(int series) {
        return COLORS[series % COLORS.length];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (rows() == 0) return false;
        if (event.getPointerCount() > 1) getParent().requestDisallowInterceptTouchEvent(true);
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            hovered = Math.round(Math.max(0, Math.min(rows() - 1, rowAt(event.getX()))));
            touchY = event.getY();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rows = rows();
        if (rows == 0) return;
        float left = (float) chart.padding[3] * dp, top = (float) chart.padding[0] * dp;
        float right = getWidth() - (float) chart.padding[1] * dp, bottom = getHeight() - (float) chart.padding[2] * dp;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TEXT);
        if (chart.title != null) {
            paint.setTextSize(16 * sp);
            paint.setTextSize(Math.min(16 * sp, 16 * sp * (right - left) / paint.measureText(chart.title)));
            top -= paint.ascent();
            canvas.drawText(chart.title, (left + right) / 2, top, paint);
            top += paint.descent() + 6 * dp;
        }
        if (chart.legend.enabled) top = drawLegend(canvas, left, right, top);

        // y runs from 0 (or the lowest value) to the highest value shown, in four or so round steps
        int first = Math.max(0, (int) Math.floor(start)), last = Math.min(rows - 1, (int) Math.ceil(start + span));
        low = 0;
        high = 0;
        for (Cartesian.Series series : chart.series) {
            for (int i = first; i <= last; i++) {
                Number value = series.mapping.value(i);
                if (value == null) continue;
                low = Math.min(low, value.doubleValue());
                high = Math.max(high, value.doubleValue());
            }
        }
        double step = roundStep((high - low) / 4);
        low = Math.floor(low / step) * step;
        high = Math.max(Math.ceil(high / step) * step, low + step);

        paint.setTextSize(11 * sp);
        double[] labelPadding = chart.xAxis.labels.padding;
        float plotBottom = bottom - (float) (labelPadding[0] + labelPadding[2]) * dp - paint.getFontSpacing();
        if (chart.yAxis.title != null) {
            float x = left - paint.ascent(), y = (top + plotBottom) / 2;
            canvas.save();
            canvas.rotate(-90, x, y);
            canvas.drawText(chart.yAxis.title, x, y, paint);
            canvas.restore();
            left = x + paint.descent() + 4 * dp;
        }
        String[] yLabels = new String[(int) Math.round((high - low) / step) + 1];
        float labelWidth = 0;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = format.format(low + i * step);
            labelWidth = Math.max(labelWidth, paint.measureText(yLabels[i]));
        }
        plot.set(left + labelWidth + 6 * dp, top + paint.getFontSpacing() / 2, right, plotBottom);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeWidth(1);
        for (int i = 0; i < yLabels.length; i++) {
            float y = yOf(low + i * step);
            paint.setColor(GRID);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(TEXT);
            canvas.drawText(yLabels[i], plot.left - 6 * dp, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        // x labels: every row's, or every n-th row's when they would overlap
        paint.setTextAlign(Paint.Align.CENTER);
        Set.Mapping rowsX = chart.series.get(0).mapping;
        float widest = 0;
        for (int i = first; i <= last; i++) widest = Math.max(widest, paint.measureText(rowsX.x(i)));
        int every = Math.max(1, (int) Math.ceil((widest + 8 * dp) * span / plot.width()));
        float labelY = plot.bottom + (float) labelPadding[0] * dp - paint.ascent();
        for (int i = first; i <= last; i++) {
            float x = xOf(i);
            if (i % every == 0 && x >= plot.left && x <= plot.right) canvas.drawText(rowsX.x(i), x, labelY, paint);
        }

        canvas.save();
        canvas.clipRect(plot.left, 0, plot.left + plot.width() * progress, getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (int s = 0; s < chart.series.size(); s++) {
            Set.Mapping mapping = chart.series.get(s).mapping;
            path.reset();
            boolean drawing = false;
            for (int i = first; i <= last; i++) {
                Number value = mapping.value(i);
                if (value == null) {
                    drawing = false;
                } else if (drawing) {
                    path.lineTo(xOf(i), yOf(value.doubleValue()));
                } else {
                    path.moveTo(xOf(i), yOf(value.doubleValue()));
                    drawing = true;
                }
            }
            paint.setColor(color(s));
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        if (hovered >= first && hovered <= last && progress >= 1f) drawHovered(canvas);
    }

    private static double roundStep(double raw) {
        if (raw <= 0) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
    }

    private float drawLegend(Canvas canvas, float left, float right, float top) {
        Cartesian.Legend legend = chart.legend;
        paint.setTextSize((float) legend.fontSize * sp);
        paint.setTextAlign(Paint.Align.LEFT);
        left += (float) legend.padding[3] * dp;
        right -= (float) legend.padding[1] * dp;
        float box = paint.getTextSize() * 0.7f, x = left;
        float baseline = top + (float) legend.padding[0] * dp - paint.ascent();
        for (int s = 0; s < chart.series.size(); s++) {
            String name = String.valueOf(chart.series.get(s).name);
            float width = box + 4 * dp + paint.measureText(name);
            if (s > 0 && x + width > right) {
                x = left;
                baseline += paint.getFontSpacing();
            }
            paint.setColor(color(s));
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            paint.setColor(TEXT);
            canvas.drawText(name, x + box + 4 * dp, baseline, paint);
            x += width + 12 * dp;
        }
        return baseline + paint.descent() + (float) legend.padding[2] * dp;
    }

    private void drawHovered(Canvas canvas) {
        float x = xOf(hovered);
        if (chart.crosshair.enabled) {
            float y = Math.max(plot.top, Math.min(plot.bottom, touchY));
            paint.setColor(TEXT);
            paint.setStrokeWidth(dp);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            if (chart.crosshair.yLine) canvas.drawLine(plot.left, y, plot.right, y, paint);
            if (chart.crosshair.yLabel) {
                String value = format.format(low + (plot.bottom - y) / plot.height() * (high - low));
                drawBox(canvas, Collections.singletonList(value), plot.left, y, 0);
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(chart.series.get(0).mapping.x(hovered));
        float pointY = Float.NaN;
        for (int s = 0; s < chart.series.size(); s++) {
            Cartesian.Series series = chart.series.get(s);
            Number value = series.mapping.value(hovered);
            if (value == null) continue;
            float y = yOf(value.doubleValue());
            if (Float.isNaN(pointY)) pointY = y;
            lines.add((series.name == null ? "" : series.name + ": ") + format.format(value));
            if (series.hovered.markers.enabled) {
                paint.setColor(color(s));
                canvas.drawCircle(x, y, (float) series.hovered.markers.size * dp, paint);
            }
        }
        if (Float.isNaN(pointY)) return;
        Cartesian.Tooltip tooltip = chart.series.get(0).tooltip;
        drawBox(canvas, lines, x, pointY + (float) tooltip.offsetY * dp, (float) tooltip.offsetX * dp);
    }

    // A dark box of text lines, centred on y, gap to the right of x, or to its left when it would not fit.
    private void drawBox(Canvas canvas, List<String> lines, float x, float y, float gap) {
        paint.setTextSize(12 * sp);
        paint.setTextAlign(Paint.Align.LEFT);
        float pad = 6 * dp, lineHeight = paint.getFontSpacing(), width = 0;
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        width += 2 * pad;
        float height = lines.size() * lineHeight + 2 * pad;
        float left = x + gap + width <= getWidth() ? x + gap : x - gap - width;
        float top = Math.max(0, Math.min(getHeight() - height, y - height / 2));
        paint.setColor(0xDD212121);
        canvas.drawRoundRect(left, top, left + width, top + height, 4 * dp, 4 * dp, paint);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), left + pad, top + pad + i * lineHeight - paint.ascent(), paint);
        }
    }
}
