package vn.galnodex.istudiocafe.zinteractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import vn.galnodex.interactive.git.GitCategoryFragment;
import vn.galnodex.interactive.git.GitFragment;
import vn.galnodex.interactive.guide.GuideFragment;
import vn.galnodex.interactive.vote.VoteFragment;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment;
import vn.galnodex.istudiocafe.zinteractive.webGame.WebGameFragment;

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
        assertTrue(LivePanel.texts(vote.requireView()).contains("Ca khúc bạn thích nhất?"));
        List<View> rows = LivePanel.all(vote.requireView(), R.id.layoutRoot);
        rows.get(rows.size() - 2).performClick();
        assertTrue(live.bubble("Bình chọn thành công").contains("Bình chọn thành công"));
        live.app.runUntil(() -> LivePanel.texts(vote.requireView()).contains("100.0 %"), 10000);
        String shown = LivePanel.texts(vote.requireView());
        System.out.println("== vote\n" + shown);
        assertTrue(shown, shown.contains("100.0 %") && shown.contains("0.0 %"));
        live.app.screenshot("live2-vote");
        rows.get(rows.size() - 1).performClick();
        assertTrue(live.bubble("đã bình chọn rồi").contains("Bạn đã bình chọn rồi"));
    }

    @Test
    public void giftShopSendsAGiftAndChargesChips() throws Exception {
        LivePanel live = new LivePanel().open("0900000003", "tk-demo-3");
        for (String answer : new String[]{"Đã gửi quà Bó hoa", "không đủ chip"}) {
            live.menu("Gift").performClick();
            GitFragment shop = live.await(GitFragment.class);
            assertNotNull("the gift shop opens", shop);
            live.app.runUntil(() -> live.find(GitCategoryFragment.class) != null && LivePanel.texts(live.find(GitCategoryFragment.class).requireView()).contains("50 Chip"), 8000);
            View bouquet = null;
            for (View v : LivePanel.all(live.find(GitCategoryFragment.class).requireView(), R.id.layoutRoot)) if (LivePanel.texts(v).contains("50 Chip")) bouquet = v;
            assertNotNull("the gifts of the first category show", bouquet);
            bouquet.performClick();
            assertTrue("50 chips spent, the second is refused", live.bubble(answer).contains(answer));
        }
    }

    @Test
    public void emotionGameOpensFromThePresenter() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.push(null, "{\"service\":\"EMOTION2\",\"key\":\"EMOTION-START\",\"message\":\"Chấm điểm tiết mục!\",\"data\":{\"ID\":\"1\",\"Name\":\"Diễm xưa\"}}");
        EmotionFragment emotion = live.await(EmotionFragment.class);
        assertNotNull("the emotion sheet opens", emotion);
        live.app.runUntil(() -> false, 3000);
        System.out.println("== emotion\n" + LivePanel.texts(emotion.requireView()));
        live.app.screenshot("live2-emotion");
    }

    @Test
    public void noticeShowsAsABubble() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.push("notify", null);
        assertTrue(live.bubble("5 phút").contains("Chương trình sẽ bắt đầu sau 5 phút!"));
    }

    @Test
    public void webGameOpensFromThePresenter() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.push(null, "{\"service\":\"WEBGAME\",\"key\":\"WEBGAME-START\",\"message\":\"\",\"data\":{\"url\":\"" + live.app.server + "/media/game.html?\",\"Name\":\"FLAPPY BIRD\",\"StopGame\":\"2099-01-01T00:00:00\"}}");
        WebGameFragment game = live.await(WebGameFragment.class);
        assertNotNull("the web game opens", game);
        live.app.runUntil(() -> false, 2000);
        live.app.screenshot("live2-webgame");
    }

    @Test
    public void guideOpensFromTheMenu() throws Exception {
        LivePanel live = new LivePanel().open("0900000001", "tk-demo-1");
        live.menu("guide").performClick();
        GuideFragment guide = live.await(GuideFragment.class);
        assertNotNull("the guide opens", guide);
        live.app.runUntil(() -> LivePanel.texts(guide.requireView()).contains("Thử thách IQ"), 5000);
        String shown = LivePanel.texts(guide.requireView());
        System.out.println("== guide\n" + shown);
        assertTrue(shown, shown.contains("Chat"));
    }
}
