package vn.galnodex.istudiocafe.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;

/** Job 21: the account form dialog and its presenter lookup, and the know-the-app screen, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterFormTest {
    @Test
    public void formLooksUpThePresenterAndConfirms() {
        AppRun app = new AppRun();
        UserLoginActivity login = app.launch(UserLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editPhone)).setText("0911222333");
        login.findViewById(R.id.buttonRegisterForm).performClick();
        app.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM") != null, 3000);
        UserRegisterFormFragment form = (UserRegisterFormFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM");
        View v = form.requireView();
        assertEquals("0911222333", ((EditText) v.findViewById(R.id.editUserName)).getText().toString());
        ((EditText) v.findViewById(R.id.editPassword)).setText("abc");
        v.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Vui lòng nhập mật khẩu viết liền và lớn hơn 6 ký tự!", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.editPassword)).setText("abc123");
        for (int id : new int[]{R.id.spinner, R.id.spinnerJob, R.id.spinnerProvince}) ((Spinner) v.findViewById(id)).setSelection(1);
        app.runUntil(() -> false, 300);

        v.findViewById(R.id.buttonConfirm).performClick();
        Dialog know = ShadowDialog.getLatestDialog();
        ((Spinner) know.findViewById(R.id.spinnerType)).setSelection(3);
        app.runUntil(() -> false, 300);
        TextView name = know.findViewById(R.id.textName);
        ((EditText) know.findViewById(R.id.editPresenterID)).setText("99");
        know.findViewById(R.id.buttonCheck).performClick();
        assertTrue(app.runUntil(() -> name.isShown() && name.getText().length() > 0, 5000));
        assertEquals("Mã giới thiệu không tồn tại", name.getText().toString());
        ((EditText) know.findViewById(R.id.editPresenterID)).setText("1");
        know.findViewById(R.id.buttonCheck).performClick();
        assertTrue(app.runUntil(() -> name.getText().toString().equals("Nguyễn Văn An"), 5000));
        know.findViewById(R.id.buttonNext).performClick();
        app.runUntil(() -> false, 300);
        assertFalse(know.isShowing());
        assertEquals(" 1-Nguyễn Văn An", ((TextView) v.findViewById(R.id.textPresenter)).getText().toString());

        v.findViewById(R.id.buttonConfirm).performClick();
        app.runUntil(() -> false, 300);
        assertTrue(form.isConfirm());
        assertFalse(form.getDialog() != null && form.getDialog().isShowing());
    }

    @Test
    public void knowTheAppOpensFromTheLoginScreen() {
        AppRun app = new AppRun();
        app.launch(UserLoginActivity.class, null).findViewById(R.id.buttonKnowApp).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserKnowAppActivity, 3000));
        assertTrue(app.texts().contains(app.current.getString(R.string.user_know_app_title)));
    }
}
