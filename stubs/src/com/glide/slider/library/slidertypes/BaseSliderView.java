/*
 * Stand-in for glide-slider's BaseSliderView, which no registry serves: one page of a SliderLayout. A subclass builds
 * the page's view and passes it to bindEventAndShow, which makes a tap call the slider's click listener and loads
 * the page's image into the given ImageView with Glide, with a spinning ring until it shows when asked to.
 */
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public abstract class BaseSliderView {
    private final Context context;
    private String url;
    private boolean progressBarVisible;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** No caller gives a page a description. */
    public String getDescription() {
        return null;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    public abstract View getView();

    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(v -> {
            if (onSliderClickListener != null) onSliderClickListener.onSliderClick(this);
        });
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (progressBarVisible) {
            CircularProgressDrawable ring = new CircularProgressDrawable(context);
            ring.setStyle(CircularProgressDrawable.LARGE);
            ring.start();
            request = request.placeholder(ring).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean first) {
                    ring.stop();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable d, Object model, Target<Drawable> t, DataSource s, boolean first) {
                    ring.stop();
                    return false;
                }
            });
        }
        request.into(target);
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
