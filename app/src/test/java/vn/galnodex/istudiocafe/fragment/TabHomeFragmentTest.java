/*
 * Checks the Home feed through the view tree that AppRun renders on the main screen. The feed's
 * section titles must appear, tapping a winner must open a dialog with a zoomable photo, and
 * tapping a product card must open DetailNewsActivity for that item. withText finds a view by its
 * exact text, and the tests then climb to the nearest ancestor that has a click listener to tap
 * it. The last test drives NewsAdapter directly on a bare Robolectric activity to check that a
 * reused avatar container is cleared.
 */
package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.DetailNewsActivity;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.adapter.NewsAdapter;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.model.ItemUserReview;

/** The Home tab's card feed, built from v2/apphome as the app starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TabHomeFragmentTest {
    @Test
    public void homeShowsTheFeedCards() throws Exception {
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 20000));
        // The first argument puts the screen's text into the failure message, so a timeout shows
        // what the feed did render; all three titles must be present together.
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Lịch diễn tuần này")
                && app.texts().contains("Người chiến thắng") && app.texts().contains("Thực đơn"), 15000));
        app.screenshot("home");
    }

    /**
     * Depth-first search in child order: the first TextView whose text equals the string exactly
     * is returned, so with two matches the one earlier in the tree wins; null when none matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void tappingAWinnerZoomsTheirPhoto() {
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 20000));
        assertTrue(app.runUntil(() -> app.texts().contains("Lê Minh Châu"), 15000));
        View v = withText(app.current.getWindow().getDecorView(), "Lê Minh Châu");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // The latest dialog must show the winner's date, which shows it was filled from the tapped
        // card's data and not just opened.
        assertTrue(app.runUntil(() -> AppRun.texts(ShadowDialog.getLatestDialog()).contains("08/06/2024"), 3000));
        // The photo view must be a TouchImageView, the library view that supports pinch zoom.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageView) instanceof TouchImageView);
    }

    @Test
    public void tappingAProductCardShowsItsDetail() {
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.texts().contains("Cà phê sữa đá"), 20000));
        View v = withText(app.current.getWindow().getDecorView(), "Cà phê sữa đá");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        assertTrue(app.runUntil(() -> app.current instanceof DetailNewsActivity, 5000));
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Cà phê sữa đá"), 10000));
        // The opened detail must hold the item with id "31", so the tap reached the right product
        // and not just any detail screen.
        assertEquals("31", ((DetailNewsActivity) app.current).getItemObj().id);
    }

    @Test
    public void aRecycledProductCardDropsTheLastProductsReviewers() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NewsAdapter adapter = new NewsAdapter(activity, new ArrayList<>(), 2, 2, false);
        RelativeLayout avatars = new RelativeLayout(activity);
        ItemNews reviewed = new ItemNews();
        reviewed.itemUserReviewList = new ArrayList<>(Collections.singletonList(new ItemUserReview(1, "An", null)));
        adapter.initUserReviewsData(avatars, reviewed);
        // One reviewer in the list yields exactly one avatar view in the container.
        assertEquals(1, avatars.getChildCount());
        adapter.initUserReviewsData(avatars, new ItemNews()); // a product with no review list
        // The same container is passed again, so the earlier avatar must be removed even though
        // the new item has no review list at all.
        assertEquals(0, avatars.getChildCount());
    }
}
