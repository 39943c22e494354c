/*
 * Stand-in for mlsdev's AnimatedRecyclerView, which no registry serves: a RecyclerView with a layout animation, so
 * its items fade and slide in one after another when the layout animation is scheduled.
 */
package com.mlsdev.animatedrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

public class AnimatedRecyclerView extends RecyclerView {

    public AnimatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AnimationSet itemAnimation = new AnimationSet(true);
        itemAnimation.addAnimation(new AlphaAnimation(0f, 1f));
        itemAnimation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f));
        itemAnimation.setDuration(400);
        setLayoutAnimation(new LayoutAnimationController(itemAnimation, 0.15f));
    }
}
