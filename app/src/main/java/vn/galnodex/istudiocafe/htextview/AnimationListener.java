package vn.galnodex.istudiocafe.htextview;

/** Told when an HTextView has finished showing its new text. */
public interface AnimationListener {
    void onAnimationEnd(HTextView hTextView);
}
