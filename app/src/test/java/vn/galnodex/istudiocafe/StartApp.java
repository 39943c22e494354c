package vn.galnodex.istudiocafe;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.galnodex.istudiocafe.activity.MainActivity;

/**
 * The start: the app launched the README's way, run until the main screen shows with its Home tab filled, its texts
 * printed and a screenshot written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void startsToTheMainScreen() throws Exception {
        AppRun app = new AppRun();
        app.start();
        assertTrue("the main screen shows", app.runUntil(() -> app.current instanceof MainActivity, 20000));
        assertTrue("the home tab fills", app.runUntil(() -> {
            ViewGroup home = app.current.findViewById(R.id.layoutHomeContent);
            return home != null && home.getChildCount() > 0;
        }, 60000));
        System.out.println("== " + app.current.getClass().getSimpleName() + "\n" + app.texts());
        System.out.println("screenshot: " + app.screenshot("main"));
    }
}
