/*
 * Builds a plain-text send intent aimed at one app package and, when no activity there can take
 * it, swaps in a browser view of the share page; a null activity, null url or empty url does
 * nothing.
 */
package vn.galnodex.istudiocafe.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import vn.galnodex.istudiocafe.app.Loggers;

/**
 * Shares a link to Facebook: through the Facebook app when it is installed, else through the
 * web share page.
 */
public class ShareFacebookUtil {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final Activity activity;

    public ShareFacebookUtil(Activity activity) {
        this.activity = activity;
    }

    public void shareFacebook(String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url)
                .setPackage(FACEBOOK_PACKAGE);
        // No activity in the pinned package accepts the send, so the link goes into the share
        // page's u parameter instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // Uri.encode escapes the link, so characters such as & or ? inside it stay part of the
            // u value.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)));
        }
        // The web intent can also find no handler; the failure is only logged, so the tap does
        // nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Loggers.e("ShareFacebookUtil", "no app to share " + url);
        }
    }
}
