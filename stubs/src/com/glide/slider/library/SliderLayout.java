/*
 * Stand-in for glide-slider's SliderLayout, which no registry serves: a ViewPager of BaseSliderView pages that moves
 * on to the next page (back to the first after the last) every `duration` ms while cycling, folds pages like an
 * accordion while they slide, and draws one dot per page at the bottom centre, the current one in the selected colour.
 */
package com.glide.slider.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.slidertypes.BaseSliderView;

import java.util.ArrayList;

public class SliderLayout extends FrameLayout {
    public enum Transformer { Accordion }

    public enum PresetIndicators { Center_Bottom }

    private final ArrayList<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager pager;
    private final PagerIndicator indicator;
    private long duration = 4000;
    private boolean cycling;
    private boolean stopCyclingWhenTouch = true;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!sliders.isEmpty()) pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
            postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = sliders.get(position).getView();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PagerIndicator(context);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
        startAutoCycle();
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        changed();
    }

    public void removeAllSliders() {
        sliders.clear();
        changed();
    }

    private void changed() {
        pager.getAdapter().notifyDataSetChanged();
        indicator.requestLayout();
        indicator.invalidate();
    }

    public void setPresetTransformer(Transformer transformer) {
        // The transformer argument is ignored and the accordion fold is always applied, whereas
        // glide-slider chooses the page transformer that the given preset names.
        pager.setPageTransformer(false, (page, position) -> {
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
        });
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        if (indicator.getParent() == null) {
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        }
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        if (cycling) startAutoCycle();
    }

    public void stopCyclingWhenTouch(boolean stop) {
        stopCyclingWhenTouch = stop;
    }

    public void startAutoCycle() {
        cycling = true;
        removeCallbacks(next);
        postDelayed(next, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(next);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (stopCyclingWhenTouch && event.getActionMasked() == MotionEvent.ACTION_DOWN) stopAutoCycle();
        return super.onInterceptTouchEvent(event);
    }

    public class PagerIndicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dot;
        private int selectedColor = 0xFFFFFFFF;
        private int unselectedColor = 0x80FFFFFF;

        PagerIndicator(Context context) {
            super(context);
            dot = 8 * getResources().getDisplayMetrics().density;
        }

        public void setDefaultIndicatorColor(int selectedColor, int unselectedColor) {
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Math.round(sliders.size() * dot * 2), Math.round(dot * 3));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < sliders.size(); i++) {
                paint.setColor(i == pager.getCurrentItem() ? selectedColor : unselectedColor);
                canvas.drawCircle(dot * (2 * i + 1), dot * 1.5f, dot / 2, paint);
            }
        }
    }
}
