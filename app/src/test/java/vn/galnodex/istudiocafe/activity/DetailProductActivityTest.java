/*
 * Tests the product detail screen and the cart behind it. open() starts the app, optionally with a
 * stored login, and opens a product the way a list item would: with an id and a stock limit. It
 * waits for the product's review count text, and keeps the main activity in main so later steps
 * can return to it and open the cart. The tests cover ordering into the data manager's cart list
 * and Home's cart badge, the quantity limits with zero removing the item, and the login gate. One
 * test checks the cart's ship-time picker with the default time zone moved so that it is 22:30
 * now.
 */
package vn.galnodex.istudiocafe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.user.UserLoginActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.fragment.CartFragment;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** Product detail, quantity bounds, order into the cart, Home's cart badge, the cart list, and the login gate. */
@RunWith(RobolectricTestRunner.class)
public class DetailProductActivityTest {
    AppRun app = new AppRun();
    /**
     * Set by open(). Later checks compare app.current with it to know the product screen has
     * closed and the main screen is back.
     */
    MainActivity main;

    /** Opens a product as a list item opens it: with the fields the list gave it, the stock among them. */
    DetailProductActivity open(String id, int stock, String reviews, boolean login) {
        if (login) SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 20000));
        main = (MainActivity) app.current;
        if (login) assertTrue(app.runUntil(() -> MyApplication.getInstance().getDataManager().getItemUser() != null, 10000));
        ItemNews item = new ItemNews();
        item.id = id;
        // The stock the increase button stops at; the bounds test shows this with 5.
        item.maxQuantity = stock;
        main.goDetailProductActivity(item, null);
        assertTrue(app.runUntil(() -> app.current instanceof DetailProductActivity, 5000));
        DetailProductActivity p = (DetailProductActivity) app.current;
        // The review count text appears once the product's details have loaded, so waiting for it
        // means the screen is filled.
        assertTrue(app.runUntil(() -> app.texts().contains(reviews), 10000));
        return p;
    }

    String quantity(DetailProductActivity p) {
        return ((TextView) p.findViewById(R.id.textQuantity)).getText().toString();
    }

    /**
     * Clicks synchronously `times` times, then gives the app 300 ms to apply the clicks before the
     * quantity is read.
     */
    void tap(DetailProductActivity p, int id, int times) {
        for (int i = 0; i < times; i++) p.findViewById(id).performClick();
        app.runUntil(() -> false, 300);
    }

    @Test
    public void orderPutsTheProductInTheCartList() {
        DetailProductActivity p = open("31", 20, "28 đánh giá", true);
        assertTrue(app.texts().contains("Cà phê sữa đá"));
        // Two increases from 1 make 3, the quantity the cart entry must hold.
        tap(p, R.id.buttonIncrease, 2);
        p.findViewById(R.id.buttonOrder).performClick();
        ArrayList<ItemNews> cart = MyApplication.getInstance().getDataManager().getItemCartList();
        assertEquals(1, cart.size());
        assertEquals(3, cart.get(0).quantity);
        // back on the main screen, Home's cart badge counts the order when it resumes
        View home = main.getFragmentList().get(0).getView();
        // The badge is zero-padded to two digits, so quantity 3 shows as "03". It is only checked
        // once main is current again and the badge layout is shown.
        assertTrue(app.runUntil(() -> app.current == main && home.findViewById(R.id.layoutNumberProduct).isShown()
                && "03".contentEquals(((TextView) home.findViewById(R.id.textNumberProduct)).getText()), 3000));
        main.showCartFragment(null);
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Cà phê sữa đá"), 3000));
        // The cart opens as a fragment in main's fragment manager, not as an activity.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CartFragment));
    }

    /** A zone in which it is now half past the given hour. */
    static TimeZone zoneAt(int hour) {
        // now is the milliseconds since UTC midnight. The offset is chosen so that now plus the
        // offset falls on hour:30, and floorMod keeps it within -12 h to +12 h, which also fits in
        // an int. Example: at 10:00 UTC (now = 36,000,000) with hour 22, 79,200,000 + 1,800,000 -
        // 36,000,000 + 43,200,000 = 88,200,000. floorMod by 86,400,000 gives 1,800,000, and minus
        // 43,200,000 gives -41,400,000, that is -11:30, making it 22:30 in that zone.
        long day = 86_400_000L, now = System.currentTimeMillis() % day;
        return new SimpleTimeZone((int) (Math.floorMod(hour * 3_600_000L + 1_800_000L - now + day / 2, day) - day / 2), "at" + hour);
    }

    /** The cart, opened with one product in it. */
    CartFragment openCart() {
        DetailProductActivity p = open("31", 20, "28 đánh giá", true);
        p.findViewById(R.id.buttonOrder).performClick();
        assertTrue(app.runUntil(() -> app.current == main, 3000));
        main.showCartFragment(null);
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Cà phê sữa đá"), 3000));
        return (CartFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CartFragment).findFirst().get();
    }

    @Test
    public void shipTimeLaterFromTenAtNightOffersTomorrowFromEight() {
        CartFragment cart = openCart();
        // The default zone is JVM-wide, so it is kept here and put back in finally; otherwise
        // later tests would run in the moved zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(zoneAt(22));
            cart.showShipTimeDatePicker();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // Calendar.getInstance reads the default zone just set, so "tomorrow" is the next day
            // in the 22:30 zone.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            // At 22:30 the picker's first date is tomorrow, and its first hour is 08:00.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(tomorrow.getTime()),
                    ((NumberPicker) sheet.findViewById(R.id.pickerDate)).getDisplayedValues()[0]);
            assertEquals("08:00", ((NumberPicker) sheet.findViewById(R.id.pickerHour)).getDisplayedValues()[0]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void quantityStaysWithinOneAndTheStockAndZeroRemovesTheItem() {
        DetailProductActivity p = open("33", 5, "9 đánh giá", true);
        // Three decreases from 1 still leave 1: on a first order the quantity cannot go below one.
        tap(p, R.id.buttonDecrease, 3);
        assertEquals("1", quantity(p));
        // Nine increases stop at the stock of 5.
        tap(p, R.id.buttonIncrease, 9);
        assertEquals("5", quantity(p));
        p.findViewById(R.id.buttonOrder).performClick();
        assertEquals(5, MyApplication.getInstance().getDataManager().getItemCartList().get(0).quantity);

        assertTrue(app.runUntil(() -> app.current == main, 3000));
        // Reopens the same item. The new screen shows the quantity already in the cart, 5.
        main.goDetailProductActivity(p.getItemObj(), null);
        // app.current != p makes sure this is the new screen and not the one that just closed.
        assertTrue(app.runUntil(() -> app.current != p && app.current instanceof DetailProductActivity, 5000));
        DetailProductActivity again = (DetailProductActivity) app.current;
        // Gives the new screen 1.5 s to load before its quantity is read.
        app.runUntil(() -> false, 1500);
        assertEquals("5", quantity(again));
        // For an item already in the cart, seven decreases from 5 reach 0. The order button's text
        // then switches to the back label.
        tap(again, R.id.buttonDecrease, 7);
        assertEquals("0", quantity(again));
        assertEquals(again.getString(R.string.back), ((TextView) again.findViewById(R.id.buttonOrder)).getText().toString());
        // Ordering with quantity 0 removes the item, leaving the cart list empty.
        again.findViewById(R.id.buttonOrder).performClick();
        assertTrue(MyApplication.getInstance().getDataManager().getItemCartList().isEmpty());
    }

    @Test
    public void orderWithoutLoginOpensLogin() {
        DetailProductActivity p = open("32", 10, "15 đánh giá", false);
        p.findViewById(R.id.buttonOrder).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // The order is not added to the cart when the user is not signed in.
        assertTrue(MyApplication.getInstance().getDataManager().getItemCartList().isEmpty());
    }
}
