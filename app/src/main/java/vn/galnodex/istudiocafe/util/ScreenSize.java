package vn.galnodex.istudiocafe.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The size of the screen in pixels, read from the context's display metrics. */
public class ScreenSize {
    private final int width;
    private final int height;

    public ScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
