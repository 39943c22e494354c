/*
 * Runs the group list opened from the interactive panel's menu. openGroups stores a token, starts
 * the app, opens the panel's menu and its "Nhóm" item, and returns the ListGroupFragment once it
 * has items. The helpers row, has and confirm are shared with GroupDetailTest. The test searches,
 * joins and leaves a group, and checks that a short name is rejected. It then creates a group with
 * a gallery picture, fed through the permission request and the activity result, and deletes it
 * again. Each server action is checked by the toast text it leads to.
 */
package vn.galnodex.istudiocafe.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.fragment.MainInteractiveFragment;
import vn.galnodex.istudiocafe.util.ServiceUtilTT;

/** The group list from the interactive panel's menu: search, join, leave, create with an avatar, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GroupListTest {
    /** Logs in with a stored token, starts the app and opens "Nhóm" from the interactive panel's menu. */
    static ListGroupFragment openGroups(AppRun app, String token) {
        // The token goes into "CONFIG" under "ACCESS_TOKEN_TT"; commit writes synchronously, so
        // the value is stored before start reads it. Mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", 0).edit().putString("ACCESS_TOKEN_TT", token).commit();
        app.start();
        // Both the main screen and the loaded user are awaited, so the group calls are made as the
        // token's user.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && MyApplication.getInstance().getDataManager().getItemUser() != null, 20000));
        app.current.findViewById(R.id.buttonMenuInteractive).performClick();
        MainActivity main = (MainActivity) app.current;
        // A listener on the panel's menu button means its view is fully set up and a tap will act.
        assertTrue(app.runUntil(() -> main.getMainInteractiveFragment().getView() != null
                && main.getMainInteractiveFragment().getView().findViewById(R.id.buttonMenu).hasOnClickListeners(), 10000));
        MainInteractiveFragment panel = main.getMainInteractiveFragment();
        // Waits, without asserting, for the static interactive config to be set before the menu
        // opens.
        app.runUntil(() -> ServiceUtilTT.itemInteractiveConfig != null, 10000);
        panel.getView().findViewById(R.id.buttonMenu).performClick();
        RecyclerView menu = panel.getView().findViewById(R.id.recyclerViewMenu);
        // The menu must have an adapter and at least one laid-out row before it is scrolled.
        assertTrue(app.runUntil(() -> menu.getAdapter() != null && menu.getChildCount() > 0, 3000));
        // RecyclerView lays out only visible rows, and row searches laid-out children, so the menu
        // is scrolled to its last item, where "Nhóm" is expected.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        assertTrue(app.runUntil(() -> row(menu, "Nhóm") != null, 3000));
        row(menu, "Nhóm").findViewById(R.id.layoutRoot).performClick();
        ListGroupFragment[] list = new ListGroupFragment[1];
        // The list is found by tag in the panel's child fragment manager and counts only once its
        // items have loaded.
        assertTrue(app.runUntil(() -> (list[0] = (ListGroupFragment) panel.getChildFragmentManager().findFragmentByTag("LIST_GROUP")) != null
                && list[0].getView() != null && list[0].getItemList().size() > 0, 10000));
        return list[0];
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Searches only the laid-out children, not every adapter item, so an off-screen row gives
        // null; the first child holding the exact text is returned.
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static boolean has(View v, String text) {
        // A TextView matches only on exactly equal text; otherwise each child of a ViewGroup is
        // searched in turn.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps OK on the confirm dialog and waits for the server's message. */
    static void confirm(AppRun app, String toast) {
        // Assumes the latest dialog is the confirm dialog and that buttonRight is its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        // The expected toast is the failure message, so a timeout names the step that stalled.
        assertTrue(toast, app.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void searchJoinLeaveCreateDelete() throws Exception {
        AppRun app = new AppRun();
        ListGroupFragment groups = openGroups(app, "tk-demo-2");
        RecyclerView list = groups.getView().findViewById(R.id.recyclerView);
        app.runUntil(() -> row(list, "Cà phê sáng") != null, 2000);
        app.screenshot("gp-list");
        ((EditText) groups.getView().findViewById(R.id.editSearch)).setText("ca phe");
        // The condition is never true, so this is a fixed 200 ms wait for the filter to apply
        // before the count is read.
        app.runUntil(() -> false, 200);
        // Exactly one group matches the query.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) groups.getView().findViewById(R.id.editSearch)).setText("");

        // With the search cleared, the other group's row must come back.
        app.runUntil(() -> row(list, "Hội yêu nhạc") != null, 2000);
        row(list, "Hội yêu nhạc").findViewById(R.id.buttonJoin).performClick();
        confirm(app, "Bạn đã tham gia nhóm Hội yêu nhạc");
        // The joined group's row now shows the joined label.
        assertTrue(app.runUntil(() -> has(row(list, "Hội yêu nhạc"), "Đã tham gia"), 5000));
        // The same button leaves the group once it has been joined.
        row(list, "Hội yêu nhạc").findViewById(R.id.buttonJoin).performClick();
        confirm(app, "Bạn đã rời nhóm Hội yêu nhạc");
        // the list reloads after leaving, as a person sees before going on (one list request at a time)
        assertTrue(app.runUntil(() -> !groups.isLoading(), 20000));

        groups.getView().findViewById(R.id.buttonCreateGroup).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editTextGroupName)).setText(" ab ");
        // The name has two letters padded with spaces; the toast shows it is rejected by the 3 to
        // 16 character rule.
        create.findViewById(R.id.buttonCreateGroup).performClick();
        assertEquals("Tên nhóm phải lớn hơn 3 ký tự và nhỏ hơn 16 ký tự", ShadowToast.getTextOfLatestToast());
        // the avatar: the popup's gallery item, the permission granted, a picture picked
        create.findViewById(R.id.buttonSelectImage).performClick();
        File picture = new File(app.current.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The popup's handler is called directly with position 0 and the gallery label, as if that
        // item had been tapped.
        groups.onMenuItemChooseImageClickListener(0, app.current.getString(R.string.select_from_gallery));
        ShadowActivity host = shadowOf(app.current);
        // Granted before the recorded request is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        // The request the fragment made through its activity is answered with its own code and
        // permissions.
        app.current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The gallery intent was started for a result, so the picked file can be returned to it.
        Intent pick = host.getNextStartedActivityForResult().intent;
        // The cached PNG's file URI comes back as the picked image for the group's avatar.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) create.findViewById(R.id.editTextGroupName)).setText("Nhóm mới");
        create.findViewById(R.id.buttonCreateGroup).performClick();
        assertTrue(app.runUntil(() -> "Tạo nhóm thành công".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The created group must show up as a row after the list refreshes.
        assertTrue(app.runUntil(() -> row(list, "Nhóm mới") != null, 5000));
        app.screenshot("gp-created");

        // A long press asks to delete the group; confirm then waits for the deletion message.
        row(list, "Nhóm mới").findViewById(R.id.layoutRoot).performLongClick();
        confirm(app, "Đã xoá nhóm Nhóm mới");
        assertTrue(app.runUntil(() -> row(list, "Nhóm mới") == null, 5000));
    }
}
