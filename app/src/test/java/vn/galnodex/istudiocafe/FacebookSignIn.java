package vn.galnodex.istudiocafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part of a Facebook sign-in under Robolectric (a test using it runs with
 * {@code @Config(instrumentedPackages = "com.facebook", shadows = FacebookSignIn.class)}).
 * On a device LoginManager starts Facebook's login activity, the person signs in there and it ends with the SDK's
 * login result: here that activity is not brought up; the stand-in issues the account's token and {@link #signIn}
 * hands the result back to the activity that started the sign-in, as Facebook's activity returns it.
 * The SDK's Graph requests go to the stand-in as the app's do with istudio.server (Facebook's host as the first path
 * segment): the SDK opens its connection here, with its user agent and without its chunked streaming mode, which the JVM's HttpURLConnection
 * (unlike Android's) turns into a request body that a GET or DELETE can't have.
 */
@Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
public class FacebookSignIn {
    @Implementation
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("istudio.server") + "/" + url.getHost() + url.getFile()).openConnection();
        c.setRequestProperty("User-Agent", "FBAndroidSDK");
        return c;
    }

    /** Signs in as this account (a null id cancels) on the sign-in the current activity has just started; returns the token. */
    public static String signIn(AppRun app, String id, String name, String email) {
        Intent started = shadowOf(app.current).getNextStartedActivity();
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String token = id == null ? null : app.stub.facebookToken(id, name, email);
        LoginClient.Result result = id == null ? LoginClient.Result.createCancelResult(request, "User canceled log in.")
                : LoginClient.Result.createTokenResult(request, new AccessToken(token, request.getApplicationId(), id,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null));
        shadowOf(app.current).receiveResult(started, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, result));
        return token;
    }
}
