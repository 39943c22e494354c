/*
 * Tests the news detail screen, opened through MainActivity with an id and the "news" content type
 * once the five tabs exist. Article "1" must show its title, use the text zoom saved in
 * preferences and load its body into the WebView as HTML data. Its share button must start a
 * chooser whose text ends with the article's media link, and the share is then checked by reading
 * the server's share count. Article "999" must end in the error dialog.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** News detail (web content, saved text size, share with share counting) and its failed load. */
@RunWith(RobolectricTestRunner.class)
public class DetailNewsActivityTest {
    AppRun app = new AppRun();

    DetailNewsActivity open(String id) {
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        ItemNews item = new ItemNews();
        item.id = id;
        item.contentType = "news";
        ((MainActivity) app.current).goDetailNewsActivity(item);
        assertTrue(app.runUntil(() -> app.current instanceof DetailNewsActivity, 5000));
        return (DetailNewsActivity) app.current;
    }

    @Test
    public void showsTheArticleInItsTextSizeAndSharesIt() throws Exception {
        // Saved before the screen opens, so the WebView's zoom is set from it; getTextZoom below
        // reads back the same 130.
        SharedPreferencesManager.saveDefaultWebviewFontSize(RuntimeEnvironment.getApplication(), 130);
        DetailNewsActivity news = open("1");
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("iStudio Café khai trương không gian âm nhạc mới"), 10000));
        WebView web = news.findViewById(R.id.webView);
        assertEquals(130, web.getSettings().getTextZoom());
        // The body goes in through loadDataWithBaseURL, so its text is looked for in what
        // Robolectric recorded for that call, not in the view texts.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Không gian mới mở cửa"));

        news.findViewById(R.id.textShare).performClick();
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT carries
        // the link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/media/n1.html"));
        // Gives the app's share request 1.5 s to reach the server before the count is read.
        app.runUntil(() -> false, 1500);
        // the stand-in counts shares; this read is the second share of the article
        try (Scanner s = new Scanner(new URL(app.server + "/base-api.example/api/v1/article/share?id=1").openStream(), "UTF-8")) {
            // The "\A" delimiter makes next() return the whole reply as one string.
            assertTrue(s.useDelimiter("\\A").next().contains("\"result\":2"));
        }
    }

    @Test
    public void aFailedLoadShowsItsDialog() {
        // No article has id 999, so the load fails.
        open("999");
        // The failure is found through the latest dialog's texts.
        assertTrue(app.runUntil(() -> AppRun.texts(ShadowDialog.getLatestDialog()).contains("Bài viết không tồn tại"), 10000));
    }
}
