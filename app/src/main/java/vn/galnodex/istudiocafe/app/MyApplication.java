/*
 * Process-wide holder for shared state and helpers for loading images. onCreate records the app
 * id, sets up the default FirebaseApp and the Facebook SDK once each, and stores the instance that
 * getInstance returns. Other code reads and replaces shared state through it: the DataManager, the
 * API base url set from outside, the sending-FCM flag, and a static Context that stays null until
 * setsContext is called. Most image methods go through one of three paths: into() for ImageView
 * targets, loadBitmap for Bitmap callbacks, and glideRequest with loadDrawable for Drawable
 * callbacks. Url-based methods first turn a blank url into null and skip the load when glide()
 * returns no RequestManager.
 */
package vn.galnodex.istudiocafe.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;

import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT;

/**
 * The application: shared state (DataManager, the API base from the config, the app id) and the
 * image loaders, on Glide. Every loader does nothing when the context, view or source is missing.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate and null before it runs, for example in a ContentProvider's onCreate, which
     * the platform calls earlier.
     */
    public static MyApplication instance;
    /**
     * Only setsContext writes this field, and nothing in this class calls it, so getContext
     * returns null until some caller does.
     */
    private static Context sContext;

    /**
     * clearDataManager replaces this object instead of emptying it, so a reference fetched earlier
     * keeps pointing at the old data.
     */
    private DataManager dataManager = new DataManager();
    /**
     * Null until setBaseApiUrl is called; readers get whatever value was stored last.
     */
    private String baseApiUrl;
    private String appId;
    /**
     * This flag is only stored and read back here; setting it has no effect inside this class.
     */
    private boolean sendingFcm;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The app's channel id, the one the interactive config is fetched for.
        appId = ConstantTT.CHANEL_ID;
        // No google-services file comes with the app, so the default FirebaseApp that
        // FirebaseMessaging needs is set up here.
        if (FirebaseApp.getApps(this).isEmpty()) {
            // initializeApp rejects a second default app, so the getApps check lets this run only
            // when no default app exists yet.
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getPackageName())
                    .setProjectId("istudiocafe")
                    .setApiKey("istudiocafe")
                    .build());
        }
        // ServiceUtilTT asks the Facebook SDK for the application context.
        if (!FacebookSdk.isInitialized()) {
            // The package name serves as both the application id and the client token.
            FacebookSdk.setApplicationId(getPackageName());
            FacebookSdk.setClientToken(getPackageName());
            // Automatic init and automatic app-event logging are turned off, so the SDK starts
            // only through the sdkInitialize call below.
            FacebookSdk.setAutoInitEnabled(false);
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.sdkInitialize(this);
            // Graph requests (the sign-in's /me, the logout's revoke) run only once the SDK is fully initialised
            FacebookSdk.fullyInitialize();
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setsContext(Context context) {
        sContext = context;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void clearDataManager() {
        dataManager = new DataManager();
    }

    /**
     * Returns false when the service is unavailable or no network is active, and true only when
     * the active network reports connected, which says nothing about whether the API can be
     * reached.
     */
    public boolean isNetworkConnect() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isEmpty(String text) {
        // Whitespace-only text counts as empty: "  " gives true and " a " gives false.
        return text == null || text.trim().isEmpty();
    }

    public int getVersionCode(Context context) {
        // Any failure, including a null context, yields 0 instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public void setBaseApiUrl(String baseApiUrl) {
        this.baseApiUrl = baseApiUrl;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSendingFcm() {
        return sendingFcm;
    }

    public void setSendingFcm(boolean sendingFcm) {
        this.sendingFcm = sendingFcm;
    }

    /** Glide for the context, or null when there is none or its activity is gone. */
    private static RequestManager glide(Context context) {
        // Glide.with throws for a destroyed Activity, so that case returns null and callers skip
        // the load; other kinds of context are passed through unchecked.
        if (context == null || (context instanceof Activity && ((Activity) context).isDestroyed())) {
            return null;
        }
        return Glide.with(context);
    }

    private static RequestOptions placeholder(int drawableRes, boolean isCircle) {
        RequestOptions options = new RequestOptions();
        // An id of 0 or less means no placeholder; a positive id is used for both the loading and
        // the error state.
        if (drawableRes > 0) {
            options = options.placeholder(drawableRes).error(drawableRes);
        }
        // CircleCrop applies to the loaded image only; the placeholder drawable is shown as it is.
        return isCircle ? options.transform(new CircleCrop()) : options;
    }

    private void into(Context context, ImageView imageView, Object source, RequestOptions options) {
        // A null view or source stops the load before glide() is asked, so the view keeps what it
        // already shows: loadImage with url "" leaves the previous picture in place rather than
        // showing img_loading.
        RequestManager glide = imageView == null || source == null ? null : glide(context);
        if (glide != null) {
            // Glide ties the request to the view, so a later load into the same view replaces this
            // one.
            glide.load(source).apply(options).into(imageView);
        }
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, false);
    }

    public void loadImage(Context context, ImageView imageView, String url, boolean isCircle) {
        into(context, imageView, isEmpty(url) ? null : url, placeholder(R.drawable.img_loading, isCircle));
    }

    public void loadImage(Context context, ImageView imageView, File file, boolean isCircle) {
        // Both caches are skipped so that a file rewritten at the same path is decoded again
        // rather than served from cache.
        into(context, imageView, file, placeholder(R.drawable.img_loading, isCircle)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    public void loadAvatar(Context context, ImageView imageView, String url, boolean isCircle) {
        into(context, imageView, isEmpty(url) ? null : url, placeholder(R.mipmap.ic_avatar, isCircle));
    }

    public void loadImageCircle(Context context, ImageView imageView, String url) {
        loadImageCircle(context, imageView, url, 0);
    }

    /** A placeholder of 0 means none. */
    public void loadImageCircle(Context context, ImageView imageView, String url, int placeholderRes) {
        into(context, imageView, isEmpty(url) ? null : url, placeholder(placeholderRes, true));
    }

    /** For an avatar that may have changed under the same address. */
    public void loadImageCircleClearCache(Context context, ImageView imageView, String url, int placeholderRes) {
        into(context, imageView, isEmpty(url) ? null : url, placeholder(placeholderRes, true)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    public void loadImageNoPlaceHolder(Context context, ImageView imageView, String url) {
        into(context, imageView, isEmpty(url) ? null : url, new RequestOptions());
    }

    public void loadImageNoPlaceHolder(Context context, ImageView imageView, int drawableRes) {
        // Behaves the same as loadDrawableImage with the arguments in a different order; the boxed
        // resource id is never null, so only a missing view or an unusable context stops the load.
        into(context, imageView, drawableRes, new RequestOptions());
    }

    public void loadDrawableImage(Context context, int drawableRes, ImageView imageView) {
        into(context, imageView, drawableRes, new RequestOptions());
    }

    /** Sets the drawable at once, without Glide. */
    public void loadDrawableImageNow(Context context, int drawableRes, ImageView imageView) {
        // Checks only for null; unlike glide(), it does not check whether an activity is
        // destroyed.
        if (context != null && imageView != null) {
            imageView.setImageResource(drawableRes);
        }
    }

    public void loadImageBitmapListener(Context context, int drawableRes, OnLoadImageBitmapListener listener) {
        loadBitmap(context, drawableRes, listener);
    }

    /** Null at once when there is no context or url, and null when the load fails. */
    public void loadImageBitmapListener(Context context, String url, OnLoadImageBitmapListener listener) {
        loadBitmap(context, isEmpty(url) ? null : url, listener);
    }

    private void loadBitmap(Context context, Object source, OnLoadImageBitmapListener listener) {
        // A missing source or unusable context reports null synchronously on the calling thread,
        // before this method returns.
        RequestManager glide = source == null ? null : glide(context);
        if (glide == null) {
            if (listener != null) {
                listener.onResourceReady(null);
            }
            return;
        }
        // A CustomTarget built without a size asks Glide for the image at its original dimensions,
        // so large images arrive full size.
        glide.asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onResourceReady(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load is reported the same way as a missing source, so the listener
                // cannot tell the two cases apart.
                if (listener != null) {
                    listener.onResourceReady(null);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void loadImageListener(Context context, String url, OnLoadImageListener listener) {
        loadDrawable(glideRequest(context, url), placeholder(R.drawable.img_loading, false), listener);
    }

    public void loadImageListenerNoPlaceholderNocache(Context context, String url, OnLoadImageListener listener) {
        // Both caches are skipped, so each call fetches the url again.
        loadDrawable(glideRequest(context, url), new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE), listener);
    }

    /** The chat loads the image into its own target, which sizes the bubble. */
    public void loadImageNoPlaceHolderChat(Context context, String url, CustomTarget<Drawable> target) {
        RequestBuilder<Drawable> request = glideRequest(context, url);
        // If the request or the target is null, nothing starts and the caller's target gets no
        // callback.
        if (request != null && target != null) {
            request.into(target);
        }
    }

    private RequestBuilder<Drawable> glideRequest(Context context, String url) {
        // A blank url gives a null request without consulting glide(); an unusable context also
        // gives null.
        RequestManager glide = isEmpty(url) ? null : glide(context);
        return glide == null ? null : glide.load(url);
    }

    private void loadDrawable(RequestBuilder<Drawable> request, RequestOptions options, OnLoadImageListener listener) {
        // Without a listener no load is started; a null request also returns here, and the
        // listener is then never called.
        if (request == null || listener == null) {
            return;
        }
        // The placeholder and error drawables go to onLoadStarted and onLoadFailed, which this
        // target leaves at CustomTarget's no-op defaults, so the listener only ever receives a
        // loaded drawable.
        request.apply(options).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                listener.onResourceReady(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public interface OnLoadImageBitmapListener {
        void onResourceReady(Bitmap resource);
    }

    public interface OnLoadImageListener {
        void onResourceReady(Drawable resource);
    }
}
