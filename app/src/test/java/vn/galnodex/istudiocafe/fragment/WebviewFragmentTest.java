package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** The forum tab opens the signed-in user's forum page (or the default forum) and offers the camera to its file inputs. */
@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest {
    @Test
    public void forumTabOpensTheUsersForum() {
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        MainActivity main = (MainActivity) app.current;
        assertTrue(app.runUntil(() -> MyApplication.getInstance().getDataManager().getItemUser() != null, 10000));
        main.moveToTab(1);
        WebviewFragment forum = (WebviewFragment) main.getFragmentList().get(1);
        assertTrue(app.runUntil(() -> forum.getView() != null
                && shadowOf((WebView) forum.requireView().findViewById(R.id.webView)).getLastLoadedUrl() != null, 10000));
        assertEquals(app.server + "/media/forum.html",
                shadowOf((WebView) forum.requireView().findViewById(R.id.webView)).getLastLoadedUrl());
        // a photo for the page's file input: the camera gets a content URI it can write to (a file:// one throws on API 24+)
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent camera = (Intent) forum.checkIntentView("image/*").getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }
}
