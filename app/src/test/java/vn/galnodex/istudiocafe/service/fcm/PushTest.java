/*
 * Exercises MyFirebaseMessagingService under Robolectric by calling onNewToken and
 * onMessageReceived directly. It reads the posted notifications from the shadow
 * NotificationManager and replays the saved intent of each one's content PendingIntent. Helpers
 * store an access token in the CONFIG preferences, build a RemoteMessage from key/value pairs, and
 * start the app through AppRun until MainActivity has a loaded user. Launching
 * HandleNotificationActivity with a tapped intent checks routing both cold, with no main screen,
 * and warm, with MainActivity already running.
 */
package vn.galnodex.istudiocafe.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.DetailNewsActivity;
import vn.galnodex.istudiocafe.activity.DetailVideoActivity;
import vn.galnodex.istudiocafe.activity.HandleNotificationActivity;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.model.ItemNews;

/** The device's token registered with the server; push messages shown and routed to their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PushTest {
    /**
     * The Robolectric application, shared by the preference writes and the notification lookups.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        MainActivity.Companion.setInstance(false); // a new process: the main screen is not running
    }

    /**
     * commit writes synchronously, so the token is stored before the next delivery or app start
     * reads it.
     */
    void login(String token) {
        ctx.getSharedPreferences("CONFIG", 0).edit().putString("ACCESS_TOKEN_TT", token).commit();
    }

    /** Hands the service a data message as Firebase's service does. */
    void deliver(String... keyValues) {
        Bundle data = new Bundle();
        // Keys and values alternate, so an odd number of arguments throws on the missing value;
        // each pair becomes one string entry of the message data.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // setupService creates and starts a fresh service for every delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    List<Notification> shown() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intent a tap on the latest notification sends. */
    Intent tap() {
        List<Notification> all = shown();
        // The last entry is taken as the newest notification; with none shown the index is -1 and
        // get throws.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    AppRun startLoggedIn() {
        login("tk-demo-1");
        AppRun app = new AppRun();
        app.start();
        // Waits up to 20000 ms for the main screen and for the user that the data manager loads
        // for the stored token.
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && MyApplication.getInstance().getDataManager().getItemUser() != null, 20000));
        return app;
    }

    @Test
    public void newTokenIsRegisteredAndLinkedToTheUser() {
        AppRun app = startLoggedIn();
        // The test waits for FCM_TOKEN instead of reading it at once, and then expects an ID from
        // the server stored beside it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        SharedPreferences fcm = ctx.getSharedPreferences("FCM", 0);
        assertTrue(app.runUntil(() -> "fcm-token-1".equals(fcm.getString("FCM_TOKEN", null)), 5000));
        String id = fcm.getString("ID", null);
        assertNotNull("the id the server gave the device", id);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-2"); // a later refresh updates the same device
        assertTrue(app.runUntil(() -> "fcm-token-2".equals(fcm.getString("FCM_TOKEN", null)), 5000));
        assertEquals(id, fcm.getString("ID", null));
    }

    @Test
    public void newsTapStartsColdThroughSplash() {
        AppRun app = new AppRun();
        // No login and no app start: the tap below is the first thing that runs in the app, and
        // the message title becomes the notification title.
        deliver("card_type", "news", "type", "news", "news_id", "1", "title", "Tin mới", "body", "Không gian âm nhạc mới");
        assertEquals("Tin mới", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        app.launch(HandleNotificationActivity.class, tap());
        assertTrue(app.runUntil(() -> app.current instanceof DetailNewsActivity, 20000));
        // The detail receives an ItemNews in its data extra whose id is the message's news_id.
        assertEquals("1", ((ItemNews) app.current.getIntent().getParcelableExtra("data")).id);
    }

    @Test
    public void eachNewsNotificationOpensItsOwnItem() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (String id : new String[]{"1", "2"}) {
            Bundle data = new Bundle();
            data.putString("card_type", "news");
            data.putString("news_id", id);
            data.putString("title", "Tin " + id);
            // One service instance gets both messages, yet each notification keeps its own content
            // intent, so the first still carries id 1 after the second arrives.
            service.onMessageReceived(new RemoteMessage(data));
        }
        assertEquals(2, shown().size());
        Intent first = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        assertEquals("1", ((ItemNews) first.getParcelableExtra("data")).id);
    }

    @Test
    public void tapsRouteWarmToTheirScreens() {
        AppRun app = startLoggedIn();
        MainActivity main = (MainActivity) app.current;
        // The interactive card selects page 2 of the running main screen's ViewPager; the video
        // card below, with a news_id, opens the video detail.
        deliver("card_type", "interactive", "title", "Đang phát trực tiếp");
        app.launch(HandleNotificationActivity.class, tap());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(app.runUntil(() -> pager.getCurrentItem() == 2, 5000));
        deliver("card_type", "video", "news_id", "11", "title", "Video mới");
        app.launch(HandleNotificationActivity.class, tap());
        assertTrue(app.runUntil(() -> app.current instanceof DetailVideoActivity, 10000));
    }

    @Test
    public void voucherInTheForegroundBecomesTheInAppDialog() {
        AppRun app = startLoggedIn();
        // Counted before delivery, so earlier notifications do not affect the check that a
        // foreground voucher posts none.
        int before = shown().size();
        deliver("card_type", "voucher", "type", "voucher", "type_voucher", "2", "title", "Voucher", "body", "Bạn vừa nhận voucher Giảm 20% cà phê");
        // The body text is searched through the dialog's decor view, since it sits in some
        // TextView inside it.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bạn vừa nhận voucher Giảm 20% cà phê"), 5000));
        assertEquals(before, shown().size());
    }

    @Test
    public void eachCardTypeRoutesItsTap() {
        // Every case runs with a stored token, so voucher and chat messages are not dropped.
        login("tk-demo-1");
        // Each row gives the card_type sent, the action the tap intent must carry, and the class
        // expected in its data extra, or null when none is checked; for example, the news row
        // expects action news and an ItemNews.
        String[][] cases = {{"news", "news", "vn.galnodex.istudiocafe.model.ItemNews"}, {"video", "video", "vn.galnodex.istudiocafe.model.ItemNews"},
                {"forum", "forum", null}, {"interactive", "interactive", null}, {"openapp", "openapp", null}, {"voucher", "VOUCHER_TYPE", null}};
        // a voucher message without type_voucher is type 1: a donated voucher, carried in "data"
        for (String[] c : cases) {
            deliver("card_type", c[0], "news_id", "1", "title", c[0]);
            Intent tap = tap();
            assertEquals(c[0], HandleNotificationActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(c[1], tap.getAction());
            // Rows without a data class check type_show_notify instead, except openapp and
            // voucher, which get neither check here.
            if (c[2] != null) assertEquals(c[2], tap.getParcelableExtra("data").getClass().getName());
            else if (!c[0].equals("openapp") && !c[0].equals("voucher")) assertEquals(c[0], tap.getStringExtra("type_show_notify"));
        }
        // The chat message's data field is a JSON string, and the tap intent carries it parsed
        // into an ItemChat.
        deliver("card_type", "chat", "type", "chat", "title", "Hỗ trợ", "data", "{\"voucherid\":\"101\",\"userid\":\"1\",\"content\":\"Chào bạn\",\"type\":0}");
        assertEquals("vn.galnodex.istudiocafe.voucher.chatsupport.ItemChat", tap().getParcelableExtra("data").getClass().getName());
        deliver("card_type", "updateapp", "title", "Cập nhật");
        // The update card's tap points at the store page built from this app's package name.
        assertEquals("market://details?id=" + ctx.getPackageName(), tap().getDataString());
    }

    @Test
    public void voucherAndChatAreDroppedWithoutAStoredToken() {
        deliver("card_type", "voucher", "type", "voucher", "type_voucher", "2", "title", "Voucher");
        deliver("card_type", "chat", "type", "chat", "title", "Hỗ trợ", "data", "{\"type\":0}");
        deliver("card_type", "news", "news_id", "1");
        // Voucher and chat need the stored token, and a news message without a title is not posted
        // either, so none of the three shows.
        assertEquals(0, shown().size());
        deliver("card_type", "news", "news_id", "1", "title", "Tin");
        // The same news message with a title is posted, so the title was what kept it back.
        assertEquals(1, shown().size());
    }

    /**
     * Depth-first search for any TextView whose text contains the string, stopping at the first
     * hit.
     */
    static boolean hasText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
