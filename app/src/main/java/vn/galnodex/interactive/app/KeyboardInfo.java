package vn.galnodex.interactive.app;

/** The soft keyboard as KeyboardHeightProvider last measured it: state 1 when shown, and its last shown height. */
public class KeyboardInfo {
    private static int keyboardState;
    private static int keyboardHeight;

    public static void setKeyboardState(int state) {
        keyboardState = state;
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }
}
