/*
 * Walks a group's detail as its admin, starting from the list that GroupListTest.openGroups opens.
 * The stub server's member list is delayed by a second, to check that pending members and the
 * member count show before the members arrive. The test then approves a pending member, removes a
 * member by long press and confirmation, and edits the group's name and auto-approve setting. A
 * reopened settings dialog must show the saved values. After a cancelled camera capture, no
 * zero-byte upload may appear in the stub's media map. The stub's server and media fields are read
 * with ReflectionHelpers.
 */
package vn.galnodex.istudiocafe.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galnodex.istudiocafe.group.GroupListTest.confirm;
import static vn.galnodex.istudiocafe.group.GroupListTest.row;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;

/** A group's detail as its admin: members and pending members, approving, removing, editing the group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GroupDetailTest {
    @Test
    public void membersApproveRemoveEdit() throws Exception {
        AppRun app = new AppRun();
        // This token is used so that the signed-in user is the group's admin, which the visible
        // settings button later checks.
        ListGroupFragment groups = GroupListTest.openGroups(app, "tk-demo-3");
        RecyclerView list = groups.getView().findViewById(R.id.recyclerView);
        // Not asserted: waits up to two seconds for the group's row to be laid out before tapping
        // it.
        app.runUntil(() -> row(list, "Cà phê sáng") != null, 2000);
        // the members come a second after the pending members
        MockWebServer server = ReflectionHelpers.getField(app.stub, "server");
        // Wraps the stub: requests whose path contains list-members sleep 1000 ms on the server's
        // thread and are then answered as before, so the app's main looper keeps running
        // meanwhile.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (String.valueOf(r.getPath()).contains("list-members")) Thread.sleep(1000);
                return app.stub.dispatch(r);
            }
        });
        row(list, "Cà phê sáng").findViewById(R.id.layoutRoot).performClick();
        DetailGroupFragment[] detail = new DetailGroupFragment[1];
        // The one-element array keeps the fragment found inside the lambda, since a lambda cannot
        // assign a local variable.
        assertTrue(app.runUntil(() -> (detail[0] = (DetailGroupFragment) groups.getChildFragmentManager().findFragmentByTag("GROUP_DETAIL")) != null
                && detail[0].getView() != null, 5000));
        View v = detail[0].getView();
        RecyclerView members = v.findViewById(R.id.recyclerView), pending = v.findViewById(R.id.recyclerViewConfirm);
        // The pending row appears while the member list is still delayed, so the two lists load
        // separately.
        assertTrue(app.runUntil(() -> row(pending, "Nguyễn Văn An") != null, 5000));
        // The shown total must equal the count in the group model the fragment holds.
        assertEquals(String.valueOf(detail[0].getItemGroup().getTotalMenber()), ((TextView) v.findViewById(R.id.textTotalMenber)).getText().toString());
        assertTrue(app.runUntil(() -> row(members, "Lê Minh Châu") != null && row(pending, "Nguyễn Văn An") != null, 5000));
        // With rows in both lists, the notice text is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.textNotify).getVisibility());
        // The plain stub answers again, so later requests get no delay.
        server.setDispatcher(app.stub);
        // The settings button shows only for the admin case this test relies on.
        assertEquals(View.VISIBLE, v.findViewById(R.id.buttonSetUp).getVisibility());

        row(pending, "Nguyễn Văn An").findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> "Đã duyệt thành viên".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The approved person moves to the members list, and with no one pending the pending list
        // is hidden.
        assertTrue(app.runUntil(() -> row(members, "Nguyễn Văn An") != null && pending.getVisibility() == View.GONE, 5000));

        // A long press asks to remove the member; confirm taps OK and waits for the server's
        // message.
        row(members, "Nguyễn Văn An").findViewById(R.id.layoutRoot).performLongClick();
        confirm(app, "Đã xoá thành viên khỏi nhóm");
        assertTrue(app.runUntil(() -> row(members, "Nguyễn Văn An") == null, 5000));

        v.findViewById(R.id.buttonSetUp).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextGroupName)).setText("Cà phê chiều");
        CheckBox auto = edit.findViewById(R.id.checkBoxConfirm);
        boolean autoBefore = auto.isChecked();
        // The setting is flipped from whatever the seed holds, so the test works for either
        // starting value.
        auto.setChecked(!autoBefore);
        edit.findViewById(R.id.buttonCreateGroup).performClick();
        assertTrue(app.runUntil(() -> "Cập nhật nhóm thành công".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // reopened, the settings show what was saved; a cancelled capture then uploads no empty picture
        assertTrue(app.runUntil(() -> !edit.isShowing(), 5000));
        // The edit dialog has closed, so the latest dialog after this tap is the new settings
        // dialog.
        v.findViewById(R.id.buttonSetUp).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Cà phê chiều", ((EditText) again.findViewById(R.id.editTextGroupName)).getText().toString());
        assertEquals(!autoBefore, ((CheckBox) again.findViewById(R.id.checkBoxConfirm)).isChecked());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers a fake camera so the capture intent resolves when the fragment starts it.
        shadowOf(app.current.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.current.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 202 is answered here as the camera request code; calling the callback directly skips the
        // permission dialog.
        detail[0].onRequestPermissionsResult(202, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A cancelled result with no data: nothing was captured.
        shadowOf(app.current).receiveResult(shadowOf(app.current).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        again.findViewById(R.id.buttonCreateGroup).performClick();
        assertTrue(app.runUntil(() -> !again.isShowing(), 5000));
        Map<String, byte[]> uploads = ReflectionHelpers.getField(app.stub, "media");
        // Every stored upload must hold bytes, so the cancelled capture produced no empty picture.
        assertTrue(uploads.values().stream().allMatch(b -> b.length > 0));
    }
}
