/*
 * Draws one frame of a downloaded sprite sheet per onDraw and schedules the next. start clears the
 * view and asks Glide for the bitmap; onDraw cuts out the current square frame and scales it into
 * the view; the tick runnable advances frame and invalidates, which leads to onDraw again. The
 * animation therefore runs only while a sheet is loaded and the view keeps drawing.
 */
package vn.galnodex.istudiocafe.spriteView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Plays a sprite sheet: the image at a url cut into square frames, `columns` to a row, shown one
 * after another at `fps`, scaled to the view (fitXY) or fitted inside it.
 */
public class SpriteView extends View {
    private Bitmap sheet;
    /**
     * columns and fps are kept at least 1 by their setters because onDraw divides by both; a
     * change shows on the next frame.
     */
    private int columns = 1;
    private int fps = 10;
    private boolean fitXY;
    private int frame;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private boolean ticking;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            frame++;
            invalidate();
        }
    };

    public SpriteView(Context context) {
        super(context);
    }

    public SpriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumns(int columns) {
        this.columns = Math.max(columns, 1);
    }

    public void setFps(int fps) {
        this.fps = Math.max(fps, 1);
    }

    public void setFitXY(boolean fitXY) {
        this.fitXY = fitXY;
    }

    /**
     * Resets to the first frame and a blank view first, so an empty url simply clears it; onDraw
     * then returns early without a sheet and posts no more ticks.
     */
    public void start(String url) {
        sheet = null;
        frame = 0;
        invalidate();
        if (url == null || url.isEmpty()) {
            return;
        }
        Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sheet = resource;
                invalidate();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide may recycle the bitmap after this, so it is not drawn again.
                sheet = null;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sheet == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Worked example: a 512x256 sheet with 4 columns gives 128-pixel frames, 2 rows and 8
        // frames; frame 9 maps to index 1, drawn from (128,0) to (256,128). A last row shorter
        // than a frame is clipped to the sheet height.
        int size = sheet.getWidth() / columns;
        int frames = columns * Math.max(sheet.getHeight() / Math.max(size, 1), 1);
        int index = frame % frames;
        src.set(index % columns * size, index / columns * size, (index % columns + 1) * size,
                Math.min((index / columns + 1) * size, sheet.getHeight()));
        if (fitXY) {
            dst.set(0, 0, getWidth(), getHeight());
        } else {
            float scale = Math.min(getWidth() / (float) src.width(), getHeight() / (float) src.height());
            float w = src.width() * scale;
            float h = src.height() * scale;
            dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        canvas.drawBitmap(sheet, src, dst, null);
        // Storing the wrapped index keeps frame from growing without bound.
        frame = index;
        // One tick at a time advances the frame, so other redraws neither skip frames nor start
        // another chain.
        if (!ticking) {
            ticking = true;
            // At fps 10 the next frame comes after 100 ms; above 1000 the integer delay is 0.
            postDelayed(tick, 1000 / fps);
        }
    }
}
