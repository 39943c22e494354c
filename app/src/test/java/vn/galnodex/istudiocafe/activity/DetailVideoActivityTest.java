/*
 * Tests video playback through DetailVideoActivity and PlayerFragment. main() brings up the main
 * screen with its five tabs. playing() reads the URI of the player's current media item, or ""
 * when there is no player or no item, so waits can poll it before playback starts. One test opens
 * video "12", waits for its played URL and then taps a related video's row. The other tests add a
 * PlayerFragment with arguments straight onto the main activity. They check a live YouTube link, a
 * live HLS stream, and which MediaSource class each kind of link gets.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.fragment.PlayerFragment;
import vn.galnodex.istudiocafe.model.ItemNews;

/** Video detail with its related videos, and the player on YouTube VOD and live links and the stream types. */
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
        // String.valueOf keeps a missing URI from throwing and turns it into "null".
        return p == null || p.getCurrentMediaItem() == null ? "" : String.valueOf(p.getCurrentMediaItem().localConfiguration.uri);
    }

    /** Taps the row showing a text, as a finger would: the first clickable view around it. */
    static boolean tapRow(android.view.View v, String text) {
        // contentEquals compares characters with any CharSequence, so a styled text still matches.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            // The walk stops at the first parent that is not a View, such as the window's root. If
            // no clickable view is met, the search goes on with the next siblings.
            for (android.view.View p = v; p != null; p = p.getParent() instanceof android.view.View ? (android.view.View) p.getParent() : null)
                if (p.isClickable()) return p.performClick();
        }
        // performClick's result is returned, so a clickable view with no click listener counts as
        // a miss, and the search continues elsewhere.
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
        // Both the video's own text and a related video's title must show before playback is
        // checked.
        boolean shown = app.runUntil(() -> app.texts().contains("Hậu trường buổi diễn") && app.texts().contains("Live acoustic tại iStudio"), 30000);
        assertTrue(app.texts(), shown);
        // getPlayerFragment() is null until the player is created, so the check comes first. The
        // played URL must carry the expected file and itag.
        boolean vod = app.runUntil(() -> video.getPlayerFragment() != null && playing(video.getPlayerFragment().requireView()).contains("yt-stubvod01.mp3?itag=22"), 30000);
        // The message reports what was playing, or "no player", when the wait runs out.
        assertTrue("playing: " + (video.getPlayerFragment() == null ? "no player" : playing(video.getPlayerFragment().requireView())), vod);

        // The related videos sit inside the view pager, so the search starts there.
        assertTrue(tapRow(video.findViewById(R.id.viewPager), "Live acoustic tại iStudio"));
        // Replaced means both changes happen: the title becomes the related video's title, and the
        // played URL ends with "/media/clip.mp3".
        boolean related = app.runUntil(() -> "Live acoustic tại iStudio".contentEquals(((android.widget.TextView) video.findViewById(R.id.textTitle)).getText()) && playing(video.getPlayerFragment().requireView()).endsWith("/media/clip.mp3"), 30000);
        assertTrue(playing(video.getPlayerFragment().requireView()) + "\n" + app.texts(), related);
    }

    @Test
    public void aYoutubeLiveLinkPlaysItsHlsManifest() {
        MainActivity main = main();
        PlayerFragment player = new PlayerFragment();
        Bundle b = new Bundle();
        // A YouTube link marked as a live stream; the player must end up on the server's HLS
        // manifest.
        b.putString("YOUTUBE_URL", "https://www.youtube.com/watch?v=live01");
        b.putBoolean("isLiveStream", true);
        b.putBoolean("IS_RUN_PLAY", true);
        b.putBoolean("isTabSelected", true);
        player.setArguments(b);
        // commitNow runs the transaction at once, so requireView() below already has the
        // fragment's view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        assertTrue(playing(player.requireView()), app.runUntil(() -> playing(player.requireView()).endsWith("/media/live.m3u8"), 30000));
    }

    @Test
    public void eachLinkGetsTheSourceOfItsStreamTypeAndALiveHlsStreamLoads() {
        MainActivity main = main();
        PlayerFragment player = new PlayerFragment();
        Bundle b = new Bundle();
        // A direct link to the server's live HLS stream, with no YouTube lookup in between.
        b.putString("data", app.server + "/media/live.m3u8");
        b.putBoolean("isLiveStream", true);
        b.putBoolean("IS_RUN_PLAY", true);
        b.putBoolean("isTabSelected", true);
        player.setArguments(b);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        Player p = ((PlayerView) player.requireView().findViewById(R.id.playerView)).getPlayer();
        // Loaded means the player has an HLS manifest and the current item is live.
        assertTrue(app.runUntil(() -> p.getCurrentManifest() instanceof HlsManifest && p.isCurrentMediaItemLive(), 30000));

        // Each link is paired with the simple class name its source must have. The rtmp link comes
        // last, so the check after the loop reads its source.
        String[][] links = {{"http://h/v.mpd", "DashMediaSource"}, {"http://h/s.ism/Manifest", "SsMediaSource"},
                {"http://h/v.m3u8", "HlsMediaSource"}, {"http://h/v.mp4", "ProgressiveMediaSource"}, {"rtmp://h/live/key", "ProgressiveMediaSource"}};
        MediaSource source = null;
        for (String[] link : links) {
            // buildMediaSource is reached by reflection, with each link and an empty second
            // argument.
            source = ReflectionHelpers.callInstanceMethod(player, "buildMediaSource",
                    ClassParameter.from(Uri.class, Uri.parse(link[0])), ClassParameter.from(String.class, ""));
            // The link is the message, so a failure names the link it failed on.
            assertEquals(link[0], link[1], source.getClass().getSimpleName());
            assertEquals(link[0], source.getMediaItem().localConfiguration.uri.toString());
        }
        // After the loop source holds the rtmp link's ProgressiveMediaSource. Its data source
        // factory must be RTMP's factory.
        assertTrue("rtmp:// is read through RTMP", ReflectionHelpers.getField(source, "dataSourceFactory") instanceof RtmpDataSource.Factory);
    }
}
