/*
 * Tests MainActivity's start-up and shell. started() waits up to 60 s for a selected fragment.
 * homeFilled() and text() are polling helpers, and text() returns null when the dialog or view is
 * missing or not visible, so one call checks both the text and its visibility. Preferences written
 * before started() set up each case: a popup id and count, a stored user with FCM state, or a
 * token the server refuses. The other tests drive the tabs, drawer, search, voucher and exit
 * dialog, and the interactive config. The restart dialog is tested by setting MyApplication's
 * appId by reflection.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.app.Constant;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.customView.CustomViewPager;
import vn.galnodex.istudiocafe.fragment.MyDialogFragment;
import vn.galnodex.istudiocafe.fragment.SearchFragment;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.util.GeneralUtils;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** The main shell, the start-up popup, auto-login, the interactive-config polling and the restart gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final AppRun app = new AppRun();
    /**
     * The Robolectric application, used to write preferences before the app starts and to read
     * them back.
     */
    final Context context = RuntimeEnvironment.getApplication();

    MainActivity started() {
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getSelectedFragment() != null, 60000));
        return (MainActivity) app.current;
    }

    boolean homeFilled() {
        ViewGroup home = app.current.findViewById(R.id.layoutHomeContent);
        return home != null && home.getChildCount() > 0;
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    @Test
    public void shellHasFiveTabsTheDrawerTheTopBarAndAnExitConfirm() {
        MainActivity main = started();
        TabLayout tabs = main.findViewById(R.id.tabMain);
        // The expected tab order; index 4, the news tab, is the page the drawer's news entry must
        // select.
        int[] titles = {R.string.home, R.string.shop, R.string.interactive_tab, R.string.videos, R.string.news};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Each tab has a custom view, and its R.id.title holds the tab's title.
            assertEquals(main.getString(titles[i]), ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText());
        }
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.buttonMenuToggle).performClick();
        // The drawer slides as frames are drawn (computeScroll); nothing draws here, so the test steps it.
        assertTrue(app.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 5000));
        // The news entry must both switch the pager to page 4 and close the drawer, so the wait
        // keeps stepping the drawer.
        main.findViewById(R.id.buttonMenuNews).performClick();
        CustomViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(app.runUntil(() -> {
            drawer.computeScroll();
            return pager.getCurrentItem() == 4 && !drawer.isDrawerOpen(GravityCompat.START);
        }, 5000));

        main.findViewById(R.id.buttonSearch).performClick();
        // Search opens as a fragment added to main's fragment manager.
        assertTrue(app.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SearchFragment), 5000));
        main.findViewById(R.id.buttonVoucher).performClick();
        // The voucher button needs a signed-in user; with none it shows the require-login message.
        assertTrue(app.runUntil(() -> main.getString(R.string.msg_require_login)
                .equals(text(ShadowDialog.getLatestDialog(), R.id.textMessage)), 5000));
        // Dismissed so that the exit dialog below becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The back key's up event is consumed, returning true, and it brings up the exit
        // confirmation instead of closing.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_msg), text(exit, R.id.textMessage));
        // The left button confirms the exit, so the activity finishes.
        exit.findViewById(R.id.buttonLeft).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void popupShowsAtMostItsCountTimes() {
        // Popup "1" is stored as already shown once.
        SharedPreferencesManager.savePopupID(context, "1");
        SharedPreferencesManager.savePopupCount(context, 1);
        MainActivity main = started();
        assertTrue(app.runUntil(() -> "Chào mừng".equals(text(ShadowDialog.getLatestDialog(), R.id.textTitle)), 10000));
        Dialog popup = ShadowDialog.getLatestDialog();
        // This showing raises the stored count from 1 to 2.
        assertEquals(2, SharedPreferencesManager.getPopupCount(context));
        // Its image shows, and stays out of the arguments that go into the saved state.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.image).getVisibility());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("DIALOG").requireArguments().containsKey(Constant.IMAGE));

        // The next start: the popup (count 2) has been shown twice, so it stays away.
        app.launch(MainActivity.class, new Intent(main.getIntent()));
        assertTrue(app.runUntil(this::homeFilled, 30000));
        // The latest dialog is still the first popup, so no new one was shown, and the count stays
        // 2.
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(2, SharedPreferencesManager.getPopupCount(context));
    }

    @Test
    public void aPopupThatMayNotBeCancelledStaysOnBack() {
        MainActivity main = started();
        MyDialogFragment popup = GeneralUtils.Companion.showDialogIncludeImage(main, false, true, "Thông báo", "Tin mới",
                null, null, "Bỏ qua", null, 5, null);
        assertTrue(app.runUntil(() -> popup.getDialog() != null && popup.getDialog().isShowing(), 5000));
        Dialog dialog = popup.getDialog();
        // Back is sent to the dialog itself; a cancelable dialog would close here.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void autoLoginSendsTheStoredTokenAndBindsTheDevice() {
        SharedPreferencesManager.saveUser(context, "0900000002", "tk-demo-2");
        // The FCM preferences hold an id, a token and the installed version code, with
        // HAS_UPDATE_TOKEN true. The device binding later turns that flag false.
        context.getSharedPreferences("FCM", Context.MODE_PRIVATE).edit().putString("ID", "7").putString("FCM_TOKEN", "tok-7")
                .putInt("APP_VERSION", MyApplication.getInstance().getVersionCode(context)).putBoolean("HAS_UPDATE_TOKEN", true).apply();
        MainActivity main = started();
        // The getBoolean default of true keeps a missing key from passing. The wait ends only when
        // the user is loaded and the flag has been cleared.
        assertTrue(app.runUntil(() -> MyApplication.getInstance().getDataManager().getItemUser() != null
                && !context.getSharedPreferences("FCM", Context.MODE_PRIVATE).getBoolean("HAS_UPDATE_TOKEN", true), 20000));
        ItemUser user = MyApplication.getInstance().getDataManager().getItemUser();
        // The stored account is user 2, and the drawer shows it as "ID:2".
        assertEquals(Integer.valueOf(2), user.getId());
        assertEquals("ID:2", ((TextView) main.findViewById(R.id.textUserId)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNotification).getVisibility());
    }

    @Test
    public void aTokenTheServerRejectsLeavesTheUserSignedOut() {
        // The server does not accept this token.
        SharedPreferencesManager.saveUser(context, "0900000002", "tk-unknown");
        started();
        // Waiting for Home to fill gives the login request time to answer before the null user is
        // checked.
        assertTrue(app.runUntil(this::homeFilled, 30000));
        assertNull(MyApplication.getInstance().getDataManager().getItemUser());
        // The notification button is GONE when no one is signed in, and VISIBLE once a user is
        // loaded.
        assertEquals(View.GONE, app.current.findViewById(R.id.buttonNotification).getVisibility());
    }

    @Test
    public void configPollingRebuildsTheLiveTab() {
        MainActivity main = started();
        main.findViewById(R.id.buttonMenuInteractive).performClick();
        String socket = "ws://" + app.server.substring(7) + "/socket?";
        // The config is kept in ServiceUtilTT's static field. The wait holds until it carries this
        // socket and the interactive page has built its live fragment.
        assertTrue(app.runUntil(() -> ServiceUtilTT.itemInteractiveConfig != null
                && socket.equals(ServiceUtilTT.itemInteractiveConfig.getPortSocket())
                && main.getMainInteractiveFragment().getInteractiveLiveStreamFragment() != null, 20000));
        // The interactive entry selects page 2, the third tab.
        assertEquals(2, ((CustomViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void restartGateFiresOnlyForAnEmptyAppId() throws Exception {
        MainActivity main = started();
        String restart = main.getString(R.string.msg_app_error_restart);
        // A normal start never shows the restart message in any dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(restart.equals(text(d, R.id.textMessage)));
        Dialog before = ShadowDialog.getLatestDialog();
        // With the appId set at start, this call shows nothing, so the latest dialog is unchanged.
        main.showRestartDialog();
        assertSame(before, ShadowDialog.getLatestDialog());

        // appId is a private field, so it is set to empty by reflection.
        Field appId = MyApplication.class.getDeclaredField("appId");
        appId.setAccessible(true);
        appId.set(MyApplication.getInstance(), "");
        main.showRestartDialog();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotSame(before, gate);
        assertEquals(restart, text(gate, R.id.textMessage));
        // The restart dialog has no visible right button; text() returns null for a hidden or
        // missing view.
        assertNull(text(gate, R.id.buttonRight));
    }
}
