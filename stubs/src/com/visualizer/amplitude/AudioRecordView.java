/*
 * Stand-in for the AudioRecordView library (com.visualizer.amplitude), which no registry serves: each amplitude it
 * gets (0 .. 22760, the loudest the callers send) becomes a bar, newest at the right, older ones moving left until
 * they leave the view.
 */
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AudioRecordView extends View {
    private static final float MAX_AMPLITUDE = 22760f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> amplitudes = new ArrayList<>();
    private final float barWidth;
    private final float step;

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        barWidth = 2 * dp;
        step = barWidth + 1 * dp;
        paint.setColor(0xFFFF5252);
    }

    public void update(int amplitude) {
        amplitudes.add(amplitude);
        int fits = (int) (getWidth() / step) + 1;
        while (amplitudes.size() > fits) {
            amplitudes.remove(0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        float x = getWidth() - barWidth;
        for (int i = amplitudes.size() - 1; i >= 0 && x >= 0; i--, x -= step) {
            float half = Math.max(barWidth, getHeight() * Math.min(1f, amplitudes.get(i) / MAX_AMPLITUDE)) / 2;
            canvas.drawRoundRect(x, mid - half, x + barWidth, mid + half, barWidth / 2, barWidth / 2, paint);
        }
    }
}
