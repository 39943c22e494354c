/*
 * Adds no behaviour to NestedScrollView; the three constructors only pass their arguments on, and
 * the two-argument one is the form that XML inflation calls.
 */
package vn.galnodex.istudiocafe.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/** The voucher store's scroll view (layout id stickyScrollView). */
public class StickyNestedScrollView extends NestedScrollView {
    public StickyNestedScrollView(Context context) {
        super(context);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
