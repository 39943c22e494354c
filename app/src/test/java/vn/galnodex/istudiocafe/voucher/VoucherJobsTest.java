/*
 * Drives the voucher flows end to end under Robolectric, signed in by saving the account into
 * preferences and waiting for MainActivity with that phone's user loaded. Helpers open the voucher
 * area, find fragments by type, tap list rows or labels by their text, and poll with until's 30000
 * ms limit. Screen state is checked through AppRun.texts and the latest dialog, and server state
 * through direct HTTP calls to app.server. Peer opens a second WebSocket to the same server and
 * sends and reads Base64 JSON chat frames beside the app's SocketMangager connection. Calling
 * signIn again on the same AppRun switches to another account mid-test.
 */
package vn.galnodex.istudiocafe.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.activity.VoucherActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;
import vn.galnodex.istudiocafe.voucher.chatsupport.ChatConversationFragment;
import vn.galnodex.istudiocafe.voucher.chatsupport.SearchSupportFragment;
import vn.galnodex.istudiocafe.voucher.chatsupport.VoucherDialogFragment;

/** The voucher jobs from the app's start, logged in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VoucherJobsTest {

    /** Starts the app with the account's token stored, as after an earlier login, and waits for the main screen. */
    static AppRun loggedIn(String phone, String token) {
        AppRun app = new AppRun();
        signIn(app, phone, token);
        return app;
    }

    /** (Re)starts the app signed in as the account. */
    static void signIn(AppRun app, String phone, String token) {
        // Saving the phone and token before start is what makes the app come up signed in as that
        // account.
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), phone, token);
        app.start();
        // The loaded user's phone must also match, so after a switch the wait ends only once the
        // earlier user has been replaced; 40000 ms allows for a full start.
        assertTrue("logged in on the main screen", app.runUntil(() -> app.current instanceof MainActivity && !app.current.isFinishing()
                && MyApplication.getInstance().getDataManager().getItemUser() != null
                && phone.equals(MyApplication.getInstance().getDataManager().getItemUser().getPhone()), 40000));
    }

    /** The voucher area from the top bar's voucher button. */
    static VoucherActivity openVouchers(AppRun app) {
        // The button is looked up on whatever activity is current, so callers must be on the main
        // screen.
        app.current.findViewById(R.id.buttonVoucher).performClick();
        assertTrue("voucher area", app.runUntil(() -> app.current instanceof VoucherActivity, 20000));
        return (VoucherActivity) app.current;
    }

    /**
     * The one time limit, 30000 ms, shared by every poll in this file.
     */
    static boolean until(AppRun app, java.util.function.BooleanSupplier c) {
        return app.runUntil(c, 30000);
    }

    /** The view of the screen on top (the fragment added last to the activity). */
    static View top(AppRun app) {
        // Fragments are walked from the end of the manager's list, so the one added last that has
        // a view wins; null when none has a view.
        java.util.List<androidx.fragment.app.Fragment> f = ((androidx.fragment.app.FragmentActivity) app.current).getSupportFragmentManager().getFragments();
        for (int i = f.size() - 1; i >= 0; i--) if (f.get(i).getView() != null) return f.get(i).getView();
        return null;
    }

    /**
     * Returns the first fragment of the type among the current activity's direct fragments, or
     * null; child fragments are not searched.
     */
    static <T extends androidx.fragment.app.Fragment> T fragment(AppRun app, Class<T> type) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.current).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Opens the detail of the voucher listed under the given name (in the tab at the given position) and waits for its buttons. */
    static DetailVoucherFragment detail(AppRun app, int tab, String name) {
        // Waits until the tab layout exists with enough tabs before selecting one, since the tabs
        // may not be there when the area opens.
        assertTrue(until(app, () -> app.current.findViewById(R.id.tabLayout) != null
                && ((com.google.android.material.tabs.TabLayout) app.current.findViewById(R.id.tabLayout)).getTabCount() > tab));
        ((com.google.android.material.tabs.TabLayout) app.current.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The row is tapped inside the wait, which retries until the list shows a row with that
        // name.
        assertTrue(until(app, () -> tapRow(app, name)));
        // The detail counts as ready once its bottom button bar is shown, since callers press
        // those buttons next.
        assertTrue(until(app, () -> fragment(app, DetailVoucherFragment.class) != null && fragment(app, DetailVoucherFragment.class).getView() != null
                && fragment(app, DetailVoucherFragment.class).getView().findViewById(R.id.layoutBottomButton).isShown()));
        return fragment(app, DetailVoucherFragment.class);
    }

    static <T extends View> T button(AppRun app, int id) {
        // The id is looked up in the top fragment's view, so it resolves to the detail's button
        // rather than one in a screen below.
        return top(app).findViewById(id);
    }

    static boolean dialogShows(String text) {
        // Only the most recently created dialog is checked: it must be showing and hold the text
        // among AppRun.texts.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppRun.texts(d).contains(text);
    }

    static boolean shows(AppRun app, String text) {
        return app.texts().contains(text);
    }

    /** Taps the row of a list whose text holds the given words. */
    static boolean tapRow(AppRun app, String words) {
        // Starts the search from the current window's decor view.
        return tapRow(app.current.getWindow().getDecorView(), words);
    }

    static boolean tapRow(View v, String words) {
        // A list is checked row by row among its attached children. The first matching row is
        // clicked on its layoutRoot when it has one, or else on the row itself, and that click's
        // result is returned.
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (AppRun.texts(rv.getChildAt(i)).contains(words)) {
                    View root = rv.getChildAt(i).findViewById(R.id.layoutRoot);
                    return (root != null ? root : rv.getChildAt(i)).performClick();
                }
            }
        }
        // When the view is not a list or no row matched, only visible groups are searched further,
        // depth-first.
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (tapRow(((android.view.ViewGroup) v).getChildAt(i), words)) return true;
        // False when no list holds a matching row.
        return false;
    }

    @Test
    public void voucherAreaOpensAndDonatedVoucherIsAccepted() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        // Another account donates voucher 101 to this phone through the API before the area opens,
        // so the donation is pending when the vouchers load.
        post(app, "v2.1/istudio/endow/voucher/user/increase", "access_token=tk-demo-3&voucherid=101&unique_id=U3001&phone_receive=0900000001");
        openVouchers(app);
        assertTrue(until(app, () -> shows(app, "Giảm 20% cà phê")));
        // The pending donation is offered in a dialog on entering the area.
        assertTrue("donated dialog", until(app, () -> dialogShows("đã tặng bạn")));
        app.screenshot("voucher-donated");
        Dialog d = ShadowDialog.getLatestDialog();
        // The left button accepts, and a second dialog confirms the voucher was received.
        d.findViewById(R.id.buttonLeft).performClick();
        assertTrue(until(app, () -> dialogShows("Bạn đã nhận voucher")));
    }

    @Test
    public void myVoucherIsSoldAndListsInItsTab() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        VoucherActivity a = openVouchers(app);
        // Tab 0 lists the account's own vouchers, and the detail text loaded for this one is
        // awaited before selling.
        detail(app, 0, "Giảm 20% cà phê");
        assertTrue(until(app, () -> shows(app, "12 Tràng Tiền")));
        app.screenshot("voucher-detail");
        button(app, R.id.buttonSell).performClick();
        Dialog sell = ShadowDialog.getLatestDialog();
        sell.findViewById(R.id.buttonSend).performClick();
        assertEquals(a.getString(R.string.msg_price_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) sell.findViewById(R.id.editText)).setText("30000");
        sell.findViewById(R.id.buttonSend).performClick();
        // With a price entered the sale succeeds, and the sell button turns into the cancel-sale
        // button.
        assertTrue(until(app, () -> dialogShows("Đăng bán voucher thành công")));
        assertEquals(a.getString(R.string.button_cancel_sell), ((TextView) button(app, R.id.buttonSell)).getText().toString());
        // back to the list (the detail's own back button, not the list's, which closes the area): the sold voucher lists in the selling tab
        ShadowDialog.getLatestDialog().dismiss();
        // The detail's back button closes only the detail. Tab 1 then lists the voucher with its
        // price formatted with a thousands separator, so 30000 reads 30,000.
        button(app, R.id.buttonBack).performClick();
        assertTrue(until(app, () -> fragment(app, DetailVoucherFragment.class) == null));
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(until(app, () -> shows(app, "Giảm 20% cà phê") && shows(app, "30,000")));
        app.screenshot("voucher-selling");
    }

    @Test
    public void saleIsCancelledAndVoucherDonatedToAPhoneNumber() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        VoucherActivity a = openVouchers(app);
        // Tab 1 holds a voucher already on sale, so its sell button starts as cancel-sale.
        detail(app, 1, "Tặng bánh sừng bò");
        assertEquals(a.getString(R.string.button_cancel_sell), ((TextView) button(app, R.id.buttonSell)).getText().toString());
        button(app, R.id.buttonSell).performClick();
        // Tapping it asks for confirmation first; the right button confirms, and the button
        // returns to sell-now.
        assertTrue(dialogShows(a.getString(R.string.msg_cancel_sell)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        assertTrue(until(app, () -> dialogShows("Đã huỷ bán voucher")));
        assertEquals(a.getString(R.string.button_sell_now), ((TextView) button(app, R.id.buttonSell)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // donate: the form's own check, then a registered phone number
        button(app, R.id.buttonDonate).performClick();
        assertTrue(until(app, () -> fragment(app, DonateVoucherFragment.class) != null && fragment(app, DonateVoucherFragment.class).getView() != null));
        View sheet = fragment(app, DonateVoucherFragment.class).getView();
        EditText phone = sheet.findViewById(R.id.editUserName);
        // The invalid-name message is checked at once, without until, so the four-digit number is
        // turned down synchronously on send.
        phone.setText("0900");
        sheet.findViewById(R.id.buttonSend).performClick();
        assertTrue(dialogShows(a.getString(R.string.msg_user_name_invalid)));
        ShadowDialog.getLatestDialog().dismiss();
        phone.setText("0900000003");
        sheet.findViewById(R.id.buttonSend).performClick();
        // A registered number goes through, and the reply names the receiver and asks to wait for
        // confirmation.
        assertTrue(until(app, () -> dialogShows("Đã gửi tặng voucher, chờ Lê Minh Châu xác nhận")));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        assertTrue(until(app, () -> fragment(app, DonateVoucherFragment.class) == null));
        // After the sheet closes the voucher waits on the receiver: the sell button reads waiting
        // and is disabled.
        assertEquals(a.getString(R.string.button_waiting), ((TextView) button(app, R.id.buttonSell)).getText().toString());
        assertFalse(button(app, R.id.buttonSell).isEnabled());
        // the receiver, signed in on this device, is offered it in the donated-voucher dialog
        signIn(app, "0900000003", "tk-demo-3");
        // As the receiver, signed in on the same AppRun, entering the area shows the donation
        // dialog naming the sender and the voucher.
        openVouchers(app);
        assertTrue(until(app, () -> dialogShows("Nguyễn Văn An đã tặng bạn voucher Tặng bánh sừng bò")));
    }

    /** Which actions each status offers the owner: use, donate, sell (its label, whether it acts, and what it opens). */
    @Test
    public void eachStatusOffersItsOwnActions() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        VoucherActivity a = openVouchers(app);
        DetailVoucherFragment d = detail(app, 0, "Giảm 20% cà phê");
        StringBuilder got = new StringBuilder();
        // Status codes are set straight on the loaded item and the buttons are redrawn with
        // checkShowBottomButton, with no server round trip.
        for (int st : new int[]{0, 8, 1, 3, 2, 5, 6, 7, 9}) {
            d.getItemObj().setStatusType(st);
            d.checkShowBottomButton();
            TextView sell = button(app, R.id.buttonSell);
            // Each line records the status, use and donate when shown, the sell label, + or - for
            // enabled, and then what a tap opened. For example, status 0 shows use and donate with
            // label Bán ngay, enabled, and its tap opens a dialog with a price field, giving "0
            // use donate Bán ngay + price".
            got.append(st).append(button(app, R.id.buttonUse).isShown() ? " use" : "").append(button(app, R.id.buttonDonate).isShown() ? " donate" : "")
                    .append(' ').append(sell.getText()).append(sell.isEnabled() ? " +" : " -");
            // The previous latest dialog is kept, so a new one can be told apart by identity.
            Dialog before = ShadowDialog.getLatestDialog();
            if (sell.isEnabled()) {
                sell.performClick();
                // An enabled tap opens either a dialog or the use screen, and the wait ends on
                // whichever appears.
                assertTrue(until(app, () -> ShadowDialog.getLatestDialog() != before || fragment(app, UseVoucherFragment.class) != null));
            }
            if (ShadowDialog.getLatestDialog() != before) {
                // A dialog with an editText is the price form; any other is taken as the
                // confirmation.
                got.append(ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null ? " price" : " confirm");
                ShadowDialog.getLatestDialog().dismiss();
            }
            if (fragment(app, UseVoucherFragment.class) != null) {
                got.append(" chat");
                // goBack(false) closes the use screen, so the next status starts on the detail
                // again.
                a.goBack(false);
                assertTrue(until(app, () -> fragment(app, UseVoucherFragment.class) == null));
            }
            got.append('\n');
        }
        // Disabled statuses add nothing after the minus; 8 behaves like 0, and 7 and 9 share the
        // pending label.
        assertEquals("0 use donate Bán ngay + price\n8 use donate Bán ngay + price\n1 Hủy bán + confirm\n3 Đã sử dụng + chat\n"
                + "2 Đã tặng -\n5 Đã hết hạn -\n6 Đã bán -\n7 Đang chờ xử lý -\n9 Đang chờ xử lý -\n", got.toString());
    }

    /** What the server refuses leaves the voucher as it was, with the server's reason shown. */
    @Test
    public void refusedSaleAndDonationKeepTheVoucher() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        VoucherActivity a = openVouchers(app);
        DetailVoucherFragment d = detail(app, 0, "Giảm 20% cà phê");
        button(app, R.id.buttonSell).performClick();
        Dialog sell = ShadowDialog.getLatestDialog();
        ((EditText) sell.findViewById(R.id.editText)).setText("abc");
        // The refusal is awaited with until and appears as a second dialog, while the price dialog
        // stays open beneath it.
        sell.findViewById(R.id.buttonSend).performClick();
        assertTrue(until(app, () -> dialogShows("Giá bán không hợp lệ")));
        assertTrue(sell.isShowing());
        // The item keeps status 0 and the sell-now label after the refusal.
        assertEquals(0, d.getItemObj().getStatusType());
        assertEquals(a.getString(R.string.button_sell_now), ((TextView) button(app, R.id.buttonSell)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        sell.dismiss();
        button(app, R.id.buttonDonate).performClick();
        assertTrue(until(app, () -> fragment(app, DonateVoucherFragment.class) != null && fragment(app, DonateVoucherFragment.class).getView() != null));
        View sheet = fragment(app, DonateVoucherFragment.class).getView();
        // Two refused numbers, an unregistered one and the account's own. The expected reason is
        // chosen by the last digit, and it appears in the sheet's textNotify rather than in a
        // dialog.
        for (String to : new String[]{"0900009999", "0900000001"}) {
            ((EditText) sheet.findViewById(R.id.editUserName)).setText(to);
            sheet.findViewById(R.id.buttonSend).performClick();
            String why = to.endsWith("1") ? "Bạn không thể tặng voucher cho chính mình" : "Số điện thoại người nhận chưa đăng ký tài khoản";
            assertTrue(until(app, () -> why.equals(((TextView) sheet.findViewById(R.id.textNotify)).getText().toString())));
        }
        // After both refusals the use button is still shown, so the voucher kept its status.
        assertTrue(d.getView().findViewById(R.id.buttonUse).isShown());
    }

    /** Another party on the support socket (the admin's or the customer's app elsewhere): the frames it gets, decoded. */
    static final class Peer extends okhttp3.WebSocketListener {
        /**
         * Frames are added on OkHttp's reader thread and read on the test thread, hence the
         * copy-on-write list and the volatile open flag.
         */
        final java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        final okhttp3.WebSocket ws;
        final int uid;
        volatile boolean open;

        Peer(AppRun app, int uid) {
            this.uid = uid;
            // Replacing http with ws in app.server reaches the socket endpoint on the same host
            // and port; the uid and a fixed name go in the query.
            ws = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(app.server.replace("http", "ws") + "/socket?uid=" + uid + "&fullname=P").build(), this);
        }

        @Override
        public void onOpen(okhttp3.WebSocket w, okhttp3.Response r) {
            open = true;
        }

        @Override
        public void onMessage(okhttp3.WebSocket w, String text) {
            // Frames arrive as Base64 text; the MIME decoder accepts line breaks in it, and the
            // bytes are read as UTF-8.
            got.add(new String(java.util.Base64.getMimeDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8));
        }

        boolean heard(String text) {
            // Substring match over every frame received so far.
            return got.stream().anyMatch(f -> f.contains(text));
        }

        /** A chat frame as the apps send it: the message a JSON string, cmd "admin" from a customer or the customer's id from the admin. */
        void chat(String cmd, String content, int type) throws Exception {
            // The message is serialized to a JSON string and then nested under message in the
            // outer frame. Voucher 101 and unique id U1001 are fixed to the voucher the tests use,
            // and from carries this peer's uid.
            String m = new org.json.JSONObject().put("content", content).put("voucherid", "101").put("unique_id", "U1001").put("type", type).toString();
            String f = new org.json.JSONObject().put("message", m).put("cmd", cmd).put("service", "CHAT").put("key", "CHAT")
                    .put("from", new org.json.JSONObject().put("ID", uid).put("Fullname", "P")).toString();
            // The whole frame is Base64-encoded before sending, the reverse of what onMessage
            // decodes.
            ws.send(java.util.Base64.getEncoder().encodeToString(f.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
    }

    /**
     * The app's support socket (a singleton the live screens share, which may still hold an earlier run's connection
     * while it switches) is open to this run's stand-in, and the peer is connected too.
     */
    static boolean socketsUp(AppRun app, Peer peer) {
        // SocketMangager's single instance is shared with the app's screens, so its socket is read
        // afresh on each poll.
        okhttp3.WebSocket ws = vn.galnodex.interactive.service.SocketMangager.Companion.getInstance().getMWebSocket();
        return peer.open && vn.galnodex.interactive.service.SocketMangager.Companion.getInstance().isConnecting() && ws != null
                && ws.request().url().toString().contains(app.server.substring(7) + "/");
    }

    /** The support socket's address has come with the stand-in's config (before it, the app's built-in default). */
    static boolean supportSocketSet(AppRun app) {
        // Null until the config is loaded; after that, the support port string must name this
        // run's server, matched the same way as in socketsUp.
        return vn.galnodex.istudiocafe.util.ServiceUtilTT.itemInteractiveConfig != null
                && String.valueOf(vn.galnodex.istudiocafe.util.ServiceUtilTT.itemInteractiveConfig.getPortSupport()).contains(app.server.substring(7) + "/");
    }

    @Test
    public void voucherIsUsedThroughItsSupportChat() throws Exception {
        AppRun app = loggedIn("0900000001", "tk-demo-1");
        // Waits for the config before the admin peer, uid 2, connects.
        assertTrue(until(app, () -> supportSocketSet(app)));
        Peer admin = new Peer(app, 2);
        // This customer account does not get the support inbox button.
        assertFalse("the support inbox is the admin's", app.current.findViewById(R.id.buttonNotification).isShown());
        openVouchers(app);
        detail(app, 0, "Giảm 20% cà phê");
        button(app, R.id.buttonUse).performClick();
        // Use opens the voucher's support chat, recognised by its greeting text.
        assertTrue(until(app, () -> fragment(app, UseVoucherFragment.class) != null && shows(app, "mời bạn đến quầy")));
        UseVoucherFragment use = fragment(app, UseVoucherFragment.class);
        View v = use.getView();
        // the guide: its slideshow and the tutorial video
        v.findViewById(R.id.buttonToggleGuide).performClick();
        androidx.viewpager.widget.ViewPager slides = v.findViewById(R.id.slideImgViewPager);
        // The slideshow has two pages, so index 1 is the last.
        assertEquals(2, slides.getAdapter().getCount());
        assertTrue(until(app, () -> v.findViewById(R.id.layoutSlideImg).isShown()
                && use.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof vn.galnodex.istudiocafe.fragment.PlayerFragment)));
        // the slideshow moves on every 4 s; the arrows go back one and on one, from the last to the first
        assertTrue(until(app, () -> slides.getCurrentItem() == 1));
        v.findViewById(R.id.buttonLeft).performClick();
        assertEquals(0, slides.getCurrentItem());
        v.findViewById(R.id.buttonRight).performClick();
        assertEquals(1, slides.getCurrentItem());
        v.findViewById(R.id.buttonRight).performClick();
        assertEquals(0, slides.getCurrentItem());
        app.screenshot("voucher-use");
        // a text reaches the stand-in and the admin; the admin's answer comes back
        assertTrue(until(app, () -> socketsUp(app, admin)));
        ((EditText) v.findViewById(R.id.editMessage)).setText("Tôi đang ở quầy số 2");
        v.findViewById(R.id.buttonSend).performClick();
        assertTrue(until(app, () -> admin.heard("Tôi đang ở quầy số 2")));
        // The server's admin history for user 1 and voucher 101 must also hold the text, fetched
        // directly with get.
        assertTrue(until(app, () -> get(app, "v2.1/istudio/myuse/chat/admin?userid=1&voucherid=101&unique_id=U1001").contains("Tôi đang ở quầy số 2")));
        // The admin replies with cmd set to the customer's id 1, and the answer appears in the
        // chat.
        admin.chat("1", "Mời bạn đưa mã cho thu ngân", 1);
        assertTrue(until(app, () -> shows(app, "Mời bạn đưa mã cho thu ngân")));
        // an image from the gallery (the picker's result handed back as the system would)
        v.findViewById(R.id.buttonGallery).performClick();
        assertTrue(use.isPopupMenuChooseImage());
        // The menu choice is invoked directly. The permission result then arrives with the same
        // code, 201, and a granted value of 0, as after the system prompt.
        use.onMenuItemChooseImageClickListener(0, app.current.getString(R.string.select_from_gallery));
        org.robolectric.Shadows.shadowOf(app.current).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        use.onRequestPermissionsResult(201, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        // With the permission granted, the fragment starts a pick intent; its result is handed
        // back below.
        assertEquals(android.content.Intent.ACTION_PICK, org.robolectric.Shadows.shadowOf(app.current).getNextStartedActivity().getAction());
        java.io.File photo = new java.io.File(app.current.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A 64 by 48 PNG is written to the cache, so the result points at a real image file.
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        use.onActivityResult(201, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        // The admin receives a frame naming compressed_photo.jpg, so the picked image went out
        // over the socket.
        assertTrue(until(app, () -> admin.heard("compressed_photo.jpg")));
    }

    /**
     * Returns false rather than throwing when the fragment is absent or has no view, so it can be
     * polled.
     */
    static boolean has(androidx.fragment.app.Fragment f, String text) {
        return f != null && f.getView() != null && AppRun.texts(f.getView()).contains(text);
    }

    /** Taps the text (a check box's label, a link) shown under the view. */
    static boolean tap(View v, String text) {
        // Matches only a shown TextView whose whole text equals the given text; the first hit in
        // depth-first order is clicked.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return true;
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (tap(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void storeFiltersSearchesAndLeadsToSellersAndBrands() throws Exception {
        AppRun app = loggedIn("0900000003", "tk-demo-3");
        VoucherActivity a = openVouchers(app);
        assertTrue(until(app, () -> fragment(app, MyVoucherFragment.class) != null && fragment(app, MyVoucherFragment.class).getView() != null));
        fragment(app, MyVoucherFragment.class).getView().findViewById(R.id.buttonVoucherStore).performClick();
        assertTrue(until(app, () -> fragment(app, VoucherStoreFragment.class) != null && fragment(app, VoucherStoreFragment.class).getVoucherFragment() != null));
        VoucherStoreFragment store = fragment(app, VoucherStoreFragment.class);
        // The store is ready once its categories, a brand, both sections, and a voucher in the
        // child list are all shown.
        assertTrue(until(app, () -> has(store, "Đồ uống") && has(store, "Bánh Ngon") && has(store, "Ưu đãi nổi bật") && has(store, "Người dùng đang bán")
                && has(store.getVoucherFragment(), "Vé đêm nhạc giảm 50%")));
        app.screenshot("voucher-store");
        // the tabs: newest first, then the best price first
        java.util.function.ToIntFunction<String> at = name -> AppRun.texts(store.getVoucherFragment().getView()).indexOf(name);
        // at gives a name's position in the child list's texts, or -1 when absent, so a smaller
        // index means listed earlier.
        assertTrue(at.applyAsInt("Giảm 20% cà phê") < at.applyAsInt("Tặng bánh sừng bò"));
        ((com.google.android.material.tabs.TabLayout) store.getView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The >= 0 check keeps a missing name from passing as listed first, since -1 would compare
        // lower.
        assertTrue(until(app, () -> at.applyAsInt("Tặng bánh sừng bò") >= 0 && at.applyAsInt("Tặng bánh sừng bò") < at.applyAsInt("Giảm 20% cà phê")));
        // the filter (the first tab): only food
        ((com.google.android.material.tabs.TabLayout) store.getView().findViewById(R.id.tabLayout)).getTabAt(0).select();
        assertTrue(until(app, () -> has(fragment(app, VoucherFilterFragment.class), "Đồ ăn")));
        // Ticking the food label and applying closes the filter and leaves only food vouchers in
        // the list.
        assertTrue(tap(fragment(app, VoucherFilterFragment.class).getView(), "Đồ ăn"));
        fragment(app, VoucherFilterFragment.class).getView().findViewById(R.id.buttonApply).performClick();
        assertTrue(until(app, () -> fragment(app, VoucherFilterFragment.class) == null && has(store.getVoucherFragment(), "Tặng bánh sừng bò")
                && !has(store.getVoucherFragment(), "Vé đêm nhạc giảm 50%")));
        // search by name
        store.getView().findViewById(R.id.editSearch).performClick();
        assertTrue(until(app, () -> fragment(app, SearchVoucherFragment.class) != null && fragment(app, SearchVoucherFragment.class).getView() != null));
        SearchVoucherFragment search = fragment(app, SearchVoucherFragment.class);
        EditText box = search.getView().findViewById(R.id.editSearch);
        box.setText("đêm nhạc");
        // The search is triggered through the editor's search action.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(app, () -> has(search, "Vé đêm nhạc giảm 50%") && !has(search, "Giảm 20% cà phê")));
        a.goBack(false);
        assertTrue(until(app, () -> fragment(app, SearchVoucherFragment.class) == null));
        // a voucher another user sells: its seller's other vouchers, and its brand
        assertTrue(until(app, () -> tapRow(store.getView(), "Nguyễn Văn An")));
        assertTrue(until(app, () -> fragment(app, DetailVoucherFragment.class) != null && has(fragment(app, DetailVoucherFragment.class), "Nguyễn Văn An")));
        button(app, R.id.buttonViewMore).performClick();
        assertTrue(until(app, () -> has(fragment(app, UserVoucherFragment.class), "Nguyễn Văn An")
                && has(fragment(app, UserVoucherFragment.class), "Tặng bánh sừng bò")));
        // goBack closes the top fragment and returns to the detail, whose brand button is pressed
        // next.
        a.goBack(false);
        assertTrue(until(app, () -> fragment(app, UserVoucherFragment.class) == null));
        button(app, R.id.buttonBrandViewMore).performClick();
        assertTrue(until(app, () -> has(fragment(app, DetailBrandFragment.class), "5 Lê Lợi, TP.HCM")
                && has(fragment(app, DetailBrandFragment.class), "Tiệm bánh thủ công.") && has(fragment(app, DetailBrandFragment.class), "Tặng bánh sừng bò")));
    }

    /**
     * Reads only the first inbox row: empty text when the list has no rows, 0 when its badge is
     * hidden, and otherwise the badge text.
     */
    static String unread(AppRun app) {
        RecyclerView list = fragment(app, vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportFragment.class).getView().findViewById(R.id.recyclerView);
        if (list.getChildCount() == 0) return "";
        TextView count = list.getChildAt(0).findViewById(R.id.textCountUnRead);
        return count.isShown() ? count.getText().toString() : "0";
    }

    @Test
    public void adminAnswersCustomersFromTheSupportInbox() throws Exception {
        // The admin account gets the inbox button, and the customer peer connects as uid 1.
        AppRun app = loggedIn("0900000002", "tk-demo-2");
        assertTrue(until(app, () -> supportSocketSet(app)));
        Peer customer = new Peer(app, 1);
        assertTrue(until(app, () -> app.current.findViewById(R.id.buttonNotification).isShown()));
        app.current.findViewById(R.id.buttonNotification).performClick();
        // The inbox opens with one unread message for the customer's voucher.
        assertTrue(until(app, () -> app.current instanceof vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity
                && shows(app, "Nguyễn Văn An") && shows(app, "Giảm 20% cà phê") && "1".equals(unread(app))));
        assertTrue(until(app, () -> socketsUp(app, customer)));
        customer.chat("admin", "Quán mở cửa mấy giờ?", 0);
        // A customer frame with cmd admin raises the count from 1 to 2 and shows its text in the
        // inbox.
        assertTrue(until(app, () -> "2".equals(unread(app)) && shows(app, "Quán mở cửa mấy giờ?")));
        app.screenshot("support-inbox");
        // the conversation: history, an answer, the customer's next message over the socket
        assertTrue(tapRow(app, "Nguyễn Văn An"));
        // The conversation shows the history from the server and the voucher header.
        assertTrue(until(app, () -> has(fragment(app, ChatConversationFragment.class), "Tôi muốn dùng voucher này chiều nay.")
                && top(app).findViewById(R.id.layoutVoucher).isShown()));
        ChatConversationFragment talk = fragment(app, ChatConversationFragment.class);
        ((EditText) talk.getView().findViewById(R.id.editMessage)).setText("Quán mở cửa từ 7 giờ");
        talk.getView().findViewById(R.id.buttonSend).performClick();
        // The reply reaches the peer and is stored in the same admin history that the customer
        // test reads.
        assertTrue(until(app, () -> customer.heard("Quán mở cửa từ 7 giờ")
                && get(app, "v2.1/istudio/myuse/chat/admin?userid=1&voucherid=101&unique_id=U1001").contains("Quán mở cửa từ 7 giờ")));
        customer.chat("admin", "Cảm ơn bạn", 0);
        assertTrue(until(app, () -> has(talk, "Cảm ơn bạn")));
        // the voucher picker: another of the customer's vouchers
        talk.getView().findViewById(R.id.buttonMore).performClick();
        // Choosing another voucher in the picker switches the conversation: its name heads the
        // screen and the earlier voucher's messages are gone.
        assertTrue(until(app, () -> fragment(app, VoucherDialogFragment.class) != null && tapRow(fragment(app, VoucherDialogFragment.class).getView(), "Tặng bánh sừng bò")));
        assertTrue(until(app, () -> "Tặng bánh sừng bò".equals(((TextView) talk.getView().findViewById(R.id.textName)).getText().toString())
                && !has(talk, "Cảm ơn bạn")));
        // search
        ((vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity) app.current).goBack(false);
        assertTrue(until(app, () -> fragment(app, ChatConversationFragment.class) == null));
        fragment(app, vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportFragment.class).getView().findViewById(R.id.editSearch).performClick();
        assertTrue(until(app, () -> fragment(app, SearchSupportFragment.class) != null && fragment(app, SearchSupportFragment.class).getView() != null));
        EditText box = fragment(app, SearchSupportFragment.class).getView().findViewById(R.id.editSearch);
        box.setText("0900000001");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(app, () -> has(fragment(app, SearchSupportFragment.class), "Nguyễn Văn An")));
        // no match: no rows left from the last search, and the empty-data message
        box.setText("0999999999");
        // A number with no match must show the empty-data message, with no rows kept from the
        // previous search.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(app, () -> has(fragment(app, SearchSupportFragment.class), "Không có dữ liệu")
                && !has(fragment(app, SearchSupportFragment.class), "Nguyễn Văn An")));
    }

    /** Picks an entry of the popup menu shown last. */
    static void pick(String title) {
        // Calls the popup's click listener for every entry whose title matches exactly; when none
        // matches, nothing happens.
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++)
            if (title.contentEquals(p.getMenu().getItem(i).getTitle()))
                org.robolectric.Shadows.shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
    }

    /** The admin's support status labels the conversation, filters the inbox, and a solved chat takes no more input. */
    @Test
    public void solvedSupportFiltersTheInboxAndClosesTheCustomersInput() throws Exception {
        AppRun app = loggedIn("0900000002", "tk-demo-2");
        assertTrue(until(app, () -> app.current.findViewById(R.id.buttonNotification).isShown()));
        app.current.findViewById(R.id.buttonNotification).performClick();
        assertTrue(until(app, () -> app.current instanceof vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity && tapRow(app, "Nguyễn Văn An")));
        assertTrue(until(app, () -> has(fragment(app, ChatConversationFragment.class), "Tôi muốn dùng voucher này chiều nay.")));
        ChatConversationFragment talk = fragment(app, ChatConversationFragment.class);
        talk.getView().findViewById(R.id.buttonFilter).performClick();
        // Marking the conversation solved is confirmed by a toast and shown in its filter label.
        pick("Đã xử lý");
        assertTrue(until(app, () -> "Đã cập nhật trạng thái hỗ trợ".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("Đã xử lý", ((TextView) talk.getView().findViewById(R.id.textFilter)).getText().toString());
        ((vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportActivity) app.current).goBack(false);
        View inbox = fragment(app, vn.galnodex.istudiocafe.voucher.chatsupport.ChatSupportFragment.class).getView();
        // Each status filter is chosen in turn, and once loading stops, the conversation must be
        // listed only under the solved filter.
        for (String st : new String[]{"Chưa xử lý", "Đã xử lý"}) {
            inbox.findViewById(R.id.layoutStatusSolve).performClick();
            pick(st);
            boolean listed = st.equals("Đã xử lý");
            assertTrue(st, until(app, () -> !inbox.findViewById(R.id.progressBar).isShown() && AppRun.texts(inbox).contains("Nguyễn Văn An") == listed));
        }
        // Reopened from the solved list, the conversation keeps the solved label.
        assertTrue(tapRow(inbox, "Nguyễn Văn An"));
        assertTrue(until(app, () -> fragment(app, ChatConversationFragment.class) != null && fragment(app, ChatConversationFragment.class).getView() != null
                && "Đã xử lý".equals(((TextView) fragment(app, ChatConversationFragment.class).getView().findViewById(R.id.textFilter)).getText().toString())));
        // the customer's chat for that voucher shows its history but no input any more
        signIn(app, "0900000001", "tk-demo-1");
        openVouchers(app);
        detail(app, 0, "Giảm 20% cà phê");
        button(app, R.id.buttonUse).performClick();
        assertTrue(until(app, () -> fragment(app, UseVoucherFragment.class) != null && shows(app, "mời bạn đến quầy")));
        // As the customer, the use screen for the same voucher hides layoutInput now that support
        // is solved.
        assertFalse(fragment(app, UseVoucherFragment.class).getView().findViewById(R.id.layoutInput).isShown());
    }

    /**
     * Calls the API path on this run's server and returns the body. An IOException yields an empty
     * string, so polling in until keeps going instead of failing.
     */
    static String get(AppRun app, String path) {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(app.server + "/service-one.example/api/" + path).build()).execute()) {
            return r.body().string();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * A form-encoded POST to the same API base; unlike get, failures propagate to the test.
     */
    static String post(AppRun app, String path, String body) throws Exception {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(app.server + "/service-one.example/api/" + path)
                .post(okhttp3.RequestBody.create(body, okhttp3.MediaType.get("application/x-www-form-urlencoded"))).build()).execute();
        return r.body().string();
    }
}

