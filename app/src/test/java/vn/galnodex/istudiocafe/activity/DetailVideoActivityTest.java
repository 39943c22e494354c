package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.fragment.PlayerFragment;
import vn.galnodex.istudiocafe.model.ItemNews;

/** Jobs 10 and 11: video detail with its related videos, and the player on YouTube VOD and live links. */
@RunWith(RobolectricTestRunner.class)
public class DetailVideoActivityTest {
    AppRun app = new AppRun();

    MainActivity main() {
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        return (MainActivity) app.current;
    }

    static String playing(android.view.View a) {
        Player p = ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
        return p == null || p.getCurrentMediaItem() == null ? "" : String.valueOf(p.getCurrentMediaItem().localConfiguration.uri);
    }

    /** Taps the row showing a text, as a finger would: the first clickable view around it. */
    static boolean tapRow(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            for (android.view.View p = v; p != null; p = p.getParent() instanceof android.view.View ? (android.view.View) p.getParent() : null)
                if (p.isClickable()) return p.performClick();
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (tapRow(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void videoPlaysThroughTheExtractorAndARelatedVideoReplacesIt() {
        ItemNews item = new ItemNews();
        item.id = "12";
        item.contentType = "video";
        main().goDetailNewsActivity(item);
        assertTrue(app.runUntil(() -> app.current instanceof DetailVideoActivity, 20000));
        DetailVideoActivity video = (DetailVideoActivity) app.current;
        boolean shown = app.runUntil(() -> app.texts().contains("Hậu trường buổi diễn") && app.texts().contains("Live acoustic tại iStudio"), 30000);
        assertTrue(app.texts(), shown);
        boolean vod = app.runUntil(() -> video.getPlayerFragment() != null && playing(video.getPlayerFragment().requireView()).contains("yt-stubvod01.mp3?itag=22"), 30000);
        assertTrue("playing: " + (video.getPlayerFragment() == null ? "no player" : playing(video.getPlayerFragment().requireView())), vod);

        assertTrue(tapRow(video.findViewById(R.id.viewPager), "Live acoustic tại iStudio"));
        boolean related = app.runUntil(() -> "Live acoustic tại iStudio".contentEquals(((android.widget.TextView) video.findViewById(R.id.textTitle)).getText()) && playing(video.getPlayerFragment().requireView()).endsWith("/media/clip.mp3"), 30000);
        assertTrue(playing(video.getPlayerFragment().requireView()) + "\n" + app.texts(), related);
    }

    @Test
    public void aYoutubeLiveLinkPlaysItsHlsManifest() {
        MainActivity main = main();
        PlayerFragment player = new PlayerFragment();
        Bundle b = new Bundle();
        b.putString("YOUTUBE_URL", "https://www.youtube.com/watch?v=live01");
        b.putBoolean("isLiveStream", true);
        b.putBoolean("IS_RUN_PLAY", true);
        b.putBoolean("isTabSelected", true);
        player.setArguments(b);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        assertTrue(playing(player.requireView()), app.runUntil(() -> playing(player.requireView()).endsWith("/media/live.m3u8"), 30000));
    }
}
