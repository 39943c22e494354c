/*
 * Stand-in for willy's ratingbar library (RotationRatingBar), which no registry serves: a row of five star views
 * (its children, so a caller can animate one star) that draw the rating set on the bar, a partly filled star for a
 * fraction, and report it back.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RotationRatingBar extends LinearLayout {
    private static final int STARS = 5;
    private float rating;

    /**
     * Ignores the layout attributes, so there are always five stars at rating zero; the library
     * reads its own attributes such as star count and rating.
     */
    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            addView(new Star(context, i), new LayoutParams(size, size));
        }
    }

    public float getRating() {
        return rating;
    }

    /**
     * Clamps and redraws only; the library's RotationRatingBar rotates each changed star in an
     * animation.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STARS, rating));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    private class Star extends View {
        private final int index;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Star(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            path.reset();
            float cx = w / 2f, cy = h / 2f, outer = Math.min(w, h) * 0.45f, inner = outer * 0.4f;
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (p == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(0xFFE0E0E0);
            canvas.drawPath(path, paint);
            float filled = Math.max(0f, Math.min(1f, rating - index));
            if (filled > 0f) {
                canvas.save();
                canvas.clipRect(0, 0, getWidth() * filled, getHeight());
                paint.setColor(0xFFFFC107);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }
    }
}
