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
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** Job 19: from the main screen's person button to the login screen, logged in with phone and password (the admin's account tab), and out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class UserLoginTest {
    @Test
    public void logsInFromThePersonTabAndOut() throws Exception {
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.buttonPerson).hasOnClickListeners(), 20000));
        app.current.findViewById(R.id.buttonPerson).performClick();
        assertTrue(app.runUntil(() -> app.current.findViewById(R.id.textLogin) != null && app.current.findViewById(R.id.textLogin).isShown(), 5000));
        app.current.findViewById(R.id.textLogin).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserLoginActivity, 5000));
        ((EditText) app.current.findViewById(R.id.editPhone)).setText("0900000002");
        ((EditText) app.current.findViewById(R.id.editPassword)).setText("123456");
        app.screenshot("login");
        app.current.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.texts().contains("Trần Thị Bình"), 10000));
        app.screenshot("person");
        assertEquals("tk-demo-2", SharedPreferencesManager.getAccessToken(app.current));
        assertEquals("2", ((TextView) app.current.findViewById(R.id.textPersonId)).getText().toString());
        assertEquals("binh", ((TextView) app.current.findViewById(R.id.textPersonUserName)).getText().toString());

        app.current.findViewById(R.id.textLogout).performClick();
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
        app.runUntil(() -> false, 500);
        assertNull(MyApplication.getInstance().getDataManager().getItemUser());
        assertNull(SharedPreferencesManager.getAccessToken(app.current));
    }
}
