package vn.galnodex.istudiocafe.htextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows a new text with an animation: animateText sets the text at once (so it can
 * be read back straight away) and fades it in, then tells the AnimationListener.
 */
public class HTextView extends AppCompatTextView {
    private static final long DURATION = 600;
    private AnimationListener animationListener;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void animateText(CharSequence text) {
        animate().cancel();
        setText(text);
        setAlpha(0f);
        setTranslationY(enterOffset());
        animate().alpha(1f).translationY(0f).setDuration(DURATION).withEndAction(() -> {
            if (animationListener != null) {
                animationListener.onAnimationEnd(this);
            }
        });
    }

    /** How far below its place the new text starts; it only fades in here. */
    protected float enterOffset() {
        return 0f;
    }
}
