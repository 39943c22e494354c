/*
 * Runs the login flows end to end under Robolectric, with native graphics and a fixed phone-sized
 * screen so that screenshots can be taken. A phone and password login from the main screen's
 * person tab is checked against the saved access token, the person tab's id and user name, and the
 * absence of a PASSWORD_TT preference, then logged out. A Facebook sign-in through the
 * FacebookSignIn shadow is played three ways: cancelled, as a new account taken through phone
 * entry, OTP and new password, and as a returning account after logout. openLogin, tapLogin and
 * logout are shared steps, and each one waits with runUntil before the next click because screens
 * and dialogs appear asynchronously.
 */
package vn.galnodex.istudiocafe.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.FacebookSignIn;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** From the main screen's person button to the login screen, logged in with phone and password (the admin's account tab), and out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class UserLoginTest {
    /** The person tab of the main screen, then its login button. */
    private static void openLogin(AppRun app) {
        app.start();
        // Waits until MainActivity has wired its person button. A click before the listener is set
        // would do nothing, and the next wait would time out.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.buttonPerson).hasOnClickListeners(), 20000));
        app.current.findViewById(R.id.buttonPerson).performClick();
        tapLogin(app);
    }

    private static void tapLogin(AppRun app) {
        // textLogin may not exist in the current layout yet, so it is checked for null before
        // isShown.
        assertTrue(app.runUntil(() -> app.current.findViewById(R.id.textLogin) != null && app.current.findViewById(R.id.textLogin).isShown(), 5000));
        app.current.findViewById(R.id.textLogin).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserLoginActivity, 5000));
    }

    private static void logout(AppRun app) {
        app.current.findViewById(R.id.textLogout).performClick();
        // The wait's result is not asserted. The latest dialog is then used directly, and its left
        // button is the one that confirms logout, as the null user checked below shows.
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
        // The predicate is never true, so this simply runs the looper for 500 ms, letting the
        // logout finish before the user is checked.
        app.runUntil(() -> false, 500);
        assertNull(MyApplication.getInstance().getDataManager().getItemUser());
    }

    @Test
    public void logsInFromThePersonTabAndOut() throws Exception {
        AppRun app = new AppRun();
        openLogin(app);
        ((EditText) app.current.findViewById(R.id.editPhone)).setText("0900000002");
        ((EditText) app.current.findViewById(R.id.editPassword)).setText("123456");
        app.screenshot("login");
        app.current.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.texts().contains("Trần Thị Bình"), 10000));
        app.screenshot("person");
        // The token the server hands back for this account must be what SharedPreferencesManager
        // stored.
        assertEquals("tk-demo-2", SharedPreferencesManager.getAccessToken(app.current));
        assertEquals("2", ((TextView) app.current.findViewById(R.id.textPersonId)).getText().toString());
        assertEquals("binh", ((TextView) app.current.findViewById(R.id.textPersonUserName)).getText().toString());
        // Saving the signed-in user keeps no password on the device.
        ((BaseActivity) app.current).saveUser("0900000002", "123456", "2", 0, "tk-demo-2");
        assertNull(app.current.getSharedPreferences("CONFIG", 0).getString("PASSWORD_TT", null));

        logout(app);
        // Logout clears the stored access token as well as the in-memory user.
        assertNull(SharedPreferencesManager.getAccessToken(app.current));
    }

    /**
     * Facebook sign-in from the login screen: cancelled, it shows the app's message; a new account gives its phone,
     * the OTP and a password and is in with its Facebook id; logout revokes the token; the next sign-in is straight in.
     */
    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = FacebookSignIn.class)
    public void signsUpAndInWithFacebook() {
        AppRun app = new AppRun();
        openLogin(app);
        app.current.findViewById(R.id.buttonFacebook).performClick();
        // Null id, name and email play a cancelled sign-in, which the app answers with its
        // msg_process_error dialog.
        FacebookSignIn.signIn(app, null, null, null);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains(app.current.getString(R.string.msg_process_error)));
        // Dismissed so that the error dialog is not left showing over the second attempt.
        ShadowDialog.getLatestDialog().dismiss();

        app.current.findViewById(R.id.buttonFacebook).performClick();
        // The returned token is kept so that the test can later check that logout revoked it.
        String token = FacebookSignIn.signIn(app, "100045", "Trần Thị Bình", "binh@example.com");
        assertTrue(app.runUntil(() -> app.current instanceof UserEnterPhoneActivity, 8000));
        ((EditText) app.current.findViewById(R.id.editText)).setText("0911555666");
        app.current.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserOTPConfirmActivity, 8000));
        ((EditText) app.current.findViewById(R.id.editText)).setText(app.stub.otpSentTo("0911555666"));
        app.current.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserEnterNewPasswordActivity, 8000));
        ((EditText) app.current.findViewById(R.id.editPassword)).setText("abc123");
        ((EditText) app.current.findViewById(R.id.editConfirmPassword)).setText("abc123");
        app.current.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.texts().contains("Trần Thị Bình"), 10000));
        // The new account carries the Facebook id as its social id.
        assertEquals("100045", MyApplication.getInstance().getDataManager().getItemUser().getSocialId());

        logout(app);
        // Revocation happens after logout returns, so it is polled for up to 3 s.
        assertTrue(app.runUntil(() -> !app.stub.facebookTokenValid(token), 3000));
        // The app is already running and back on the person tab, so only the login tap is
        // repeated, not openLogin.
        tapLogin(app);
        app.current.findViewById(R.id.buttonFacebook).performClick();
        FacebookSignIn.signIn(app, "100045", "Trần Thị Bình", "binh@example.com");
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.texts().contains("Trần Thị Bình"), 10000));
        // The same Facebook id goes straight to the main screen, with the phone registered
        // earlier, which shows that the account was linked at sign-up.
        assertEquals("0911555666", MyApplication.getInstance().getDataManager().getItemUser().getPhone());
    }
}
