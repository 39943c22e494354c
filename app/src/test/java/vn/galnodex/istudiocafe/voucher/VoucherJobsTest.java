package vn.galnodex.istudiocafe.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.activity.VoucherActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** Jobs 38-42 from the app's start, logged in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VoucherJobsTest {

    /** Starts the app with the account's token stored, as after an earlier login, and waits for the main screen. */
    static AppRun loggedIn(String phone, String token) {
        AppRun app = new AppRun();
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), phone, token);
        app.start();
        assertTrue("logged in on the main screen", app.runUntil(() -> app.current instanceof MainActivity
                && MyApplication.getInstance().getDataManager().getItemUser() != null, 20000));
        return app;
    }

    /** The voucher area from the top bar's voucher button. */
    static VoucherActivity openVouchers(AppRun app) {
        app.current.findViewById(R.id.buttonVoucher).performClick();
        assertTrue("voucher area", app.runUntil(() -> app.current instanceof VoucherActivity, 5000));
        return (VoucherActivity) app.current;
    }

    static boolean shows(AppRun app, String text) {
        return app.texts().contains(text);
    }

    static String dialogText(Dialog d) {
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    /** Taps the row of a list whose text holds the given words. */
    static boolean tapRow(AppRun app, String words) {
        return tapRow(app.current.getWindow().getDecorView(), words);
    }

    static boolean tapRow(View v, String words) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            for (int i = 0; i < rv.getChildCount(); i++) {
                StringBuilder b = new StringBuilder();
                collect(rv.getChildAt(i), b);
                if (b.toString().contains(words)) {
                    View root = rv.getChildAt(i).findViewById(R.id.layoutRoot);
                    return (root != null ? root : rv.getChildAt(i)).performClick();
                }
            }
        }
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (tapRow(((android.view.ViewGroup) v).getChildAt(i), words)) return true;
        return false;
    }

    @Test
    public void voucherAreaOpensAndDonatedVoucherIsAccepted() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        post(app, "v2.1/istudio/endow/voucher/user/increase", "access_token=tk-demo-3&voucherid=101&unique_id=U3001&phone_receive=0900000001");
        openVouchers(app);
        assertTrue(app.runUntil(() -> shows(app, "Giảm 20% cà phê"), 8000));
        assertTrue("donated dialog", app.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("đã tặng bạn"), 5000));
        app.screenshot("voucher-donated");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.buttonLeft).performClick();
        assertTrue(app.runUntil(() -> dialogText(ShadowDialog.getLatestDialog()).contains("Bạn đã nhận voucher"), 5000));
    }

    static String post(AppRun app, String path, String body) throws Exception {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(app.server + "/service-one.example/api/" + path)
                .post(okhttp3.RequestBody.create(body, okhttp3.MediaType.get("application/x-www-form-urlencoded"))).build()).execute();
        return r.body().string();
    }
}
