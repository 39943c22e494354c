package vn.galnodex.istudiocafe.zinteractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.galnodex.interactive.bidFree.BidFreeFragment;
import vn.galnodex.interactive.bidMulti.BidMultiFragment;
import vn.galnodex.interactive.guessPrice.BidGuessPriceFragment;
import vn.galnodex.interactive.iQ.IQFragment;
import vn.galnodex.interactive.luckySpin.SpinFragment;
import vn.galnodex.istudiocafe.R;

/** The show's games from the live tab, the presenter's messages pushed through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveGamesTest {
    @Test
    public void freeBidTakesABidAndGivesItsNumber() throws Exception {
        Live live = new Live(true);
        live.push("bid", null);
        BidFreeFragment sheet = live.sheet(BidFreeFragment.class);
        assertNotNull("the bid sheet opens", sheet);
        Live.shot(sheet, "bid");
        sheet.requireView().findViewById(R.id.buttonBid).performClick();
        assertTrue(live.dialogSays("thứ tự của bạn là 1").contains("thứ tự"));
    }

    @Test
    public void multiBidAtThePriceIsTakenAndRaisesThePrice() throws Exception {
        Live live = new Live(true);
        live.push("multibid", null);
        BidMultiFragment sheet = live.sheet(BidMultiFragment.class);
        assertNotNull("the auction sheet opens", sheet);
        View row = Live.row(sheet.requireView().findViewById(R.id.rcvBid), 0);
        row.findViewById(R.id.buttonBid).performClick();
        row.findViewById(R.id.buttonOk).performClick();
        live.app.runUntil(() -> false, 1500);
        Live.shot(sheet, "multibid");
        assertTrue(live.get("api.studio-games.example/api/user/interactivelog/1").contains("đã đặt giá 100000"));
        assertTrue("the next bid is a step up", Live.texts(Live.row(sheet.requireView().findViewById(R.id.rcvBid), 0)).contains("110,000"));
    }

    @Test
    public void guessIsTakenOnce() throws Exception {
        Live live = new Live(true);
        live.push("guess", null);
        BidGuessPriceFragment sheet = live.sheet(BidGuessPriceFragment.class);
        assertNotNull("the guess sheet opens", sheet);
        ((TextView) sheet.requireView().findViewById(R.id.editTextPrice)).setText("1500000");
        sheet.requireView().findViewById(R.id.textButtonBid).performClick();
        live.app.runUntil(() -> false, 1500);
        Live.shot(sheet, "guess");
        assertTrue(live.get("api.studio-games.example/api/user/interactivelog/1").contains("đoán giá"));
    }

    @Test
    public void iqAnswerIsSentOnceAndTheRankingShows() throws Exception {
        Live live = new Live(true);
        live.push("iq", null);
        IQFragment sheet = live.sheet(IQFragment.class);
        assertNotNull("the question opens", sheet);
        RecyclerView answers = sheet.requireView().findViewById(R.id.recyclerView);
        Live.row(answers, 1).performClick();
        live.app.runUntil(() -> false, 1000);
        Live.row(answers, 2).performClick();
        assertTrue(live.dialogSays("đã chọn đáp án rồi").contains("rồi"));
        Live.shot(sheet, "iq");
        live.push("iqfinish", null);
        live.app.runUntil(() -> false, 3000);
        live.app.screenshot("iqfinish");
    }

    @Test
    public void spinIsJoined() throws Exception {
        Live live = new Live(true);
        live.push("spin", null);
        SpinFragment sheet = live.sheet(SpinFragment.class);
        assertNotNull("the wheel opens", sheet);
        Live.shot(sheet, "spin");
        sheet.requireView().findViewById(R.id.buttonLeft).performClick();
        assertTrue(live.dialogSays("vòng quay").length() > 0);
    }
}
