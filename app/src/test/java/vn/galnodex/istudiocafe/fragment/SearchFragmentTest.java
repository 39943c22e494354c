/*
 * Opens the search sheet from MainActivity's top bar and checks three searches. The first is a
 * typed product search with exactly one match. The second is a spoken event search, delivered as a
 * recognizer result, that also fills the search box. The third is a photo search whose result
 * opens the image zoom pager with one page per gallery image. openSearch waits for the main
 * screen's five fragments, clicks the search button and returns the SearchFragment once it is
 * attached. listed then checks names in that fragment's result list.
 */
package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;

/** The search sheet from the top bar, typed and spoken. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    AppRun app = new AppRun();

    SearchFragment openSearch() {
        app.start();
        // Five fragments in MainActivity's list show that the tabs are built and the top bar is
        // usable.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        MainActivity main = (MainActivity) app.current;
        main.findViewById(R.id.buttonSearch).performClick();
        assertTrue(app.runUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SearchFragment), 3000));
        // Lets the sheet finish laying out before the test touches its views.
        app.runUntil(() -> false, 300);
        return (SearchFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).findFirst().get();
    }

    static boolean listed(SearchFragment search, String name) {
        // Results live in the inner fragment returned by getFragment, matched by exact name.
        return search.getFragment().getItemList().stream().anyMatch(i -> name.equals(i.name));
    }

    @Test
    public void typedWordsFindProducts() {
        SearchFragment search = openSearch();
        search.requireView().findViewById(R.id.radioProduct).performClick();
        EditText edit = search.requireView().findViewById(R.id.editSearch);
        edit.setText("trà");
        // Plays the keyboard's search key, which starts the query.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.runUntil(() -> listed(search, "Trà đào cam sả"), 10000));
        assertTrue(search.getFragment().getItemList().size() == 1);
    }

    @Test
    public void spokenWordsFindEvents() {
        SearchFragment search = openSearch();
        search.requireView().findViewById(R.id.radioEvent).performClick();
        Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("nhạc")));
        // Delivers a speech result straight through onActivityResult with request code 101 and
        // RESULT_OK, without launching any recognizer.
        search.onActivityResult(101, Activity.RESULT_OK, words);
        assertTrue(app.runUntil(() -> listed(search, "Đêm nhạc Trịnh"), 10000));
        // The spoken word is also copied into the search box.
        assertTrue("nhạc".contentEquals(((EditText) search.requireView().findViewById(R.id.editSearch)).getText()));
    }

    /** A photo found opens the zoom pager, a page for each image of its gallery. */
    @Test
    public void aFoundPhotoZoomsToEachImageOfItsGallery() {
        SearchFragment search = openSearch();
        search.requireView().findViewById(R.id.radioPhoto).performClick();
        EditText edit = search.requireView().findViewById(R.id.editSearch);
        edit.setText("quán");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // withText, shared with TabHomeFragmentTest, finds a view showing the given text within
        // the sheet.
        assertTrue(app.runUntil(() -> TabHomeFragmentTest.withText(search.requireView(), "Góc quán buổi sáng") != null, 10000));
        View row = TabHomeFragmentTest.withText(search.requireView(), "Góc quán buổi sáng");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        MainActivity main = (MainActivity) app.current;
        // The zoom dialog's root view is a ViewPager2, and it must hold three pages, one for each
        // image in the photo's gallery.
        assertTrue(app.runUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImageZoomPagerBottomSheetDialog
                && f.getView() instanceof ViewPager2 && ((ViewPager2) f.getView()).getAdapter().getItemCount() == 3), 5000));
    }
}
