/*
 * Exercises the profile tab after a real login through UserLoginActivity with a seeded phone and
 * password. The app is then started again so it signs in by itself, the person button is tapped,
 * and the fragment is kept in person. The tests edit the profile, cancel an update, and upload
 * avatars from the gallery and the camera. For the uploads they call onRequestPermissionsResult
 * directly and feed back activity results. Other tests change the password and open the referrals
 * sheet and the vouchers. Outcomes are read from the latest toast and from the ItemUser held by
 * the application's data manager.
 */
package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.activity.VoucherActivity;
import vn.galnodex.istudiocafe.activity.user.UserEnterNewPasswordActivity;
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.model.ItemUser;

/** The profile tab opened from the main screen's person button, logged in. */
@RunWith(RobolectricTestRunner.class)
public class TabPersonFragmentTest {
    /**
     * Both fields are set by openLoggedIn, and every test calls it before touching app or person.
     */
    private AppRun app;
    private TabPersonFragment person;

    /** Logged in as the seed's first user, then the app started again (auto-login) and the person tab opened. */
    private void openLoggedIn() {
        openLoggedIn("0900000001");
    }

    private void openLoggedIn(String phone) {
        app = new AppRun();
        // Login runs before start, so the restarted app finds the session and signs in on its own,
        // as the docstring above describes.
        UserLoginActivity login = app.launch(UserLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText("123456");
        login.findViewById(R.id.buttonConfirm).performClick();
        // The login screen finishing is taken as the sign that the phone and password were
        // accepted.
        assertTrue(app.runUntil(login::isFinishing, 8000));
        app.start();
        // The wait covers the click listener as well as the activity, because performClick on the
        // button before its listener is set would do nothing.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && app.current.findViewById(R.id.buttonPerson).hasOnClickListeners(), 20000));
        app.current.findViewById(R.id.buttonPerson).performClick();
        // A shown logout text means the profile view for a signed-in user is on screen, not just
        // created.
        assertTrue(app.runUntil(() -> app.current.findViewById(R.id.textLogout) != null && app.current.findViewById(R.id.textLogout).isShown(), 5000));
        person = ((MainActivity) app.current).getTabPersonFragment();
    }

    private ItemUser user() {
        // The application's in-memory user is what the assertions read after each server answer.
        return MyApplication.getInstance().getDataManager().getItemUser();
    }

    @Test
    public void editsTheProfile() {
        openLoggedIn();
        // The first tap on the edit button makes the fields editable; a second tap below sends
        // them.
        app.current.findViewById(R.id.buttonEdit).performClick();
        ((EditText) app.current.findViewById(R.id.textPersonFullName)).setText("An Nguyễn");
        ((EditText) app.current.findViewById(R.id.textPersonJob)).setText("Bác sĩ");
        app.current.findViewById(R.id.buttonEdit).performClick();
        // The success toast marks the server's answer; only after it is the stored user checked.
        assertTrue(app.runUntil(() -> "Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("Bác sĩ", user().getJob());
        assertTrue(app.texts().contains("An Nguyễn"));
    }

    @Test
    public void cancellingTheUpdateLeavesTheProfileAsItWas() {
        openLoggedIn();
        app.current.findViewById(R.id.buttonEdit).performClick();
        ((EditText) app.current.findViewById(R.id.textPersonJob)).setText("Bác sĩ");
        app.current.findViewById(R.id.buttonEdit).performClick();
        ShadowDialog.getLatestDialog().cancel(); // the loading dialog, cancelled with back
        // The condition is never true, so this just runs the looper for the full three seconds,
        // letting any late response arrive before the checks.
        app.runUntil(() -> false, 3000);
        // "Kỹ sư" is the seeded job, so the cancelled request left the user unchanged.
        assertEquals("Kỹ sư", user().getJob());
        assertFalse("Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aProfileWithoutBirthdayOrGenderSavesThemEmpty() {
        openLoggedIn("0900000002"); // the seed gives this user no birthday and no gender
        app.current.findViewById(R.id.buttonEdit).performClick();
        ((EditText) app.current.findViewById(R.id.textPersonJob)).setText("Quản lý");
        app.current.findViewById(R.id.buttonEdit).performClick();
        assertTrue(app.runUntil(() -> "Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals("Quản lý", user().getJob());
        // Birthday and gender come back as empty strings, not null.
        assertEquals("", user().getBirthday());
        assertEquals("", user().getGender());
    }

    @Test
    public void uploadsAnAvatarFromTheGalleryAndTheCamera() throws Exception {
        openLoggedIn();
        // The permission callback is called by the test itself below, so both permissions are
        // granted up front in the shadow application.
        shadowOf(app.current.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picked = new File(app.current.getCacheDir(), "picked.png");
        picture(picked);
        // 201 is the code the fragment answers by starting a gallery pick, as the next intent's
        // ACTION_PICK shows.
        person.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(app.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's URI is handed back as the gallery result; its upload sets the avatar
        // to a URL under /media/up/.
        shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(app.runUntil(() -> user().getAvatar().contains("/media/up/"), 8000));
        // Kept so the camera upload can be told apart by a different avatar URL.
        String fromGallery = user().getAvatar();

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers a fake activity that handles ACTION_IMAGE_CAPTURE, so the capture intent
        // resolves in Robolectric's package manager.
        shadowOf(app.current.getPackageManager()).addResolveInfoForIntent(capture, camera);
        person.onRequestPermissionsResult(202, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shot = shadowOf(app.current).getNextStartedActivity();
        // The capture intent must name an output URI for the camera to write into.
        assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File[] taken = app.current.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // The fragment made the output file in the app's pictures directory; the last listed file
        // is taken as it and given a picture, as a camera would write one.
        picture(taken[taken.length - 1]);
        // The result carries no data, as with a camera writing to EXTRA_OUTPUT, so the uploaded
        // image has to come from the output file.
        shadowOf(app.current).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(app.runUntil(() -> user().getAvatar().contains("/media/up/") && !user().getAvatar().equals(fromGallery), 8000));
    }

    /** The texts of the referred-users sheet, a dialog over the main screen. */
    private String sheetTexts() {
        StringBuilder out = new StringBuilder();
        // Only child fragments with a view add text; the referrals sheet is a dialog fragment in
        // person's child manager.
        for (androidx.fragment.app.Fragment f : person.getChildFragmentManager().getFragments()) if (f.getView() != null) out.append(AppRun.texts(f.getView()));
        return out.toString();
    }

    private static void picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64 by 64 opaque single-colour bitmap; PNG is lossless, so the quality value of 100 has
        // no effect on it.
        bitmap.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void changesThePassword() {
        openLoggedIn();
        app.current.findViewById(R.id.layoutPersonChangePassword).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof UserEnterNewPasswordActivity, 5000));
        ((EditText) app.current.findViewById(R.id.editPassword)).setText("matkhau9");
        ((EditText) app.current.findViewById(R.id.editConfirmPassword)).setText("matkhau8");
        // A confirmation that differs from the new password keeps the confirm button disabled.
        assertFalse(app.current.findViewById(R.id.buttonConfirm).isEnabled());
        ((EditText) app.current.findViewById(R.id.editConfirmPassword)).setText("matkhau9");
        app.current.findViewById(R.id.buttonConfirm).performClick();
        // A successful change returns to MainActivity, after which the success toast is checked.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity, 8000));
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast());

        // Logging in again with the new password shows the server stored it; the old one is not
        // tried.
        UserLoginActivity login = app.launch(UserLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editPhone)).setText("0900000001");
        ((EditText) login.findViewById(R.id.editPassword)).setText("matkhau9");
        login.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(app.runUntil(login::isFinishing, 8000));
    }

    @Test
    public void vouchersRowAndReferredUsers() {
        openLoggedIn();
        app.current.findViewById(R.id.layoutPersonListUserShare).performClick();
        // The referred user's name appearing in the sheet shows its list loaded.
        assertTrue(app.runUntil(() -> sheetTexts().contains("Lê Minh Châu"), 8000));
        ((androidx.fragment.app.DialogFragment) person.getChildFragmentManager().getFragments().get(0)).dismiss();
        // The sheet is dismissed just above, so the vouchers row is tapped on the profile itself.
        app.current.findViewById(R.id.layoutPersonMyVoucher).performClick();
        assertTrue(app.runUntil(() -> app.current instanceof VoucherActivity, 8000));
    }
}
