/*
 * Gives each subclass a SwipeBackLayout made in onCreate and put around its content in
 * onPostCreate; swiping stays off until the subclass enables an edge on it.
 */
package vn.galnodex.istudiocafe.swipebacklayout.app;

import android.os.Bundle;

import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.swipebacklayout.SwipeBackLayout;

/** A screen that closes when swiped from its edge (set with getSwipeBackLayout()). */
public class SwipeBackActivity extends BaseActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so its setContentView has already
        // filled the window.
        swipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
