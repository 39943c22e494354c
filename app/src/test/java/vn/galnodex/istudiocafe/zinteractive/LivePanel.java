/*
 * Drives a signed-in app session in Robolectric up to the InteractiveFragment under the main
 * screen's third tab. It then gives tests helpers to find fragments, click game-menu rows, post
 * presenter messages to the local server and read the latest dialog. `open` must run first: it
 * sets `panel`, which `menu` reads, and it brings `app.current` to the main screen, which `find`
 * and `await` read. Fragment lookups walk the fragment tree depth first, so fragments nested in
 * child managers are found too.
 */
package vn.galnodex.istudiocafe.zinteractive;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;
import vn.galnodex.istudiocafe.zinteractive.adapter.ItemMenuAdapter;
import vn.galnodex.istudiocafe.zinteractive.fragment.InteractiveFragment;

/** A signed-in viewer's live panel, opened from the Live tab, with the stand-in presenter's pushes. */
class LivePanel {
    /**
     * The runner every helper shares; its `server` address is also the base URL that `push` posts
     * to.
     */
    final AppRun app = new AppRun();
    InteractiveFragment panel;

    /**
     * Saves the phone and token as the stored user before `start`, so the app boots already signed
     * in. Returns `this`, so a test can chain `new LivePanel().open(...)`.
     */
    LivePanel open(String phone, String token) {
        Live.freshSocketManager();
        SharedPreferencesManager.saveUser(RuntimeEnvironment.getApplication(), phone, token);
        app.start();
        app.runUntil(() -> app.current instanceof MainActivity, 20000);
        // A condition that is never true makes `runUntil` simply run the app for the full 2000 ms,
        // which lets the main screen settle before tab index 2 is selected.
        app.runUntil(() -> false, 2000);
        ((TabLayout) app.current.findViewById(R.id.tabMain)).getTabAt(2).select();
        // The assignment inside the condition keeps the last lookup in `panel`. `menu("CHAT")` is
        // only evaluated once `panel` is non-null, because `menu` reads `panel`. The wait ends
        // only when the menu has bound a row named CHAT.
        app.runUntil(() -> (panel = (InteractiveFragment) find(InteractiveFragment.class)) != null && menu("CHAT") != null, 20000);
        return this;
    }

    Fragment find(Class<?> type) {
        return find(((FragmentActivity) app.current).getSupportFragmentManager(), type);
    }

    /**
     * Checks each fragment before its children and returns the first added instance of the type,
     * or null if there is none. A fragment that is present but not added is skipped as a match,
     * but its children are still searched.
     */
    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment r = find(f.getChildFragmentManager(), type);
            if (r != null) return r;
        }
        return null;
    }

    <T extends Fragment> T await(Class<T> type) {
        // Requires both the fragment and its view so callers can use `requireView`. On timeout
        // `find` gives null, and `type.cast(null)` returns null, which the tests' `assertNotNull`
        // calls catch.
        app.runUntil(() -> find(type) != null && find(type).getView() != null, 10000);
        return type.cast(find(type));
    }

    /** The game menu's item of that name. */
    View menu(String name) {
        // Only rows currently laid out are children of the RecyclerView, so an item scrolled off
        // screen yields null. Each child's adapter position maps back to the item list, and the
        // name must match exactly and case-sensitively. The returned `layoutRoot` is the view that
        // takes the click.
        RecyclerView rcv = panel.requireView().findViewById(R.id.rcvGame);
        // Returns null instead of failing while the menu has no ItemMenuAdapter yet, which lets
        // `open` poll on it.
        if (rcv == null || !(rcv.getAdapter() instanceof ItemMenuAdapter)) return null;
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View v = rcv.getChildAt(i);
            if (name.equals(((ItemMenuAdapter) rcv.getAdapter()).getItemList().get(rcv.getChildAdapterPosition(v)).getName())) return v.findViewById(R.id.layoutRoot);
        }
        return null;
    }

    /** POSTs to the stand-in's presenter end point: a sample's name, or a message JSON. */
    String push(String sample, String body) throws Exception {
        // With a sample name the query is `?sample=name`. For example, `push("vote", null)` posts
        // an empty body to `server + "/stub/push?sample=vote"`. With a null sample there is no
        // query, and the body carries the message JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server + "/stub/push" + (sample == null ? "" : "?sample=" + sample)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        }
        // The `\A` delimiter makes Scanner return the whole response body as one token. An HTTP
        // error status makes `getInputStream` throw, so a rejected push fails the test.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The text of the latest bubble (auto-closing dialog) once it shows the given words. */
    String bubble(String words) {
        // Returns the latest dialog's text even if the words never appear within the wait, so
        // callers still assert on `contains`.
        app.runUntil(() -> bubbleText().contains(words), 8000);
        return bubbleText();
    }

    static String bubbleText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog has been shown or it has no window, so a `contains`
        // check simply fails.
        return d == null || d.getWindow() == null ? "" : AppRun.texts(d.getWindow().getDecorView());
    }

    /**
     * Collects the view itself and every descendant with the id, in depth-first tree order. Tests
     * rely on this order to pick the last rows.
     */
    static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        return out;
    }
}
