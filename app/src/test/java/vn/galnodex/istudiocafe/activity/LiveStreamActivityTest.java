package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.util.JsonParser;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/**
 * The live stream page with its game panel on the show's wss:// socket (the stand-in's TLS side). Only
 * TabHomeFragment.initHomeLayout(String, JSONObject), which nothing calls, opens it: the Home slider's live item
 * moves to the Live tab. So the page is opened with the Home feed's live item, as that code would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveStreamActivityTest {
    @Test
    public void liveItemsPagePanelConnectsOverWss() throws Exception {
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        AppRun app = new AppRun();
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity && MyApplication.getInstance().getDataManager().getItemUser() != null, 30000));
        JSONArray cards;
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(app.server + "/service-two.example/api/v2/apphome").openStream(), "UTF-8")) {
            cards = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("result");
        }
        ItemNews live = JsonParser.Companion.parseItemNewsList(app.current, cards.getJSONObject(0).getJSONArray("data")).get(0);
        assertTrue(live.interactive, Boolean.TRUE.equals(live.isLive) && live.interactive.startsWith("wss://127.0.0.1:"));
        app.launch(LiveStreamActivity.class, new Intent(app.current, LiveStreamActivity.class).putExtra("data", live));
        assertTrue("the panel's game menu comes with the show's REGISTER", app.runUntil(() -> {
            RecyclerView menu = app.current.findViewById(R.id.rcvGame);
            return menu != null && menu.getChildCount() > 0;
        }, 40000));
    }
}
