/*
 * Drives the live tab's games end to end under Robolectric. Most tests build a logged-in Live,
 * which opens the app on the live tab and waits for the game list. Each then posts a presenter
 * message to the server's /stub/push endpoint and waits for the matching sheet to attach among the
 * panel's child fragments. It taps the sheet's controls and checks the resulting dialog, list row,
 * server interaction log or effect sheet. The countdown tests pause and stop the current activity
 * through AppRun's controller map to see that a sheet closes itself at zero. A few tests drive the
 * emotion adapter and the sprite view directly, with no app running.
 */
package vn.galnodex.istudiocafe.zinteractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import vn.galnodex.interactive.bidFree.BidFreeFragment;
import vn.galnodex.interactive.bidMulti.BidMultiFragment;
import vn.galnodex.interactive.bidSamePrice.BidSamePriceFragment;
import vn.galnodex.interactive.fragment.EffectFragment;
import vn.galnodex.interactive.guessPrice.BidGuessPriceFragment;
import vn.galnodex.interactive.iQ.IQFragment;
import vn.galnodex.interactive.luckySpin.ItemSpin;
import vn.galnodex.interactive.luckySpin.SpinFragment;
import vn.galnodex.interactive.luckySpin.SpinSpecialFragment;
import vn.galnodex.interactive.vote.VoteFragment;
import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.spriteView.SpriteView;
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionFragment;
import vn.galnodex.istudiocafe.zinteractive.emotion.EmotionResultFragment;
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotion;
import vn.galnodex.istudiocafe.zinteractive.emotion.ItemEmotionAdapter;

/** The show's games from the live tab, the presenter's messages pushed through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveGamesTest {
    /**
     * The free bid: the presenter opens it, one tap places the bid, and a dialog gives the
     * bidder's order number.
     */
    @Test
    public void freeBidTakesABidAndGivesItsNumber() throws Exception {
        // The constructor saves a username and token in CONFIG before the app starts. It returns
        // only once the game list has a row, so live.panel is set before anything is pushed.
        Live live = new Live(true);
        // A sample name with a null body posts an empty JSON body to /stub/push?sample=bid,
        // leaving the server to choose the message.
        live.push("bid", null);
        // sheet() polls the panel's child fragments, nested ones included, for up to 20 s and may
        // give null on timeout, hence the assertNotNull.
        BidFreeFragment sheet = live.sheet(BidFreeFragment.class);
        assertNotNull("the bid sheet opens", sheet);
        // The sheet is a DialogFragment with its own window, so shot() draws that window rather
        // than the activity; a zero-sized window still yields a 1x1 image.
        Live.shot(sheet, "bid");
        sheet.requireView().findViewById(R.id.buttonBid).performClick();
        // dialogSays waits for the full sentence, then the assert checks a shorter part of the
        // returned text. On timeout the returned text is whatever the last dialog held.
        assertTrue(live.dialogSays("thứ tự của bạn là 1").contains("thứ tự"));
    }

    /**
     * The "@@" in image_url is a placeholder replaced by app.server at push time, so the image
     * address points at the server the app is talking to.
     */
    static final String SAME_PRICE_BID = "{\"service\":\"BID\",\"key\":\"START-GAME-FREE-BID\",\"message\":\"\",\"data\":[{\"id\":\"2\",\"name\":\"Máy xay\",\"price\":\"900000\","
            + "\"price_sale\":\"900000\",\"price_bid\":\"200000\",\"image_url\":\"@@/media/bid2.png\",\"CountDown\":60}]}";

    /**
     * The same-price bid shows its prices, takes a bid, and shows the winner's message in the
     * effect sheet.
     */
    @Test
    public void samePriceBidIsTakenAndWinningShowsTheFirework() throws Exception {
        Live live = new Live(true);
        // With a null sample the body is posted as given and no query is added.
        live.push(null, SAME_PRICE_BID.replace("@@", live.app.server));
        BidSamePriceFragment sheet = live.sheet(BidSamePriceFragment.class);
        assertNotNull("the same-price sheet opens", sheet);
        String shown = AppRun.texts(sheet.requireView());
        // The message's price 900000 and price_bid 200000 must appear grouped with commas and
        // followed by the currency mark.
        assertTrue(shown, shown.contains("Giá niêm yết: 900,000 Đ") && shown.contains("Giá đấu: 200,000 Đ"));
        sheet.requireView().findViewById(R.id.buttonBid).performClick();
        // Unlike the free bid, the order number is expected inside the sheet itself, not in a
        // dialog.
        assertTrue(live.app.runUntil(() -> AppRun.texts(sheet.requireView()).contains("thứ tự của bạn là 1"), 20000));
        // the presenter names the winner
        live.push(null, "{\"service\":\"BID\",\"key\":\"BID-MESSAGE-CALLBACK\",\"from\":{\"ID\":\"1\",\"message\":\"Chúc mừng bạn đã thắng Máy xay!\"}}");
        // The BID-MESSAGE-CALLBACK push must bring up an EffectFragment carrying the winner text
        // word for word.
        assertTrue(AppRun.texts(live.sheet(EffectFragment.class).requireView()).contains("Chúc mừng bạn đã thắng Máy xay!"));
    }

    /**
     * Bidding at the shown price raises the row's price by one step, records the bid in the server
     * log, and disables the user's button.
     */
    @Test
    public void multiBidAtThePriceIsTakenAndRaisesThePrice() throws Exception {
        Live live = new Live(true);
        live.push("multibid", null);
        BidMultiFragment sheet = live.sheet(BidMultiFragment.class);
        assertNotNull("the auction sheet opens", sheet);
        RecyclerView list = sheet.requireView().findViewById(R.id.rcvBid);
        // row() forces a measure and layout at 1080 by 2000 px so the RecyclerView has attached
        // children to read. It is called again after each change to pick up rebound rows.
        View row = Live.row(list, 0);
        assertTrue(AppRun.texts(row), AppRun.texts(row).contains("GIÁ NIÊM YẾT: 500,000 Đ"));
        // The bid button opens a confirmation, and buttonOk sends the bid.
        row.findViewById(R.id.buttonBid).performClick();
        row.findViewById(R.id.buttonOk).performClick();
        // The row moves one step up from the bid just placed: 100,000 + 10,000 = 110,000. The step
        // matches price_step 10000 in the message built further down.
        assertTrue("the next bid is a step up", live.app.runUntil(() -> AppRun.texts(Live.row(list, 0)).contains("ĐẤU GIÁ: 110,000"), 20000));
        Live.shot(sheet, "multibid");
        // logged() polls the server's interaction log for up to 20 s, swallowing request errors as
        // "not yet".
        assertTrue(live.logged("An đã đặt giá 100000"));
        assertTrue(AppRun.texts(Live.row(list, 0)).contains("Bạn đã đặt giá 100000"));
        // After the user's own bid leads, the row's bid button must be disabled.
        assertFalse("no bid over one's own", Live.row(list, 0).findViewById(R.id.buttonBid).isEnabled());
    }

    /**
     * A bid at a price another viewer has already taken is refused, and the row reopens at the
     * raised price.
     */
    @Test
    public void multiBidBelowTheCurrentPriceIsRefused() throws Exception {
        Live live = new Live(true);
        live.push("multibid", null);
        BidMultiFragment sheet = live.sheet(BidMultiFragment.class);
        // another viewer takes 100,000 first; the raise waits in this app's queue while the user bids the old price
        live.viewer("2", "Trần Thị Bình").send(LivePanelTest.frame("{\"service\":\"MUTILBID\",\"key\":\"BID\",\"cmd\":\"1\",\"from\":{\"BidMoney\":100000}}"));
        // Plain Thread.sleep is used here, not app.runUntil. It waits up to 400 × 50 ms = 20 s for
        // the server log to record the other viewer's bid.
        for (int i = 0; i < 400 && !live.get("api.studio-games.example/api/user/interactivelog/1").contains("Bình đã đặt giá 100000"); i++) Thread.sleep(50);
        View row = Live.row(sheet.requireView().findViewById(R.id.rcvBid), 0);
        row.findViewById(R.id.buttonBid).performClick();
        row.findViewById(R.id.buttonOk).performClick();
        // The refusal must arrive as a dialog asking for a new bid.
        assertTrue(live.dialogSays("Giá đặt không hợp lệ").contains("vui lòng đặt lại"));
        // After the refusal the row must show the raised price again with its button re-enabled.
        // Both are checked on the same freshly laid-out row.
        assertTrue("the row is back at the price, open to bids", live.app.runUntil(() -> {
            View r = Live.row(sheet.requireView().findViewById(R.id.rcvBid), 0);
            return AppRun.texts(r).contains("ĐẤU GIÁ: 110,000") && r.findViewById(R.id.buttonBid).isEnabled();
        }, 20000));
    }

    /**
     * Two items with different countdowns: the first closes at its timeout, and rebinding the list
     * must not reopen it.
     */
    @Test
    public void multiBidRowClosesAtItsTimeOutAndStaysClosed() throws Exception {
        Live live = new Live(true);
        // The template takes id, name and countdown in that order. Prices start at 100000 with a
        // step of 10000, so the first bid on either item leads to 110,000.
        String p = "{\"id\":\"%s\",\"name\":\"%s\",\"price_sale\":\"500000\",\"price_start\":\"100000\",\"price_step\":\"10000\",\"price_end\":\"400000\","
                + "\"price_bid\":\"100000\",\"status\":\"1\",\"countdown\":%d,\"gallery_image\":[]}";
        // The first item counts down from 2 and the second from 60, so only the first closes
        // within the test's waits.
        live.push(null, "{\"service\":\"MUTILBID\",\"key\":\"START\",\"message\":\"\",\"data\":[" + String.format(p, "1", "Tai nghe", 2) + "," + String.format(p, "2", "Bàn phím", 60) + "]}");
        RecyclerView list = live.sheet(BidMultiFragment.class).requireView().findViewById(R.id.rcvBid);
        // The first row's button turns disabled once its countdown runs out.
        assertTrue("time is up for the first", live.app.runUntil(() -> !Live.row(list, 0).findViewById(R.id.buttonBid).isEnabled(), 20000));
        View second = Live.row(list, 1);
        second.findViewById(R.id.buttonBid).performClick();
        second.findViewById(R.id.buttonOk).performClick();
        // Bidding on the second item rebinds the list. That rebind is what the next check relies
        // on.
        assertTrue(live.app.runUntil(() -> AppRun.texts(Live.row(list, 1)).contains("ĐẤU GIÁ: 110,000"), 20000));
        // The first row must stay disabled after being rebound, so the closed state has to survive
        // a rebind and not live only in the old view.
        assertFalse("still closed once the list is drawn again", Live.row(list, 0).findViewById(R.id.buttonBid).isEnabled());
    }

    @Test
    public void guessIsTakenOnce() throws Exception {
        Live live = new Live(true);
        live.push("guess", null);
        BidGuessPriceFragment sheet = live.sheet(BidGuessPriceFragment.class);
        assertNotNull("the guess sheet opens", sheet);
        ((TextView) sheet.requireView().findViewById(R.id.editTextPrice)).setText("1500000");
        sheet.requireView().findViewById(R.id.textButtonBid).performClick();
        // The guess must reach the server log with the same digits.
        assertTrue(live.logged("đã đoán giá 1500000"));
        Live.shot(sheet, "guess");
    }

    @Test
    public void iqAnswerIsSentOnceAndTheRankingShows() throws Exception {
        Live live = new Live(true);
        live.push("iq", null);
        IQFragment sheet = live.sheet(IQFragment.class);
        assertNotNull("the question opens", sheet);
        RecyclerView answers = sheet.requireView().findViewById(R.id.recyclerView);
        // A tap on the second answer sends the answer.
        Live.row(answers, 1).performClick();
        // The condition is never true, so this simply runs the app for the full 1 s, letting the
        // first answer go out before the second tap.
        live.app.runUntil(() -> false, 1000);
        Live.row(answers, 2).performClick();
        // A second answer is refused with a dialog saying one was already chosen.
        assertTrue(live.dialogSays("đã chọn đáp án rồi").contains("rồi"));
        Live.shot(sheet, "iq");
        live.push("iqfinish", null);
        // After iqfinish the effect sheet must show the points. find() is called again on each
        // poll because the effect sheet may not be attached yet.
        assertTrue("the right answer wins its points", live.app.runUntil(() -> Live.find(live.panel.getChildFragmentManager(), EffectFragment.class) != null
                && AppRun.texts(Live.find(live.panel.getChildFragmentManager(), EffectFragment.class).requireView()).contains("10 Điểm"), 20000));
        live.app.screenshot("iqfinish");
    }

    @Test
    public void spinIsJoined() throws Exception {
        Live live = new Live(true);
        live.push("spin", null);
        SpinFragment sheet = live.sheet(SpinFragment.class);
        assertNotNull("the wheel opens", sheet);
        Live.shot(sheet, "spin");
        // buttonLeft joins the wheel, and the confirmation arrives as a dialog.
        sheet.requireView().findViewById(R.id.buttonLeft).performClick();
        assertTrue(live.dialogSays("vòng quay").contains("vòng quay"));
    }

    @Test
    public void checkInIsTakenAndLogged() throws Exception {
        Live live = new Live(true);
        // This SPIN-REQUEST-QUICK message has its diemdanh flag set and is expected to open the
        // special wheel sheet with the given msg.
        live.push(null, "{\"service\":\"SPIN\",\"key\":\"SPIN-REQUEST-QUICK\",\"data\":{\"maxplayer\":\"100\",\"timecount\":30,\"msg\":\"Điểm danh nhận quà!\",\"type\":\"1\",\"status\":\"0\",\"diemdanh\":true}}");
        SpinSpecialFragment sheet = live.sheet(SpinSpecialFragment.class);
        assertTrue("the check-in sheet opens", AppRun.texts(sheet.requireView()).contains("Điểm danh nhận quà!"));
        sheet.requireView().findViewById(R.id.buttonLeft).performClick();
        assertTrue(live.dialogSays("điểm danh thành công").contains("điểm danh thành công"));
        RecyclerView history = live.panel.requireView().findViewById(R.id.rcvMessage);
        // The check-in must also appear as a line in the panel's message list, not only in the
        // dialog.
        assertTrue(live.app.runUntil(() -> AppRun.texts(history).contains("(Điểm danh): Nguyễn Văn An đã điểm danh"), 20000));
    }

    @Test
    public void spinCountingDownInTheBackgroundClosesAtZero() {
        wheelClosesAtZeroInTheBackground(new SpinFragment());
    }

    @Test
    public void checkInCountingDownInTheBackgroundClosesAtZero() {
        wheelClosesAtZeroInTheBackground(new SpinSpecialFragment());
    }

    /**
     * Shows a wheel sheet built in the test, not one opened by a push, then hands it to the
     * background countdown check.
     */
    private static void wheelClosesAtZeroInTheBackground(DialogFragment sheet) {
        Live live = new Live(true);
        Bundle args = new Bundle();
        // The sheet reads its data from the "data" argument, so it must be set before show().
        args.putParcelable("data", new ItemSpin("100", 2L, "Vòng quay may mắn!", "1", "0", false));
        sheet.setArguments(args);
        // The sheet is shown under the tag "SPIN" in the panel's child manager, the same place
        // pushed sheets attach.
        sheet.show(live.panel.getChildFragmentManager(), "SPIN");
        assertTrue("the wheel opens", live.app.runUntil(() -> sheet.getView() != null, 20000));
        closesAtZeroInTheBackground(live, sheet);
    }

    @Test
    public void freeBidCountingDownInTheBackgroundClosesAtZero() throws Exception {
        Live live = new Live(true);
        live.push("bid", null);
        BidFreeFragment sheet = live.sheet(BidFreeFragment.class);
        // The countdown is restarted at 1 so zero comes well within the helper's 10 s wait.
        sheet.startCountDown(1);
        closesAtZeroInTheBackground(live, sheet);
    }

    @Test
    public void samePriceBidCountingDownInTheBackgroundClosesAtZero() throws Exception {
        Live live = new Live(true);
        live.push(null, SAME_PRICE_BID.replace("@@", live.app.server));
        BidSamePriceFragment sheet = live.sheet(BidSamePriceFragment.class);
        sheet.startCountDown(1);
        closesAtZeroInTheBackground(live, sheet);
    }

    @Test
    public void voteCountingDownInTheBackgroundClosesAtZero() throws Exception {
        Live live = new Live(true);
        live.push("vote", null);
        VoteFragment sheet = live.sheet(VoteFragment.class);
        sheet.startCountDown(1);
        closesAtZeroInTheBackground(live, sheet);
    }

    /** A sheet the panel no longer holds (as once the screen is recreated) keeps counting while the app is in the background. */
    private static void closesAtZeroInTheBackground(Live live, DialogFragment sheet) {
        // With popupFragment cleared, the panel no longer refers to the sheet. The sheet's own
        // countdown is then the only thing that can remove it.
        ReflectionHelpers.setField(live.panel, "popupFragment", null);
        // AppRun keeps one ActivityController per activity. The current screen's controller drives
        // its lifecycle.
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getField(live.app, "controllers");
        // pause() then stop() puts the app in the background in lifecycle order, and nothing
        // resumes it afterwards.
        screens.get(live.app.current).pause().stop();
        // The sheet must detach by itself within 10 s while stopped.
        assertTrue("it closes at zero", live.app.runUntil(() -> !sheet.isAdded(), 10000));
    }

    /**
     * A wheel left open across a background round trip is closed when the app returns.
     */
    @Test
    public void aWheelOpenWhenTheAppGoesToTheBackgroundIsClosedOnReturn() throws Exception {
        Live live = new Live(true);
        live.push("spin", null);
        SpinFragment sheet = live.sheet(SpinFragment.class);
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getField(live.app, "controllers");
        // popupFragment is left in place here. A full pause, stop, start, resume round trip must
        // make the panel remove the sheet within 5 s.
        screens.get(live.app.current).pause().stop().start().resume();
        assertTrue("the panel closed it", live.app.runUntil(() -> !sheet.isAdded(), 5000));
    }

    @Test
    public void emotionRatingShowsInTheResult() throws Exception {
        Live live = new Live(true);
        live.push(null, "{\"service\":\"EMOTION2\",\"key\":\"EMOTION-START\",\"message\":\"\",\"data\":{\"ID\":\"1\",\"Name\":\"Diễm xưa\"}}");
        EmotionFragment pick = live.sheet(EmotionFragment.class);
        RecyclerView emojis = pick.requireView().findViewById(R.id.recyclerView);
        // The emoji list fills after the sheet attaches, so the test waits for at least one item
        // before tapping.
        live.app.runUntil(() -> emojis.getAdapter() != null && emojis.getAdapter().getItemCount() > 0, 20000);
        Live.row(emojis, 0).findViewById(R.id.layoutRoot).performClick();
        pick.requireView().findViewById(R.id.btnStar3).performClick();
        // First emoji, three stars, then send. The sheet must close once the rating is taken.
        pick.requireView().findViewById(R.id.btnSend).performClick();
        assertTrue("the rating is taken", live.app.runUntil(() -> !pick.isAdded(), 20000));
        live.push(null, "{\"service\":\"EMOTION2\",\"key\":\"EMOTION-FINISH\",\"message\":\"\"}");
        EmotionResultFragment result = live.sheet(EmotionResultFragment.class);
        // With one rating of three stars the average shows as 3.0.
        assertTrue("three stars, the only rating", live.app.runUntil(() -> AppRun.texts(result.requireView()).contains("3.0"), 20000));
        // (?s) lets . span lines. The first row's texts must hold the emoji's label with the count
        // 1 on the next line.
        assertTrue(AppRun.texts(Live.row(result.requireView().findViewById(R.id.recyclerView), 0)).matches("(?s).*Thích\n1\n.*"));
    }

    /**
     * Drives the adapter by hand, creating and binding holders without any layout, to mimic rows
     * being recycled.
     */
    @Test
    public void emotionPickMovesTheHighlightAfterItsRowWasRecycled() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        ArrayList<ItemEmotion> items = new ArrayList<>();
        // Three items whose ids are 0 to 2 and whose third field is e0 to e2; the other fields are
        // null.
        for (int i = 0; i < 3; i++) items.add(new ItemEmotion("" + i, null, "e" + i, null, null, null, null, null, null));
        ItemEmotionAdapter adapter = new ItemEmotionAdapter(list.getContext(), items, 0, 0, 0);
        ItemEmotionAdapter.MyViewHolder first = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(first, 0);
        first.getLayoutRoot().performClick();
        // Rebinding the picked holder to item 2 mimics the row being reused after scrolling away.
        adapter.onBindViewHolder(first, 2); // scrolled away: the row is reused for another item
        ItemEmotionAdapter.MyViewHolder back = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(back, 0); // scrolled back: the picked item shows highlighted again
        assertTrue(back.getLayoutRoot().isSelected());
        ItemEmotionAdapter.MyViewHolder other = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(other, 1);
        other.getLayoutRoot().performClick();
        // Picking another item must clear the earlier holder's highlight, so only one item is ever
        // selected.
        assertFalse("one item highlighted", back.getLayoutRoot().isSelected());
        assertTrue(other.getLayoutRoot().isSelected());
    }

    @Test
    public void emotionSpriteKeepsItsFrameRateThroughRedraws() {
        // A bare Activity hosts the view, so this runs without the app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpriteView sprite = new SpriteView(activity);
        activity.setContentView(sprite, new ViewGroup.LayoutParams(100, 100));
        // Idling the main looper attaches and lays out the sprite before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        sprite.setColumns(4);
        sprite.setFps(10);
        // A 400×100 bitmap cut into 4 columns gives four 100 px frames.
        ReflectionHelpers.setField(sprite, "sheet", Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sprite.draw(canvas);
        sprite.draw(canvas); // drawn again before the next frame is due, as when its parent redraws
        assertEquals("the same frame until 1/fps has passed", 0, (int) ReflectionHelpers.getField(sprite, "frame"));
        // At 10 fps a frame lasts 100 ms, so moving the clock by exactly 100 ms must advance one
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("one frame on at 10 fps", 1, (int) ReflectionHelpers.getField(sprite, "frame"));
    }

    @Test
    public void winsAreCountedUntilMyVouchersOpens() throws Exception {
        Live live = new Live(true);
        // A MUTILBID WIN message shows the effect sheet, the first counted win.
        live.push(null, "{\"service\":\"MUTILBID\",\"key\":\"WIN\",\"message\":\"Chúc mừng bạn đã thắng Tai nghe!\"}");
        assertTrue(AppRun.texts(live.sheet(EffectFragment.class).requireView()).contains("thắng Tai nghe"));
        // A winning SPIN-RESPONSE brings a second effect sheet, the second counted win.
        live.push(null, "{\"service\":\"SPIN\",\"key\":\"SPIN-RESPONSE\",\"message\":\"Chúc mừng bạn trúng voucher 50K!\"}");
        assertTrue(live.app.runUntil(() -> Live.find(live.panel.getChildFragmentManager(), EffectFragment.class) != null
                && AppRun.texts(Live.find(live.panel.getChildFragmentManager(), EffectFragment.class).requireView()).contains("trúng voucher"), 20000));
        // A losing SPIN-RESPONSE shows only a dialog and is not counted.
        live.push(null, "{\"service\":\"SPIN\",\"key\":\"SPIN-RESPONSE\",\"message\":\"Chúc bạn may mắn lần sau!\"}");
        assertTrue("no win, a bubble", live.dialogSays("lần sau").contains("lần sau"));
        TextView count = live.panel.requireView().findViewById(R.id.textGit);
        // Visibility and text are compared as one string, so a failure shows both at once; two
        // wins give " 2".
        assertEquals(View.VISIBLE + " 2", count.getVisibility() + " " + count.getText());
        live.panel.requireView().findViewById(R.id.buttonMyVoucher).performClick();
        // Opening the voucher screen hides the count.
        assertEquals(View.GONE, count.getVisibility());
    }
}
