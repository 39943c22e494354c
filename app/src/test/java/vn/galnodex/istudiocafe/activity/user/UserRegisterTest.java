/*
 * Drives registration, OTP resend, password reset, form validation, server refusals and token
 * login, starting from the login screen or the splash. The small helpers act on whichever activity
 * app.current holds, so after each step a test waits with reach or runUntil before typing or
 * tapping. Dialog messages are read from the latest dialog that is still showing, which is why
 * each checked error dialog is dismissed before the next step. User state is read from
 * MyApplication's DataManager and from the access token saved by SharedPreferencesManager.
 */
package vn.galnodex.istudiocafe.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** From the login screen: register with the OTP the stand-in sent, the forgotten password, and the forms' own rules. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterTest {
    /**
     * Set by each test, either directly or through login(), before any helper runs.
     */
    private AppRun app;

    private void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        app.current.findViewById(id).performClick();
    }

    /**
     * Waits up to 8 s for an activity of the given class to be on top.
     */
    private boolean reach(Class<?> screen) {
        return app.runUntil(() -> screen.isInstance(app.current), 8000);
    }

    /**
     * Waits until a showing dialog has a non-empty textMessage, then reads it again. On timeout it
     * returns "", and the caller's assertion fails on that.
     */
    private String dialogMessage() {
        app.runUntil(() -> !message().isEmpty(), 8000);
        return message();
    }

    /** The message of the dialog on top; the loading dialog has none. */
    private String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as having no message, so a message dismissed earlier cannot be
        // read a second time.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.textMessage);
        return t == null ? "" : t.getText().toString();
    }

    private ItemUser user() {
        return MyApplication.getInstance().getDataManager().getItemUser();
    }

    private UserLoginActivity login() {
        app = new AppRun();
        // Starts a fresh AppRun and launches the login screen on its own, with no extras.
        return app.launch(UserLoginActivity.class, null);
    }

    /** Registers from the main screen's person tab and comes back to it with the new account's tab. */
    @Test
    public void registersWithTheOtpSent() {
        app = new AppRun();
        app.start();
        // Same readiness wait as in the login tests: MainActivity must be on top with its person
        // button wired.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.buttonPerson).hasOnClickListeners(), 20000));
        tap(R.id.buttonPerson);
        assertTrue(app.runUntil(() -> app.current.findViewById(R.id.textLogin) != null && app.current.findViewById(R.id.textLogin).isShown(), 5000));
        tap(R.id.textLogin);
        assertTrue(reach(UserLoginActivity.class));
        // Keeps the login screen so that the test can later check it was finished.
        UserLoginActivity login = (UserLoginActivity) app.current;
        tap(R.id.buttonRegister);
        assertTrue(reach(UserRegisterActivity.class));
        type(R.id.editPhone, "0911222333");
        type(R.id.editPassword, "abc123");
        type(R.id.editConfirmPassword, "abc123");
        tap(R.id.buttonConfirm);
        assertTrue(reach(UserOTPConfirmActivity.class));
        // A wrong code must give the mismatch message and keep the OTP screen open for another
        // try.
        type(R.id.editText, "000000");
        tap(R.id.buttonConfirm);
        assertEquals("Mã xác thực không đúng", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.editText, app.stub.otpSentTo("0911222333"));
        tap(R.id.buttonConfirm);
        // textLogout being shown is what marks the person tab as logged in.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.textLogout).isShown(), 8000));
        assertTrue(login.isFinishing());
        assertEquals("0911222333", user().getPhone());
        // The token saved in preferences must match the token on the in-memory user.
        assertEquals(user().getAccessToken(), SharedPreferencesManager.getAccessToken(login));
        assertEquals(user().getId().toString(), ((TextView) app.current.findViewById(R.id.textPersonId)).getText().toString());
        assertEquals("0911222333", ((TextView) app.current.findViewById(R.id.textPersonUserName)).getText().toString());
    }

    @Test
    public void resendsTheOtp() {
        app = new AppRun();
        android.content.Intent i = new android.content.Intent();
        // The OTP screen takes its phone from the "phone" extra.
        i.putExtra("phone", "0900000003");
        app.launch(UserOTPConfirmActivity.class, i);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.buttonResend).getVisibility());
        tap(R.id.buttonResend);
        // After a resend, the note shows, an OTP is recorded for the phone, and the resend button
        // becomes GONE.
        assertTrue(app.runUntil(() -> app.current.findViewById(R.id.textOTPNote).isShown(), 8000));
        assertFalse(app.stub.otpSentTo("0900000003").isEmpty());
        assertEquals(View.GONE, app.current.findViewById(R.id.buttonResend).getVisibility());
    }

    @Test
    public void setsANewPasswordAfterAForgottenOne() {
        UserLoginActivity login = login();
        type(R.id.editPhone, "0900000002");
        tap(R.id.buttonForgotPassword);
        assertTrue(reach(UserEnterPhoneActivity.class));
        // Confirmed without typing, so the phone entered on the login screen must have been
        // carried over to this screen.
        tap(R.id.buttonConfirm);
        assertTrue(reach(UserOTPConfirmActivity.class));
        type(R.id.editText, app.stub.otpSentTo("0900000002"));
        tap(R.id.buttonConfirm);
        assertTrue(reach(UserEnterNewPasswordActivity.class));
        type(R.id.editPassword, "newpass1");
        type(R.id.editConfirmPassword, "newpass1");
        tap(R.id.buttonConfirm);
        assertTrue(app.runUntil(login::isFinishing, 8000));
        assertEquals("0900000002", user().getPhone());

        // Clears the in-memory user so that the second login screen starts with nobody signed in.
        MyApplication.getInstance().getDataManager().setItemUser(null);
        UserLoginActivity again = app.launch(UserLoginActivity.class, null);
        type(R.id.editPhone, "0900000002");
        type(R.id.editPassword, "123456");
        tap(R.id.buttonConfirm);
        // After the reset, the old password is refused by the server's message.
        assertEquals("Mật khẩu không đúng", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.editPassword, "newpass1");
        tap(R.id.buttonConfirm);
        assertTrue(app.runUntil(again::isFinishing, 8000));
    }

    @Test
    public void formsRefuseShortOrDifferingValuesBeforeAnyRequest() {
        login();
        // A five-digit phone is refused as badly formatted, and below a five-character password is
        // refused, both by dialogs shown before any request.
        type(R.id.editPhone, "09000");
        type(R.id.editPassword, "123456");
        tap(R.id.buttonConfirm);
        assertEquals(app.current.getString(R.string.msg_phone_invalid_format), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.editPhone, "0900000001");
        type(R.id.editPassword, "12345");
        tap(R.id.buttonConfirm);
        assertEquals(app.current.getString(R.string.msg_password_invalid), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        tap(R.id.buttonRegister);
        assertTrue(reach(UserRegisterActivity.class));
        View confirm = app.current.findViewById(R.id.buttonConfirm);
        type(R.id.editPhone, "091122");
        type(R.id.editPassword, "abc123");
        type(R.id.editConfirmPassword, "abc123");
        // On the register screen confirm stays disabled for the six-digit phone, turns on at ten
        // digits, and turns off again for a differing confirmation or for matching five-character
        // passwords.
        assertFalse(confirm.isEnabled());
        type(R.id.editPhone, "0911222333");
        assertTrue(confirm.isEnabled());
        type(R.id.editConfirmPassword, "abc124");
        assertFalse(confirm.isEnabled());
        type(R.id.editPassword, "abc12");
        type(R.id.editConfirmPassword, "abc12");
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void serverRefusalsShowItsMessage() {
        login();
        // An unregistered phone, carried into the forgotten-password screen.
        type(R.id.editPhone, "0999999999");
        tap(R.id.buttonForgotPassword);
        assertTrue(reach(UserEnterPhoneActivity.class));
        tap(R.id.buttonConfirm);
        assertEquals("Số điện thoại chưa được đăng ký", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        tap(R.id.buttonBack);
        assertTrue(reach(UserLoginActivity.class));
        tap(R.id.buttonRegister);
        assertTrue(reach(UserRegisterActivity.class));
        // An already registered phone, refused at registration with the server's message.
        type(R.id.editPhone, "0900000001");
        type(R.id.editPassword, "abc123");
        type(R.id.editConfirmPassword, "abc123");
        tap(R.id.buttonConfirm);
        assertEquals("Số điện thoại đã được đăng ký", dialogMessage());
    }

    @Test
    public void theSavedTokenLogsInAtTheNextStart() {
        UserLoginActivity login = login();
        type(R.id.editPhone, "0900000003");
        type(R.id.editPassword, "123456");
        tap(R.id.buttonConfirm);
        assertTrue(app.runUntil(login::isFinishing, 8000));
        // Clears only the in-memory user, so the next start must log in from the token saved by
        // the earlier login.
        MyApplication.getInstance().getDataManager().setItemUser(null);
        app.start();
        // Waits for the start to restore the user, not just for MainActivity to appear.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && user() != null, 20000));
        assertEquals("tk-demo-3", user().getAccessToken());
    }
}
