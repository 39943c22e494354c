/*
 * Drives the settings sheet on a started MainActivity and checks what SharedPreferencesManager
 * then holds. The test fills the test checkbox, socket URL and stream URL, and confirms. It then
 * opens a fresh sheet to check that the saved socket URL is shown. Finally it confirms with that
 * field emptied and checks that the stored value stays. open is the shared step that shows a new
 * sheet and waits until its view exists.
 */
package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** The test settings sheet saves the socket and stream URLs; an emptied field keeps the saved value. */
@RunWith(RobolectricTestRunner.class)
public class SetUpDialogFragmentTest {
    @Test
    public void savesTheSocketAndStreamUrls() {
        AppRun app = new AppRun();
        app.start();
        // The sheet is shown on MainActivity's fragment manager, so the main screen must be
        // current first; 20 seconds allows for the app's start.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 20000));
        MainActivity main = (MainActivity) app.current;
        View v = open(app, main);
        ((CheckBox) v.findViewById(R.id.checkTest)).setChecked(true);
        ((EditText) v.findViewById(R.id.editPortGame)).setText("ws://127.0.0.1:9/interactive?");
        ((EditText) v.findViewById(R.id.editUrlLiveStream)).setText(app.server + "/media/live.m3u8");
        // Confirming is what writes the three values, so the preference checks that follow depend
        // on this click.
        v.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(SharedPreferencesManager.isTest(main));
        assertEquals("ws://127.0.0.1:9/interactive?", SharedPreferencesManager.getPortGame(main));
        assertEquals(app.server + "/media/live.m3u8", SharedPreferencesManager.getUrlStream(main));

        // A new sheet instance, so the socket URL in its field can only come from the stored
        // preference, not from the earlier view.
        v = open(app, main);
        assertEquals("ws://127.0.0.1:9/interactive?", ((EditText) v.findViewById(R.id.editPortGame)).getText().toString());
        ((EditText) v.findViewById(R.id.editPortGame)).setText("");
        v.findViewById(R.id.buttonConfirm).performClick();
        // The emptied field was confirmed, yet the earlier URL is still stored, so an empty entry
        // does not overwrite a saved one.
        assertEquals("ws://127.0.0.1:9/interactive?", SharedPreferencesManager.getPortGame(main));
    }

    /** Shown the way the live page's setup button shows it. */
    private static View open(AppRun app, MainActivity main) {
        SetUpDialogFragment sheet = new SetUpDialogFragment();
        sheet.show(main.getSupportFragmentManager(), "SET UP");
        // show commits the fragment asynchronously, so getView stays null until the main looper
        // runs; if the wait ran out, requireView would throw instead of returning.
        app.runUntil(() -> sheet.getView() != null, 3000);
        return sheet.requireView();
    }
}
