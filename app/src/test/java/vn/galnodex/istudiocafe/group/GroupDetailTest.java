package vn.galnodex.istudiocafe.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.galnodex.istudiocafe.group.GroupListTest.confirm;
import static vn.galnodex.istudiocafe.group.GroupListTest.row;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        ListGroupFragment groups = GroupListTest.openGroups(app, "tk-demo-3");
        RecyclerView list = groups.getView().findViewById(R.id.recyclerView);
        app.runUntil(() -> row(list, "Cà phê sáng") != null, 2000);
        row(list, "Cà phê sáng").findViewById(R.id.layoutRoot).performClick();
        DetailGroupFragment[] detail = new DetailGroupFragment[1];
        assertTrue(app.runUntil(() -> (detail[0] = (DetailGroupFragment) groups.getChildFragmentManager().findFragmentByTag("GROUP_DETAIL")) != null
                && detail[0].getView() != null, 5000));
        View v = detail[0].getView();
        RecyclerView members = v.findViewById(R.id.recyclerView), pending = v.findViewById(R.id.recyclerViewConfirm);
        assertTrue(app.runUntil(() -> row(members, "Lê Minh Châu") != null && row(pending, "Nguyễn Văn An") != null, 5000));
        assertEquals(View.VISIBLE, v.findViewById(R.id.buttonSetUp).getVisibility());

        row(pending, "Nguyễn Văn An").findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> "Đã duyệt thành viên".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(app.runUntil(() -> row(members, "Nguyễn Văn An") != null && pending.getVisibility() == View.GONE, 5000));

        row(members, "Nguyễn Văn An").findViewById(R.id.layoutRoot).performLongClick();
        confirm(app, "Đã xoá thành viên khỏi nhóm");
        assertTrue(app.runUntil(() -> row(members, "Nguyễn Văn An") == null, 5000));

        v.findViewById(R.id.buttonSetUp).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextGroupName)).setText("Cà phê chiều");
        edit.findViewById(R.id.buttonCreateGroup).performClick();
        assertTrue(app.runUntil(() -> "Cập nhật nhóm thành công".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
