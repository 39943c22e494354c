package vn.galnodex.istudiocafe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/** The lists (the Videos and News tabs, the message inbox), paging and message delete. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    AppRun app = new AppRun();

    MainActivity main() {
        app.start();
        assertTrue(app.runUntil(() -> app.current instanceof MainActivity
                && ((MainActivity) app.current).getFragmentList().size() == 5, 40000));
        return (MainActivity) app.current;
    }

    @Test
    public void videosTabListsTheVideos() {
        MainActivity main = main();
        main.moveToTab(3);
        assertTrue(app.texts(), app.runUntil(() -> app.texts().contains("Hậu trường buổi diễn"), 15000));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws InterruptedException {
        MainActivity.Companion.setTypeShowNotify(null); // a tab asked for by an earlier test in this JVM would load the list first
        MainActivity main = main();
        NewsFragment news = (NewsFragment) main.getFragmentList().get(4);
        news.setLimit(2);
        main.moveToTab(4);
        // a first page of two leaves the list's end on screen, so the list asks for the next page by itself;
        // that page comes back short (one item), which ends the list
        assertTrue(app.texts(), app.runUntil(() -> news.getItemList().size() == 3
                && app.texts().contains("Bí quyết pha cà phê phin"), 40000));
        app.runUntil(() -> false, 2000);
        okhttp3.mockwebserver.MockWebServer web = org.robolectric.util.ReflectionHelpers.getField(app.stub, "server");
        int pages = 0;
        for (okhttp3.mockwebserver.RecordedRequest r; (r = web.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)) != null; )
            if (r.getPath().contains("topnews")) pages++;
        assertEquals("a short page ends the list", 2, pages);
    }

    @Test
    public void longPressDeletesAMessage() {
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), "0900000001", "tk-demo-1");
        MainActivity main = main();
        assertTrue(app.runUntil(() -> MyApplication.getInstance().getDataManager().getItemUser() != null, 15000));
        NewsFragment inbox = new NewsFragment();
        Bundle b = new Bundle();
        b.putInt("type", 6);
        inbox.setArguments(b);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        inbox.checkRefresh();
        assertTrue(app.runUntil(() -> inbox.getItemList().size() == 2, 15000));
        inbox.getAdapter().getOnItemClickListener().onLongClick(inbox.getItemList().get(0), 0, inbox.requireView());
        app.runUntil(() -> false, 300);
        inbox.getPopupMenuDeleteNotification().getMenuListView().performItemClick(null, 0, 0);
        assertTrue(app.runUntil(() -> inbox.getItemList().size() == 1, 10000));
        assertEquals("62", inbox.getItemList().get(0).id);
    }
}
