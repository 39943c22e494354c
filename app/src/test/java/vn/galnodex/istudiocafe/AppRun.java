package vn.galnodex.istudiocafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import vn.galnodex.istudiocafe.activity.SplashActivity;
import vn.galnodex.stub.StubServer;

/**
 * The host's part of a run under Robolectric: the stand-in servers up, istudio.server pointing at them, the
 * launcher activity started, the main looper run in real time while the app's requests come back, and each
 * activity the app starts brought up as the system would.
 */
public class AppRun {
    public final String server;
    public final StubServer stub;
    public Activity current;
    private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();
    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    public AppRun() {
        stub = StubServer.start(0);
        server = stub.url();
        System.setProperty("istudio.server", server);
        // Robolectric keeps a library's statics from one test to the next; a fresh process has no FileProvider roots
        // cached (an earlier test's would point into that test's own data folder)
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        trustStub();
    }

    /**
     * The JVM trusts the stand-in's self-signed certificate (its wss:// socket), as a device would trust a real one:
     * okhttp under Robolectric runs on the JVM's platform (Conscrypt as the first provider, the JDK's trust manager),
     * whose default trust store is javax.net.ssl.trustStore.
     */
    static synchronized void trustStub() {
        if (System.getProperty("javax.net.ssl.trustStore") != null) return;
        try {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setCertificateEntry("stub", StubServer.certificate().certificate());
            File f = new File("target/stub-truststore.p12").getAbsoluteFile();
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                ks.store(out, "stub-pass".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", f.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stub-pass");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity, as the system does when the app's icon is tapped. */
    public Activity start() {
        return launch(SplashActivity.class, null);
    }

    /**
     * Starts an activity over the current one as the system does: the one below is paused (a noHistory one finished),
     * and stopped once the new one shows; one that finishes in onCreate is never started, and the one below resumes.
     */
    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen)
                : Robolectric.buildActivity(screen, intent);
        ActivityController<?> under = controllers.get(current);
        if (under != null) {
            if ((activityInfo(current).flags & ActivityInfo.FLAG_NO_HISTORY) != 0) current.finish();
            under.pause();
        }
        T started = controller.create().get();
        if (started.isFinishing()) {
            controller.destroy();
            if (under != null) under.resume();
            else current = started;
            return started;
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (under != null && current.isFinishing()) controllers.remove(current).close();
        else if (under != null) below.push(under.stop().get());
        controllers.put(started, controller);
        current = started;
        startedBy.put(current, intent);
        return started;
    }

    private static ActivityInfo activityInfo(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, bringing up each activity the current one starts. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(current.getPackageName())) {
                try {
                    launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            while (current.isFinishing() && !below.isEmpty()) back();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The finished activity pauses, the one below it restarts, gets the result (when it asked for one with a request
     * code) and resumes on top, and the finished one is stopped and destroyed.
     */
    private void back() {
        Activity done = current;
        ActivityController<?> top = controllers.remove(done);
        if (top != null) top.pause();
        current = below.pop();
        controllers.get(current).restart();
        Intent request = startedBy.remove(done);
        Object asked = request == null ? null : ((java.util.Map<?, ?>) ReflectionHelpers.getField(shadowOf(
                InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap")).get(new Intent.FilterComparison(request));
        if (asked != null && (int) ReflectionHelpers.getField(asked, "requestCode") >= 0) {
            shadowOf(current).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        controllers.get(current).resume().topActivityResumed(true);
        if (top != null) top.close();
    }

    /** Every text shown on the current screen, one a line. */
    public String texts() {
        return texts(current.getWindow().getDecorView());
    }

    /** Every text shown inside one view (a fragment's, a dialog's), one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /** Every text shown in a dialog (or any window apart from the activity's), one a line. */
    public static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void draw(View root, Bitmap bitmap) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
    }

    /** Draws the current screen into a PNG file under the screenshot.dir setting. */
    public File screenshot(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Nothing draws frames here, so a list's layout animation (items fading in) starts only with the first draw
        // and ends at a later one: the screen is drawn as a display's frames would be, at the clock's time, with the
        // clock run between them, and the last frame kept.
        for (int frame = 0; frame < 3; frame++) {
            if (frame > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            bitmap.eraseColor(0);
            draw(root, bitmap);
        }
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
