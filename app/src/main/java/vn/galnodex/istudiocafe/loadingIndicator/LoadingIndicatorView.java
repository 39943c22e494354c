/*
 * A ProgressBar with no behaviour of its own: each constructor passes its arguments unchanged to
 * the matching ProgressBar constructor, so look and style come from XML attributes and the theme.
 */
package vn.galnodex.istudiocafe.loadingIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinning loading indicator of the app's and the utilities' screens. */
public class LoadingIndicatorView extends ProgressBar {
    public LoadingIndicatorView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout, where attrs carry its XML settings.
     */
    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
