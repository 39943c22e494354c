package vn.galnodex.istudiocafe.htextview;

import android.content.Context;
import android.util.AttributeSet;

/** An HTextView whose new text rises into place as it fades in. */
public class EvaporateTextView extends HTextView {
    public EvaporateTextView(Context context) {
        super(context);
    }

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaporateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float enterOffset() {
        return getTextSize() / 2;
    }
}
