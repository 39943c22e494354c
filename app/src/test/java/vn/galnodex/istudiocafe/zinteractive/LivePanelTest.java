/*
 * Robolectric tests of the Live tab's panel on a fixed 411x891dp xxhdpi screen, with native
 * graphics so screenshots render. Each test starts from a `Live` helper built with `true` or
 * `false` and, in one case, an extra `"1"`. The tests drive the UI and send messages through
 * `live.push` or `live.viewer(...).send`, then poll with `runUntil` until the expected state
 * appears. The shared helpers are `page` and `frame`: `page` waits for the live page's login
 * prompt, and `frame` Base64-encodes a JSON message for `send`.
 */
package vn.galnodex.istudiocafe.zinteractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import vn.galnodex.interactive.chat.ChatFragment;
import vn.galnodex.interactive.fragment.AccountFragment;
import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity;
import vn.galnodex.istudiocafe.fragment.InteractiveLiveStreamFragment;

/** The live page and its panel: the login gate, one session, the realtime link, chat and the account sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LivePanelTest {
    @Test
    public void liveTabShowsThePanelWithItsMenuAndPlayers() throws Exception {
        Live live = new Live(true);
        assertNotNull("the panel opens for the logged-in user", live.panel);
        // the history and the player count come from their own requests, the count polled each second
        String[] panel = {""};
        // The one-element array lets the lambda keep the last texts it read, so a failure message
        // shows what the panel actually showed. In the pattern, `(?s)` lets `.*` cross line
        // breaks. `[1-9]` requires a player count starting with a non-zero digit on the line after
        // the player label, followed later by the greeting.
        boolean shown = live.app.runUntil(() -> (panel[0] = AppRun.texts(live.panel.requireView())).matches("(?s).*Nguyễn Văn An \\(ID: 1\\)\nNgười chơi: \n[1-9].*Chào mọi người!.*"), 30000);
        assertTrue(panel[0], shown);
        // The menu is expected to hold exactly 12 items.
        assertEquals("the game menu from REGISTER", 12, ((RecyclerView) live.panel.requireView().findViewById(R.id.rcvGame)).getAdapter().getItemCount());
        live.app.screenshot("live");
    }

    @Test
    public void aRestoredPanelKeepsThePortOfItsArguments() throws Exception {
        Live live = new Live(true);
        // The port is read before the simulated restore so it can be compared afterwards.
        String port = live.panel.getPORT();
        assertTrue("the panel has a port: " + port, port != null && !port.isEmpty());
        // what a restore hands the panel: the state it saved, its arguments kept
        Bundle saved = new Bundle();
        // Feeding the panel its own saved state through `onViewCreated` mimics a restore without
        // recreating the activity. The port must come out unchanged.
        live.panel.onSaveInstanceState(saved);
        live.panel.onViewCreated(live.panel.requireView(), saved);
        assertEquals(port, live.panel.getPORT());
    }

    @Test
    public void withoutLoginTheLivePageAsksToLogIn() {
        Live live = new Live(false);
        InteractiveLiveStreamFragment page = page(live);
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.layoutRequireLogin).getVisibility());
        page.requireView().findViewById(R.id.buttonLogin).performClick();
        // Robolectric records started intents instead of launching them, so the next recorded
        // activity must be the login screen.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(live.app.current).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondSessionIsRefused() {
        // the same account already in the show elsewhere: the app logs out instead of joining
        Live live = new Live(true, "1");
        // Three outcomes are checked: no InteractiveFragment is attached anywhere in the tree, the
        // stored user is cleared, and the page falls back to its login prompt.
        InteractiveLiveStreamFragment page = page(live);
        assertEquals(null, Live.find(((FragmentActivity) live.app.current).getSupportFragmentManager(), vn.galnodex.istudiocafe.zinteractive.fragment.InteractiveFragment.class));
        assertEquals(null, vn.galnodex.istudiocafe.app.MyApplication.getInstance().getDataManager().getItemUser());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.layoutRequireLogin).getVisibility());
    }

    @Test
    public void serverDisconnectAsksAndReconnects() throws Exception {
        Live live = new Live(true);
        // The message is pushed as raw JSON (null sample), so the whole message is the POST body.
        live.push(null, "{\"service\":\"DISCONNECT\",\"key\":\"DISCONNECT\",\"message\":\"Phiên của bạn đã kết thúc\"}");
        String asked = live.dialogSays("Phiên của bạn đã kết thúc");
        assertTrue(asked, asked.contains("Phiên của bạn đã kết thúc") && asked.contains("Kết nối"));
        Dialog d = ShadowDialog.getLatestDialog();
        // `buttonRight` is the dialog's reconnect action. After it, the test waits until the
        // panel's `getDataSend()` is no longer empty.
        d.findViewById(R.id.buttonRight).performClick();
        assertTrue("the viewer is back in the show", live.app.runUntil(() -> !live.panel.getDataSend().isEmpty(), 20000));
        // back in, leaving the screen keeps the account signed in
        live.panel.getParentFragmentManager().beginTransaction().setMaxLifecycle(live.panel, androidx.lifecycle.Lifecycle.State.CREATED).commitNow();
        assertNotNull(vn.galnodex.istudiocafe.app.MyApplication.getInstance().getDataManager().getItemUser());
    }

    @Test
    public void chatGoesOutAndComesIn() throws Exception {
        Live live = new Live(true);
        // Clicks the `layoutRoot` of the first menu row; the test expects this to open the chat
        // sheet.
        Live.row(live.panel.requireView().findViewById(R.id.rcvGame), 0).findViewById(R.id.layoutRoot).performClick();
        ChatFragment chat = live.sheet(ChatFragment.class);
        assertNotNull("the chat sheet opens", chat);
        ((EditText) chat.requireView().findViewById(R.id.editChat)).setText("Xin chào cả nhà");
        chat.requireView().findViewById(R.id.buttonSend).performClick();
        // A second viewer, ID 2, sends its own frame. The message history must then hold both the
        // user's sent text and the other viewer's text.
        live.viewer("2", "Trần Thị Bình").send(frame("{\"service\":\"CHAT\",\"key\":\"CHAT-SEND\",\"data\":{\"message\":\"Chào An\"}}"));
        RecyclerView history = live.panel.requireView().findViewById(R.id.rcvMessage);
        assertTrue(live.app.runUntil(() -> AppRun.texts(history).contains("Xin chào cả nhà") && AppRun.texts(history).contains("Chào An"), 8000));
        live.app.screenshot("chat");
    }

    @Test
    public void accountSheetShowsTheGiftLog() throws Exception {
        // The gift frame is sent by a viewer with the same ID, 1, as the signed-in user. Its image
        // URL points at the local server's media path. Clicking the account sheet's `buttonGit`
        // must then put a gift line into the panel's message history.
        Live live = new Live(true);
        // a gift the user sent from another device
        live.viewer("1", "Nguyễn Văn An").send(frame("{\"service\":\"EMOTION\",\"key\":\"EMOTION-SEND\",\"data\":[{\"chip\":\"10\",\"name\":\"Hoa hồng\",\"filename\":\""
                + live.app.server + "/media/gf1_96x96.png\"}]}"));
        live.panel.requireView().findViewById(R.id.layoutAccount).performClick();
        AccountFragment account = live.sheet(AccountFragment.class);
        assertNotNull("the account sheet opens", account);
        Live.shot(account, "account");
        account.requireView().findViewById(R.id.buttonGit).performClick();
        RecyclerView history = live.panel.requireView().findViewById(R.id.rcvMessage);
        assertTrue(live.app.runUntil(() -> AppRun.texts(history).contains("đã tặng"), 8000));
    }

    /** The live page, once it shows its login prompt (or after 8 s). */
    static InteractiveLiveStreamFragment page(Live live) {
        // The array lets the lambda keep the last lookup. The method returns whatever was last
        // found, which may be null or a page whose prompt never became visible within 8000 ms.
        InteractiveLiveStreamFragment[] p = {null};
        live.app.runUntil(() -> (p[0] = Live.find(((FragmentActivity) live.app.current).getSupportFragmentManager(), InteractiveLiveStreamFragment.class)) != null
                && p[0].getView() != null && p[0].requireView().findViewById(R.id.layoutRequireLogin).getVisibility() == View.VISIBLE, 8000);
        return p[0];
    }

    static String frame(String json) {
        // UTF-8 bytes are encoded with standard Base64. For example, `{}` (bytes 0x7B 0x7D)
        // becomes `e30=`.
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
