/*
 * Robolectric tests of the live panel's games through LivePanel. Each test signs in a demo
 * account, then pushes a presenter message or clicks a menu row, waits for the matching sheet and
 * asserts on its texts, on dialog bubbles or on scores read back from the local server. Some tests
 * change the environment mid-run (network info, the server's guide data, a WebView's frame) and
 * check that a later tap still works. The shared helpers are `get`, `tap`, `withText` and
 * `sheetSays`. `get` reads a server path and yields "" on any error. `tap` clicks the nearest
 * clickable ancestor of the view with the exact text. `sheetSays` polls a sheet until it shows
 * some words.
 */
package vn.galnodex.istudiocafe.zinteractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;
import vn.galnodex.istudiocafe.AppRun;
import androidx.fragment.app.Fragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import vn.galnodex.interactive.git.GitCategoryFragment;
import vn.galnodex.interactive.git.GitFragment;
import vn.galnodex.interactive.group.GroupGameFragment;
import vn.galnodex.interactive.guide.GuideFragment;
import vn.galnodex.interactive.invite.InviteGameFragment;
import vn.galnodex.interactive.vote.VoteFragment;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.DetailNewsActivity;
import vn.galnodex.istudiocafe.activity.GameActivity;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment;
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment;
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameResultFragment;

/** The live panel's games 31-37, from the Live tab, with the stand-in presenter pushing each message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveShowGamesTest {
    @Test
    public void voteIsCountedOnceAndShowsItsPercentages() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.push("vote", null);
        VoteFragment vote = live.await(VoteFragment.class);
        assertNotNull("the vote sheet opens", vote);
        assertTrue(AppRun.texts(vote.requireView()).contains("Ca khúc bạn thích nhất?"));
        // Rows come back in tree order, so the last two `layoutRoot` views are the two choices.
        // The second-to-last is voted for first, and the last is tried afterwards and must be
        // refused.
        List<View> rows = LivePanel.all(vote.requireView(), R.id.layoutRoot);
        rows.get(rows.size() - 2).performClick();
        assertTrue(live.bubble("Bình chọn thành công").contains("Bình chọn thành công"));
        // The result is ignored here; the assertion below prints the sheet texts if 100.0 % and
        // 0.0 % never both appeared.
        live.app.runUntil(() -> AppRun.texts(vote.requireView()).contains("100.0 %"), 10000);
        String shown = AppRun.texts(vote.requireView());
        System.out.println("== vote\n" + shown);
        assertTrue(shown, shown.contains("100.0 %") && shown.contains("0.0 %"));
        live.app.screenshot("live2-vote");
        rows.get(rows.size() - 1).performClick();
        assertTrue(live.bubble("đã bình chọn rồi").contains("Bạn đã bình chọn rồi"));
    }

    @Test
    public void giftShopSendsAGiftAndChargesChips() throws Exception {
        LivePanel live = new LivePanel().open("0900000003", "tk-demo-3");
        // Runs the same purchase twice with a different expected answer. The shop is reopened from
        // the menu each round, the first tap on the 50-chip gift must be accepted, and the second
        // must be refused for too few chips.
        for (String answer : new String[]{"Đã gửi quà Bó hoa", "không đủ chip"}) {
            live.menu("Gift").performClick();
            GitFragment shop = live.await(GitFragment.class);
            assertNotNull("the gift shop opens", shop);
            live.app.runUntil(() -> live.find(GitCategoryFragment.class) != null && AppRun.texts(live.find(GitCategoryFragment.class).requireView()).contains("50 Chip"), 8000);
            View bouquet = null;
            // Keeps the last row that shows "50 Chip", not the first.
            for (View v : LivePanel.all(live.find(GitCategoryFragment.class).requireView(), R.id.layoutRoot)) if (AppRun.texts(v).contains("50 Chip")) bouquet = v;
            assertNotNull("the gifts of the first category show", bouquet);
            bouquet.performClick();
            assertTrue("50 chips spent, the second is refused", live.bubble(answer).contains(answer));
        }
    }

    @Test
    public void giftTappedOfflineLetsTheNextTapOpenTheShop() throws Exception {
        LivePanel live = new LivePanel().open("0900000003", "tk-demo-3");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info, the app sees no connection at the moment of the tap. The
        // original info is restored right after, and the 1000 ms run lets pending work finish
        // before checking that no shop opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        live.menu("Gift").performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        live.app.runUntil(() -> false, 1000);
        assertNull("offline, no shop opens", live.find(GitFragment.class));
        live.menu("Gift").performClick();
        assertNotNull("online again, the shop opens", live.await(GitFragment.class));
    }

    @Test
    public void emotionGameOpensFromThePresenter() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        // Only the sheet's opening is asserted; the 3000 ms run lets it load before its texts are
        // printed and a screenshot is taken.
        live.push(null, "{\"service\":\"EMOTION2\",\"key\":\"EMOTION-START\",\"message\":\"Chấm điểm tiết mục!\",\"data\":{\"ID\":\"1\",\"Name\":\"Diễm xưa\"}}");
        EmotionFragment emotion = live.await(EmotionFragment.class);
        assertNotNull("the emotion sheet opens", emotion);
        live.app.runUntil(() -> false, 3000);
        System.out.println("== emotion\n" + AppRun.texts(emotion.requireView()));
        live.app.screenshot("live2-emotion");
    }

    @Test
    public void noticeShowsAsABubble() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.push("notify", null);
        assertTrue(live.bubble("5 phút").contains("Chương trình sẽ bắt đầu sau 5 phút!"));
    }

    @Test
    public void guideOpensFromTheMenu() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        // Menu names match case-sensitively, so this is "guide", while other tests use "Gift" and
        // "CHAT".
        live.menu("guide").performClick();
        GuideFragment guide = live.await(GuideFragment.class);
        assertNotNull("the guide opens", guide);
        live.app.runUntil(() -> AppRun.texts(guide.requireView()).contains("Thử thách IQ"), 5000);
        String shown = AppRun.texts(guide.requireView());
        System.out.println("== guide\n" + shown);
        assertTrue(shown, shown.contains("Chat"));
    }

    @Test
    public void guideAnswerThatIsNoGuideListOpensNothingAndTheNextTapOpensTheGuide() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        // Reads the private `db` field of the server object, a Gson JsonObject. Swapping "guides"
        // for an array holding only the string "x" makes the guide answer not a list of guides.
        // The original array is kept and put back before the second tap.
        com.google.gson.JsonObject db = org.robolectric.util.ReflectionHelpers.getField(live.app.stub, "db");
        com.google.gson.JsonArray guides = db.getAsJsonArray("guides"), notGuides = new com.google.gson.JsonArray();
        notGuides.add("x");
        db.add("guides", notGuides);
        live.menu("guide").performClick();
        live.app.runUntil(() -> false, 2000);
        assertNull("no guide opens", live.find(GuideFragment.class));
        db.add("guides", guides);
        live.menu("guide").performClick();
        assertNotNull("the guide opens", live.await(GuideFragment.class));
    }

    /** The sheet of that type once it shows the words, and its texts. */
    static String sheetSays(LivePanel live, Class<? extends Fragment> type, String words) {
        // On timeout it returns whatever the sheet shows, or "" when the sheet or its view is
        // absent, so assertions can print the actual text.
        live.app.runUntil(() -> live.find(type) != null && live.find(type).getView() != null && AppRun.texts(live.find(type).requireView()).contains(words), 15000);
        return live.find(type) == null || live.find(type).getView() == null ? "" : AppRun.texts(live.find(type).requireView());
    }

    @Test
    public void groupTopListAndInviteOpenFromThePresenter() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        // GROUP-START carries "90" as its data. The expected top list must include an entry with
        // "01:".
        live.push(null, "{\"service\":\"GROUP\",\"key\":\"GROUP-START\",\"message\":\"\",\"data\":\"90\"}");
        String shown = sheetSays(live, GroupGameFragment.class, "Hội yêu nhạc");
        assertTrue("the top list comes from the game server: " + shown, shown.contains("Cà phê sáng") && shown.contains("01:"));
        live.push(null, "{\"service\":\"GROUP\",\"key\":\"GROUP-FINISH\",\"message\":\"\",\"data\":[{\"id\":\"2\",\"name\":\"Nhóm thắng cuộc\",\"total\":9,\"number_online\":4}]}");
        sheetSays(live, GroupGameFragment.class, "Nhóm thắng cuộc");
        // After the finish list appears, 4000 ms more are run and the sheet is read again. This
        // checks the finish groups were not replaced by the earlier top list.
        live.app.runUntil(() -> false, 4000);
        shown = sheetSays(live, GroupGameFragment.class, "Nhóm thắng cuộc");
        assertTrue("the finish shows the message's groups: " + shown, shown.contains("4 online") && !shown.contains("Hội yêu nhạc"));
        live.push(null, "{\"service\":\"GROUP\",\"key\":\"GROUP-STOP\",\"message\":\"\"}");
        assertTrue("the stop closes the sheet", live.app.runUntil(() -> live.find(GroupGameFragment.class) == null, 10000));
        live.push(null, "{\"service\":\"INVITE\",\"key\":\"INVITE-START\",\"message\":\"\",\"data\":\"30\"}");
        shown = sheetSays(live, InviteGameFragment.class, "Lê Minh Châu");
        // While inviting, the counts must be masked as "****", so "12" must not appear anywhere
        // yet.
        assertTrue("counts are hidden while inviting: " + shown, shown.contains("****") && shown.contains("ID:3") && !shown.contains("12"));
        live.push(null, "{\"service\":\"INVITE\",\"key\":\"INVITE-FINISH\",\"message\":\"\"}");
        // After INVITE-FINISH the test waits for "12" to appear. The ranking order is then checked
        // by comparing the names' `indexOf` positions.
        shown = sheetSays(live, InviteGameFragment.class, "12");
        assertTrue("the result ranks the presenters: " + shown, shown.indexOf("Nguyễn Văn An") < shown.indexOf("Lê Minh Châu") && shown.contains("7"));
    }

    @Test
    public void liveWebGameUploadsTheScoreAndTheFinishRanksIt() throws Exception {
        LivePanel live = new LivePanel().open("0900000003", "tk-demo-3");
        // The stop time lies far in the future so the sheet cannot close by time. The URL ends in
        // "?" because the app appends its own query, as the next test checks.
        live.push(null, "{\"service\":\"WEBGAME\",\"key\":\"WEBGAME-START\",\"message\":\"\",\"data\":{\"url\":\"" + live.app.server + "/media/game.html?\",\"Name\":\"FLAPPY BIRD\",\"StopGame\":\"2099-01-01T00:00:00\"}}");
        WebGameFragment game = live.await(WebGameFragment.class);
        live.app.runUntil(() -> false, 1500);
        WebView web = game.requireView().findViewById(R.id.webView);
        // Robolectric's WebView has no engine to take its frame (setFrame goes to it): on a device it fills the sheet
        org.robolectric.util.ReflectionHelpers.setField(web, "mRight", 1080);
        org.robolectric.util.ReflectionHelpers.setField(web, "mBottom", 1500);
        // The object registered under "Mobile" is called by reflection, the way the page's script
        // would call it, first with `score` and then with `died`.
        Object page = shadowOf(web).getJavascriptInterface("Mobile");
        page.getClass().getMethod("score", String.class).invoke(page, "25");
        page.getClass().getMethod("died", String.class).invoke(page, "25");
        // `get` yields "" on any failure, so polling just continues until the high-score list
        // holds "25" in quotes.
        live.app.runUntil(() -> get(live.app, "service-two.example/api/v2/webgame/hightScore?type=FLAPPY%20BIRD").contains("\"25\""), 20000);
        live.push(null, "{\"service\":\"WEBGAME\",\"key\":\"WEBGAME-FINISH\",\"message\":\"Kết thúc trò chơi!\"}");
        String shown = sheetSays(live, WebGameResultFragment.class, "25");
        assertTrue("the ranking has the uploaded score under the best: " + shown, shown.indexOf("42") < shown.indexOf("25") && shown.contains("Lê Minh Châu"));
        live.push(null, "{\"service\":\"WEBGAME\",\"key\":\"WEBGAME-STOP\",\"message\":\"Hẹn gặp lại!\"}");
        assertTrue(live.bubble("Hẹn gặp lại").contains("Hẹn gặp lại") && live.app.runUntil(() -> live.find(WebGameResultFragment.class) == null, 10000));
    }

    @Test
    public void liveWebGameClosesAtItsStopTimeAndSubmitsTheScore() throws Exception {
        LivePanel live = new LivePanel().open("0900000003", "tk-demo-3");
        // The stop time is formatted 6000 ms ahead, in local time without a zone and with an
        // English locale, in the same pattern the first web-game test uses.
        String stop = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ENGLISH).format(new java.util.Date(System.currentTimeMillis() + 6000));
        live.push(null, "{\"service\":\"WEBGAME\",\"key\":\"WEBGAME-START\",\"message\":\"\",\"data\":{\"url\":\"" + live.app.server + "/media/game.html?\",\"Name\":\"KNIFE HIT\",\"StopGame\":\"" + stop + "\"}}");
        WebGameFragment game = live.await(WebGameFragment.class);
        WebView web = game.requireView().findViewById(R.id.webView);
        // The loaded URL must be the pushed base followed by the URL-encoded user name, `id=3` and
        // an `avt` parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(live.app.server + "/media/game.html?name=" + android.net.Uri.encode("Lê Minh Châu") + "&id=3&avt="));
        Object page = shadowOf(web).getJavascriptInterface("Mobile");
        page.getClass().getMethod("score", String.class).invoke(page, "30");
        // The 30000 ms limit covers the 6 s until the stop time.
        assertTrue("the sheet closes at the stop time", live.app.runUntil(() -> live.find(WebGameFragment.class) == null, 30000));
        assertTrue("the score is submitted", live.app.runUntil(() -> get(live.app, "service-two.example/api/v2/webgame/hightScore?type=KNIFE%20HIT").contains("\"30\""), 10000));
    }

    @Test
    public void offlineGameOpensFromHomeWithTheTokenAndShowsItsLeaderboard() throws Exception {
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        AppRun app = new AppRun();
        app.start();
        // Besides the main screen and a stored user, the wait needs the home screen to list "Knife
        // Hit" before the Flappy Bird entry is tapped.
        app.runUntil(() -> app.current instanceof MainActivity && MyApplication.getInstance().getDataManager().getItemUser() != null && app.texts().contains("Knife Hit"), 30000);
        tap(app.current.getWindow().getDecorView(), "Flappy Bird");
        app.runUntil(() -> app.current instanceof GameActivity && ((GameActivity) app.current).getWebGameFragment().getView() != null, 10000);
        WebView web = ((GameActivity) app.current).getWebGameFragment().requireView().findViewById(R.id.webView);
        // An offline game loads the page with only the token as its query, so this comparison is
        // exact, not a prefix check.
        assertEquals(app.server + "/media/game.html?token=tk-demo-1", shadowOf(web).getLastLoadedUrl());
        app.current.findViewById(R.id.buttonRank).performClick();
        app.runUntil(() -> LivePanel.find(((FragmentActivity) app.current).getSupportFragmentManager(), WebGameResultFragment.class) != null, 10000);
        app.runUntil(() -> false, 1000);
        Fragment ranks = LivePanel.find(((FragmentActivity) app.current).getSupportFragmentManager(), WebGameResultFragment.class);
        String shown = AppRun.texts(ranks.requireView());
        // 42 must rank above 17, and no line may end in a bare 9.
        assertTrue(shown, shown.indexOf("42") < shown.indexOf("17") && shown.contains("Lê Minh Châu") && !shown.contains("9\n"));
        // a game played to its end: the page reports the score, which the next opening of the leaderboard shows
        ranks.requireView().findViewById(R.id.buttonClose).performClick();
        // The frame is set again before the page reports the score of 50.
        org.robolectric.util.ReflectionHelpers.setField(web, "mRight", 1080);
        org.robolectric.util.ReflectionHelpers.setField(web, "mBottom", 1500);
        Object page = shadowOf(web).getJavascriptInterface("Mobile");
        page.getClass().getMethod("score", String.class).invoke(page, "50");
        page.getClass().getMethod("died", String.class).invoke(page, "50");
        assertTrue(app.runUntil(() -> get(app, "service-two.example/api/v2/webgame/hightScore?type=FLAPPY%20BIRD").contains("\"50\""), 20000));
        app.current.findViewById(R.id.buttonRank).performClick();
        FragmentActivity game = (FragmentActivity) app.current;
        assertTrue(app.runUntil(() -> LivePanel.find(game.getSupportFragmentManager(), WebGameResultFragment.class) != null
                && AppRun.texts(LivePanel.find(game.getSupportFragmentManager(), WebGameResultFragment.class).requireView()).contains("50"), 10000));
        shown = AppRun.texts(LivePanel.find(game.getSupportFragmentManager(), WebGameResultFragment.class).requireView());
        // After 50 is uploaded it must rank above 17, and 42 must no longer be shown.
        assertTrue(shown, shown.indexOf("50") < shown.indexOf("17") && !shown.contains("42"));
    }

    @Test
    public void newsCardsShowInThePanelAndOpenTheirArticle() {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.app.current.findViewById(R.id.buttonMenu).performClick();
        live.app.runUntil(() -> false, 1000);
        // The option is tapped by its visible text in the window opened from `buttonMenu`, after a
        // 1000 ms run lets that window appear.
        tap(live.app.current.getWindow().getDecorView(), "Xem và đọc");
        live.app.runUntil(() -> AppRun.texts(live.panel.requireView().findViewById(R.id.layoutHomeContent)).contains("Bí quyết pha cà phê phin"), 20000);
        String shown = AppRun.texts(live.panel.requireView().findViewById(R.id.layoutHomeContent));
        assertTrue(shown, shown.contains("Tin mới") && shown.contains("Người chiến thắng") && shown.contains("Live acoustic tại iStudio"));
        // Polls the server's Connection path until it answers exactly "0".
        assertTrue("news mode leaves the show", live.app.runUntil(() -> get(live.app, "api.studio-games.example/api/galnodex/Connection").equals("0"), 10000));
        tap(live.panel.requireView().findViewById(R.id.layoutHomeContent), "Bí quyết pha cà phê phin");
        assertTrue(live.app.runUntil(() -> live.app.current instanceof DetailNewsActivity, 10000));
    }

    /**
     * Reads the whole body as one token through `\A`. Any exception, including an empty body,
     * gives "", which lets polling callers keep waiting.
     */
    static String get(AppRun app, String path) {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(app.server + "/" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    /** Taps the view showing that text (its nearest clickable parent). */
    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("shown: " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The climb stops at the first ancestor with a click listener, so a bare text view passes
        // the tap to the row that holds it.
        v.performClick();
    }

    static View withText(View v, String text) {
        // Matches the exact text only on visible views and never searches inside a hidden group.
        // The first match in depth-first order wins.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
