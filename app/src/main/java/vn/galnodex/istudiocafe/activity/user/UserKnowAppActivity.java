/*
 * Shows a static layout behind a transparent status bar, with no input handling, data loading or
 * result of its own.
 */
package vn.galnodex.istudiocafe.activity.user;

import android.os.Bundle;

import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;

public class UserKnowAppActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_know_app_tt);
        setFullStatusTransparent();
    }
}
