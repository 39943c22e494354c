/*
 * Tests the event detail screen behind its login gate. Each test starts the app, waits for the
 * main screen with its five tabs, opens event "21" through MainActivity's own navigation and waits
 * for the event's title text. It then taps the order button. With a stored login the booking
 * fragment opens, its quantity steps from 1 to 2 and ordering ends in a success dialog. Without a
 * login the tap starts the login activity and no booking fragment is made.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.fragment.BookEventFragment;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** Event detail and ticket booking, behind the login gate. */
@RunWith(RobolectricTestRunner.class)
public class DetailEventActivityTest {
    AppRun app = new AppRun();

    DetailEventActivity open(boolean login) {
        // Saved before app.start, so the start-up finds the account already stored.
        if (login) SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        // Waits until the data manager holds a user, so the order tap is not made while the
        // sign-in is still under way.
        if (login) assertTrue(app.runUntil(() -> MyApplication.getInstance().getDataManager().getItemUser() != null, 10000));
        // Only the id is set; the detail screen loads the rest, which is why the wait below looks
        // for the title text.
        ItemNews item = new ItemNews();
        item.id = "21";
        ((MainActivity) app.current).goDetailEventActivity(item, null);
        assertTrue(app.runUntil(() -> app.current instanceof DetailEventActivity, 5000));
        // The screen's texts are the assertion message, so a timeout shows what the screen held
        // instead.
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Đêm nhạc Trịnh"), 10000));
        return (DetailEventActivity) app.current;
    }

    @Test
    public void bookingSendsTheTickets() {
        DetailEventActivity event = open(true);
        event.findViewById(R.id.buttonOrder).performClick();
        // The condition never holds, so this only gives the click's work 500 ms to run before the
        // booking fragment is read.
        app.runUntil(() -> false, 500);
        BookEventFragment book = event.getBookEventFragment();
        assertTrue(app.texts(), app.texts().contains("Nguyễn Văn An"));
        book.requireView().findViewById(R.id.buttonIncrease).performClick();
        app.runUntil(() -> false, 300);
        // One tap on increase from the starting quantity of 1 gives "2".
        assertEquals("2", ((TextView) book.requireView().findViewById(R.id.textQuantity)).getText().toString());
        book.requireView().findViewById(R.id.buttonOrder).performClick();
        assertTrue(app.runUntil(() -> AppRun.texts(ShadowDialog.getLatestDialog()).contains("Đặt vé thành công"), 10000));
    }

    @Test
    public void bookingWithoutLoginOpensLogin() {
        DetailEventActivity event = open(false);
        event.findViewById(R.id.buttonOrder).performClick();
        // The tap goes straight to the login screen.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
        // Because the tap only opened login, no booking fragment was ever created.
        assertEquals(null, event.getBookEventFragment());
    }
}
