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
