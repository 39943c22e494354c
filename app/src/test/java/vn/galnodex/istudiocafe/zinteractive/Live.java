package vn.galnodex.istudiocafe.zinteractive;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import vn.galnodex.istudiocafe.AppRun;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.zinteractive.fragment.InteractiveFragment;

/** The live tab reached as a person would, logged in, and the presenter's side of the stand-in show. */
class Live {
    final AppRun app;
    InteractiveFragment panel;

    /** Opens the app with a saved session (as after an earlier login) and taps the live tab. */
    Live(boolean loggedIn) {
        this(loggedIn, null);
    }

    /** The same, with the account already in the show on another device (its socket open) when given. */
    Live(boolean loggedIn, String alreadyIn) {
        if (loggedIn) RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putString("USERNAME_TT", "0900000001").putString("ACCESS_TOKEN_TT", "tk-demo-1").commit();
        freshSocketManager();
        app = new AppRun();
        if (alreadyIn != null) viewer(alreadyIn, "Nguyễn Văn An");
        app.start();
        app.runUntil(() -> app.current instanceof MainActivity && ((TabLayout) app.current.findViewById(R.id.tabMain)).getTabCount() > 2
                && (!loggedIn || MyApplication.getInstance().getDataManager().getItemUser() != null), 40000);
        ((TabLayout) app.current.findViewById(R.id.tabMain)).getTabAt(2).select();
        if (loggedIn && alreadyIn == null) app.runUntil(() -> (panel = find(((FragmentActivity) app.current).getSupportFragmentManager(), InteractiveFragment.class)) != null
                && ((RecyclerView) panel.requireView().findViewById(R.id.rcvGame)).getChildCount() > 0, 30000);
    }

    /**
     * The socket manager is one per process: an earlier test's (its screens never destroyed) may still be retrying an
     * address of its own and would hand its failure to this panel; a fresh process starts without one.
     */
    static void freshSocketManager() {
        vn.galnodex.interactive.service.SocketMangager old = vn.galnodex.interactive.service.SocketMangager.Companion.getInstance();
        old.setListenner(null);
        old.close(null);
        org.robolectric.util.ReflectionHelpers.setStaticField(vn.galnodex.interactive.service.SocketMangager.class, "instance", null);
    }

    /** The presenter pushes a sample message or a message of its own. */
    String push(String sample, String body) throws Exception {
        Request.Builder b = new Request.Builder().url(app.server + "/stub/push" + (sample == null ? "" : "?sample=" + sample));
        b.post(RequestBody.create(body == null ? "" : body, MediaType.get("application/json")));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    /** Another viewer in the show, on a socket of its own. */
    okhttp3.WebSocket viewer(String uid, String name) {
        boolean[] in = {false};
        okhttp3.WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url(app.server.replace("http", "ws") + "/socket?uid=" + uid + "&fullname=" + name + "&access_token=x").build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onMessage(okhttp3.WebSocket w, String text) {
                        in[0] = true;
                    }
                });
        for (int i = 0; i < 100 && !in[0]; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return ws;
    }

    String get(String path) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(app.server + "/" + path).build()).execute()) {
            return r.body().string();
        }
    }

    /** Whether the show's history, as the stand-in keeps it, comes to hold the words. */
    boolean logged(String words) {
        return app.runUntil(() -> {
            try {
                return get("api.studio-games.example/api/user/interactivelog/1").contains(words);
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    /** The sheet of that type the panel shows, once it is up. */
    <T extends Fragment> T sheet(Class<T> type) {
        T[] out = (T[]) new Fragment[1];
        app.runUntil(() -> (out[0] = find(panel.getChildFragmentManager(), type)) != null && out[0].getView() != null, 20000);
        return out[0];
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        List<Fragment> list = fm.getFragments();
        for (Fragment f : list) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** Waits until the latest dialog shows a text holding the given words, and gives its texts. */
    String dialogSays(String words) {
        String[] t = {""};
        app.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            t[0] = d == null || d.getWindow() == null ? "" : AppRun.texts(d.getWindow().getDecorView());
            return t[0].contains(words);
        }, 20000);
        return t[0];
    }

    /** Draws a sheet's own window (a dialog over the screen) into a PNG beside the screenshots. */
    static void shot(androidx.fragment.app.DialogFragment sheet, String name) throws Exception {
        View root = sheet.requireDialog().getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        java.io.File f = new java.io.File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        f.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(i);
    }
}
