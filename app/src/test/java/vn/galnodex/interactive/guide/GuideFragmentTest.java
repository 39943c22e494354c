/*
 * Shows a GuideFragment with two guide items and a height of 900 in a bare activity under
 * Robolectric and runs the main looper. It then checks the tab count, the second tab's title and
 * the height of the sheet's view.
 */
package vn.galnodex.interactive.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.istudiocafe.R;

/** The game guide sheet the interactive panel opens: one tab a guide, at the height the panel gives it. */
@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {
    @Test
    public void guideShowsOneTabPerItemAtTheGivenHeight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<ItemGuide> guides = new ArrayList<>();
        guides.add(new ItemGuide("1", "Đấu giá", null, "<p>Đặt giá</p>", null, null, null, "1"));
        guides.add(new ItemGuide("2", "Đoán giá", null, "<p>Nhập giá</p>", null, null, null, "1"));
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", guides);
        args.putInt("height", 900);
        GuideFragment sheet = new GuideFragment();
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), "GUIDE");
        // show commits the fragment transaction asynchronously; idling the main looper runs it, so
        // requireView has a laid-out view.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = sheet.requireView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Đoán giá", tabs.getTabAt(1).getText().toString());
        // The 900 passed under "height" must come out as the root view's height, whatever the
        // content's natural size.
        assertEquals(900, sheet.requireView().getHeight());
    }
}
