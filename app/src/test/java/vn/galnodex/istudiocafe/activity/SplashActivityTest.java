/*
 * Runs the splash screen under Robolectric through AppRun in three cases. A full start against
 * app.server must reach MainActivity with the fetched API base URL stored in MyApplication, the
 * logo URL cached under LOGO in the CONFIG preferences, and the same base URL passed into
 * MainActivity's config. Config JSON fed straight into handleData must show an update dialog that
 * loses its close button when is_update is true. A server that cannot be reached must show the
 * network error dialog, and its right button retries once the istudio.server property points back
 * at the working server.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.app.MyApplication;

/** The splash fetches the config, caches its images and opens the main screen; its update and error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Reads a TextView in a dialog, returning null unless the view is VISIBLE. A hidden button
     * therefore reads as null, which is how the forced-update case checks that the close button is
     * absent.
     */
    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void configFetchedCachedAndHandedToMain() {
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 60000));
        String api = "http://" + app.server.substring(7) + "/base-api.example/api/";
        assertEquals(api, MyApplication.getInstance().getBaseApiUrl());
        // The cached logo is the server's own URL plus /media/logo.png, read back from the CONFIG
        // preferences of the activity now on top.
        assertEquals(app.server + "/media/logo.png",
                app.current.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("LOGO", null));
        assertEquals(api, ((MainActivity) app.current).getItemAppConfig().getBaseApiUrl());
    }

    @Test
    public void updateDialogHasNoCloseWhenTheUpdateIsForced() {
        AppRun app = new AppRun();
        SplashActivity splash = (SplashActivity) app.start();
        // One template, formatted twice, that differs only in the is_update flag filled into %s.
        String config = "{\"status\":200,\"result\":{\"logo\":\"\",\"api_url\":\"http://x/\",\"config\":{\"version\":999,"
                + "\"title\":\"Cập nhật\",\"message\":\"Bản mới\",\"url\":\"http://x/app\",\"is_update\":%s}}}";
        // Calls handleData directly on the splash, so no network fetch is involved and the dialog
        // exists as soon as the call returns.
        splash.handleData(String.format(config, "false"));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.close), text(optional, R.id.buttonLeft));
        assertEquals(splash.getString(R.string.update), text(optional, R.id.buttonRight));
        splash.handleData(String.format(config, "true"));
        Dialog forced = ShadowDialog.getLatestDialog();
        // The forced case must build a new dialog rather than reuse the optional one, and that
        // dialog must be showing.
        assertTrue(forced != optional && forced.isShowing());
        assertEquals(null, text(forced, R.id.buttonLeft));
        assertEquals(splash.getString(R.string.update), text(forced, R.id.buttonRight));
    }

    @Test
    public void networkErrorShowsItsDialogAndTryAgainGoesOn() {
        AppRun app = new AppRun();
        // Points the app at port 1 on loopback, where the config request fails and leads to the
        // network error dialog.
        System.setProperty("istudio.server", "http://127.0.0.1:1");
        app.start();
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.current.getString(R.string.msg_network_error), text(dialog, R.id.textMessage));
        // The property must be restored before the retry click; otherwise the retry would hit the
        // failing address again and never reach MainActivity.
        System.setProperty("istudio.server", app.server);
        dialog.findViewById(R.id.buttonRight).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 60000));
    }
}
