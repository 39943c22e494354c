/*
 * Tests the registration form that opens as a REGISTER_FORM fragment from the login screen.
 * Leaving it with its back button sends no OTP. Confirming it enforces a password rule by toast,
 * then opens a know-the-app dialog in which a presenter id is looked up and, once found, written
 * into the form. The second confirm starts the OTP screen and a messaging intent together, and the
 * correct OTP creates the user with the form's gender, job and province. A second test only opens
 * the know-the-app screen from the login screen.
 */
package vn.galnodex.istudiocafe.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.model.ItemUser;

/**
 * The account form dialog and its presenter lookup, which registers the phone with the form's values (the OTP
 * screen, the page's chat for "Xác thực ngay"), and the know-the-app screen, from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterFormTest {
    @Test
    public void formLooksUpThePresenterAndRegisters() {
        AppRun app = new AppRun();
        // Launches the login screen directly with no intent extras, skipping the splash and main
        // screens.
        UserLoginActivity login = app.launch(UserLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editPhone)).setText("0911222333");
        login.findViewById(R.id.buttonRegisterForm).performClick();
        app.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM") != null, 3000);
        ((UserRegisterFormFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM")).requireView().findViewById(R.id.buttonBack).performClick();
        // Lets the back press settle for 300 ms before checking that login is still on top and
        // that no OTP went to the phone.
        app.runUntil(() -> false, 500);
        assertTrue(app.current == login && app.stub.otpSentTo("0911222333").isEmpty());
        login.findViewById(R.id.buttonRegisterForm).performClick();
        app.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM") != null, 3000);
        UserRegisterFormFragment form = (UserRegisterFormFragment) login.getSupportFragmentManager().findFragmentByTag("REGISTER_FORM");
        View v = form.requireView();
        // The phone typed on the login screen is prefilled as the form's user name.
        assertEquals("0911222333", ((EditText) v.findViewById(R.id.editUserName)).getText().toString());
        ((EditText) v.findViewById(R.id.editPassword)).setText("abc");
        v.findViewById(R.id.buttonConfirm).performClick();
        // "abc" is refused by toast before any request is made.
        assertEquals("Vui lòng nhập mật khẩu viết liền và lớn hơn 6 ký tự!", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.editPassword)).setText("abc123");
        // Sets index 1 on the gender, job and province spinners, which the final assertion reads
        // back as Nam, Sinh Viên and Hà Nội.
        for (int id : new int[]{R.id.spinner, R.id.spinnerJob, R.id.spinnerProvince}) ((Spinner) v.findViewById(id)).setSelection(1);
        // Spinner selection callbacks are posted, so the looper runs briefly before the form is
        // confirmed.
        app.runUntil(() -> false, 300);

        v.findViewById(R.id.buttonConfirm).performClick();
        // With valid values, the first confirm opens the know-the-app dialog instead of
        // registering.
        Dialog know = ShadowDialog.getLatestDialog();
        ((Spinner) know.findViewById(R.id.spinnerType)).setSelection(3);
        app.runUntil(() -> false, 300);
        TextView name = know.findViewById(R.id.textName);
        ((EditText) know.findViewById(R.id.editPresenterID)).setText("99");
        know.findViewById(R.id.buttonCheck).performClick();
        assertTrue(app.runUntil(() -> name.isShown() && name.getText().length() > 0, 5000));
        // An unknown id shows its error text in the same textName view that shows a found name.
        assertEquals("Mã giới thiệu không tồn tại", name.getText().toString());
        ((EditText) know.findViewById(R.id.editPresenterID)).setText("1");
        know.findViewById(R.id.buttonCheck).performClick();
        assertTrue(app.runUntil(() -> name.getText().toString().equals("Nguyễn Văn An"), 5000));
        know.findViewById(R.id.buttonNext).performClick();
        app.runUntil(() -> false, 300);
        assertFalse(know.isShowing());
        // The form shows the chosen presenter as " id-name", with a leading space.
        assertEquals(" 1-Nguyễn Văn An", ((TextView) v.findViewById(R.id.textPresenter)).getText().toString());

        // Once a presenter is chosen, the confirm button is relabelled "Xác thực ngay".
        assertEquals("Xác thực ngay", ((TextView) v.findViewById(R.id.buttonConfirm)).getText().toString());
        v.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserOTPConfirmActivity, 8000));
        assertTrue(form.isConfirm());
        assertFalse(form.getDialog() != null && form.getDialog().isShowing());
        assertEquals("fb://messaging/000000000000000", shadowOf(login).getNextStartedActivityForResult().intent.getDataString());
        ((EditText) app.current.findViewById(R.id.editText)).setText(app.stub.otpSentTo("0911222333"));
        app.current.findViewById(R.id.buttonConfirm).performClick();
        // A correct OTP finishes the login activity, and the new user is then in the DataManager.
        assertTrue(app.runUntil(login::isFinishing, 8000));
        ItemUser user = MyApplication.getInstance().getDataManager().getItemUser();
        // Joins four fields so that a single assertion compares them all.
        assertEquals("0911222333|Nam|Sinh Viên|Hà Nội", user.getPhone() + "|" + user.getGender() + "|" + user.getJob() + "|" + user.getAddress());
    }

    @Test
    public void knowTheAppOpensFromTheLoginScreen() {
        AppRun app = new AppRun();
        // The know-the-app button opens its own screen, identified by its title text.
        app.launch(UserLoginActivity.class, null).findViewById(R.id.buttonKnowApp).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserKnowAppActivity, 3000));
        assertTrue(app.texts().contains(app.current.getString(R.string.user_know_app_title)));
    }
}
