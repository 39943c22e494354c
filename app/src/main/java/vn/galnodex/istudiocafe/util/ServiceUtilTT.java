/*
 * Static helpers that send fire-and-forget tracking calls and login, profile, notification, event
 * and chat requests, reporting each outcome through a listener callback. Interactive-config
 * polling also lives here: a Timer calls the setup endpoint, keeps the latest config in a shared
 * static field, and can restart itself at a period sent by the server. setConfig is the entry
 * point that ties these together: it adds a floating sticker view to a parent layout, starts the
 * polling, and calls setShowIcon after each successful response to decide whether the sticker is
 * visible. Static flags carry visibility and notification state between these calls.
 */
package vn.galnodex.istudiocafe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.interactive.service.OnClearFromRecentService;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.app.Loggers;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.listener.OnBaseRequestListener;
import vn.galnodex.istudiocafe.listener.OnGetConfigInteractiveListener;
import vn.galnodex.istudiocafe.listener.OnItemNewsListener;
import vn.galnodex.istudiocafe.listener.OnLoginFormListener;
import vn.galnodex.istudiocafe.listener.OnRequireShowMainInteractiveListener;
import vn.galnodex.istudiocafe.listener.OnResultListener;
import vn.galnodex.istudiocafe.listener.OnResultRequestListener;
import vn.galnodex.istudiocafe.model.ItemInteractiveConfig;
import vn.galnodex.istudiocafe.model.ItemNews;
import vn.galnodex.istudiocafe.model.ItemUser;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.service.RequestParams;
import vn.galnodex.istudiocafe.zinteractive.app.ConstantTT;

public class ServiceUtilTT {

    /**
     * Latest interactive config, with its period already converted to milliseconds; written only
     * when a config response succeeds and a config listener is present, and read by the visibility
     * checks below.
     */
    public static ItemInteractiveConfig itemInteractiveConfig;
    /**
     * Polling timer for the setup endpoint; stopRequestConfig cancels it and sets it to null
     * before a new one is created.
     */
    public static Timer timerGetConfig;
    /**
     * Timer for the interactive check poll; it is cancelled together with timerGetConfig in
     * stopRequestConfig.
     */
    public static Timer timer;
    /**
     * Set by the caller through setShowIcon(activity, boolean); when false, the sticker stays
     * hidden even if the config allows it.
     */
    public static boolean isShowIcon = true;
    /**
     * True for TIME_DELAY_CLOSE after the user taps the sticker's close button; while true,
     * setShowIcon keeps the sticker hidden.
     */
    public static boolean isHidebyButtonClose;
    /**
     * 60 * 1000 ms, so the close button hides the sticker for one minute.
     */
    private static long TIME_DELAY_CLOSE = 60 * 1000;
    private static String urlImg;
    /**
     * Current polling period in ms for the wrapping overload of startTimerRequestConfig; a restart
     * happens only when the server period differs from this value.
     */
    private static int timeRequestConfig;
    /**
     * Cleared before a show request is sent; a successful config response triggers a show request
     * only while this is true.
     */
    public static boolean isShowInteractiveNotify;
    /**
     * Set to true after the first config response that is stored.
     */
    public static boolean isGetConfigFirst;


    /**
     * Sends a like for an article and ignores the response; an empty id returns before any request
     * is built.
     */
    public static void addLike(Context context, String articleId) {
        if (MyApplication.getInstance().isEmpty(articleId)) {
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("article_id", articleId);
        String url = validAPI("v1/article/like");
        myHttpRequest.request(true, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Records a share of one article and ignores the result; unlike addLike, the id goes in the
     * "id" parameter and the first request flag is false.
     */
    public static void addShare(Context context, String articleId) {
        if (MyApplication.getInstance().isEmpty(articleId)) {
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("id", articleId);
        String url = validAPI("v1/article/share");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Records an app-level share, using "-1" as the article id and "share_app" as the type.
     */
    public static void addShareLinkApp(Context context) {
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("type", "share_app");
        params.put("article_id", "-1");
        String url = validAPI("v1/article/share");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Sends to the same share path as addShareLinkApp, with the type set to "like" and article id
     * "-1".
     */
    public static void addLikeLinkApp(Context context) {
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("type", "like");
        params.put("article_id", "-1");
        String url = validAPI("v1/article/share");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Looks up a user's display name and avatar and returns the request object so the caller keeps
     * a handle on it. Every callback is skipped when the context is null, because the fallback
     * messages come from context string resources.
     */
    public static MyHttpRequest getNameUser(final Context context, String userId, final OnResultRequestListener onResultListener) {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        MyHttpRequest returnMyHttpRequest = new MyHttpRequest(context);
        returnMyHttpRequest.request(false, validAPIDGTH(context, "v1.0/partnertv/get-username?"), params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                JSONObject json = JsonParser.Companion.getJsonObject(response);
                if (json == null) {
                    if (onResultListener != null && context != null) {
                        onResultListener.onResult(false, context.getString(R.string.msg_not_data), null);
                    }
                    return;
                }
                Integer status = JsonParser.Companion.getInt(json, "status");
                String msg = JsonParser.Companion.getString(json, "msg");

                String name = JsonParser.Companion.getString(json, "result");
                String avatar = JsonParser.Companion.getString(json, "avatar");

                // On a non-200 status the failure message is the "result" field (the name value),
                // not "msg".
                if (status != 200) {
                    if (onResultListener != null && context != null) {
                        onResultListener.onResult(false, name, null);
                    }
                    return;
                }

                // A 200 response with a blank name still counts as a failure and reports the
                // no-data message.
                if (name == null || name.trim().equals("")) {
                    if (onResultListener != null && context != null) {
                        onResultListener.onResult(false, context.getString(R.string.msg_not_data), null);
                    }
                    return;
                }

                if (onResultListener != null && context != null) {
                    onResultListener.onResult(true, name, avatar);
                }

            }

            @Override
            public void onFailure(int statusCode) {
                if (onResultListener != null && context != null) {
                    onResultListener.onResult(false, context.getString(R.string.msg_network_error), null);
                }
            }
        });
        return returnMyHttpRequest;
    }


    /**
     * Sends an ad impression or click; any typeTrack other than exactly "views" or "click" is
     * dropped without a request.
     */
    public static void addAdsView(Context context, int adsId, String typeTrack) {
        if (!typeTrack.equals("views") && !typeTrack.equals("click")) {
            return;
        }

        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(adsId));
        params.put("type", typeTrack);
        String url = validAPI("v1/advertise/view");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Tries to log in again with the stored access token from the "CONFIG" preferences. When no
     * token is stored, onLogin(false) is called at once with no network call; otherwise
     * handleDataLogin reads the reply.
     */
    public static void autoLogin(final Context context, final OnLoginFormListener loginFormListener) {
        SharedPreferences prefs = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("ACCESS_TOKEN_TT", null);
        if (MyApplication.getInstance().isEmpty(accessToken)) {
            if (loginFormListener != null) {
                loginFormListener.onLogin(false);
            }
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        String url = validAPITT(context,"v2/user/auto");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                handleDataLogin(context, response, loginFormListener);
            }

            @Override
            public void onFailure(int statusCode) {
                if (loginFormListener != null) {
                    loginFormListener.onLogin(false);
                }

            }
        });
    }

    /**
     * Turns the auto-login reply into the login outcome. Only a non-200 status clears the stored
     * user. Empty bodies, unparsable JSON or a result that does not parse as a user report failure
     * and leave stored credentials as they are. On success the phone and the new access token are
     * saved before onLogin(true), so a listener reading preferences sees the fresh token.
     */
    private static void handleDataLogin(Context context, String response, OnLoginFormListener loginFormListener) {
        if (MyApplication.getInstance().isEmpty(response)) {
            if (loginFormListener != null) {
                loginFormListener.onLogin(false);
            }
            return;
        }
        // The body is trimmed before parsing so surrounding whitespace does not stop it being read
        // as a JSON object.
        response = response.trim();
        JSONObject json = JsonParser.Companion.getJsonObject(response);
        if (json == null) {
            if (loginFormListener != null) {
                loginFormListener.onLogin(false);
            }
            return;
        }

        Integer status = JsonParser.Companion.getInt(json, "status");

        if (status != 200) {
            SharedPreferencesManager.saveUser(context, null, null);
            if (loginFormListener != null) {
                loginFormListener.onLogin(false);
            }
            return;
        }

        JSONObject resultObj = JsonParser.Companion.getJsonObject(json, "result");
        ItemUser itemUser = JsonParser.Companion.parseItemUserLogin(resultObj);
        if (itemUser == null) {
            if (loginFormListener != null) {
                loginFormListener.onLogin(false);
            }
            return;
        }
        SharedPreferencesManager.saveUser(context, itemUser.getPhone(), itemUser.getAccessToken());
        if (loginFormListener != null) {
            loginFormListener.onLogin(true);
        }
    }

    /**
     * Fetches the live event list, using fixed page values in the path, and passes it to
     * handleDataEventLive.
     */
    public static void getEventLive(final Activity activity, final OnItemNewsListener onItemNewsListener) {
        MyHttpRequest myHttpRequest = new MyHttpRequest(activity);

        String url = validAPIDGTH(activity,"v1/istudio/event/livetream/1/10");
        myHttpRequest.request(false, url, null, new MyHttpRequest.ResponseListener() {

            @Override
            public void onSuccess(int statusCode, String response) {
                handleDataEventLive(activity, response, onItemNewsListener);
            }

            @Override
            public void onFailure(int statusCode) {
                if (onItemNewsListener != null) {
                    onItemNewsListener.onResponse(false, activity.getString(R.string.msg_network_error), null);
                }
            }
        });
    }

    /**
     * Reads result.data into a news list. A non-200 status passes the server's "msg" to the
     * listener, and a body that is not JSON passes the empty-data string.
     */
    private static void handleDataEventLive(Activity activity, String response, OnItemNewsListener onItemNewsListener) {
        response = response.trim();
        JSONObject json = JsonParser.Companion.getJsonObject(response);
        if (json == null) {
            if (onItemNewsListener != null) {
                onItemNewsListener.onResponse(false, activity.getString(R.string.msg_empty_data), null);
            }
            return;
        }
        Integer status = JsonParser.Companion.getInt(json, "status");
        String msg = JsonParser.Companion.getString(json, "msg");

        if (status != 200) {
            if (onItemNewsListener != null) {
                onItemNewsListener.onResponse(false, msg, null);
            }
            return;
        }

        JSONObject jsonResult = JsonParser.Companion.getJsonObject(json, "result");
        JSONArray jsonArr = JsonParser.Companion.getJsonArray(jsonResult, "data");
        ArrayList<ItemNews> list = JsonParser.Companion.parseItemNewsList(activity, jsonArr);
        if (onItemNewsListener != null) {
            onItemNewsListener.onResponse(true, msg, list);
        }
    }

    /**
     * Sends a profile update with the request and parameters the caller built, so the caller
     * controls which fields are sent.
     */
    public static void updateUserProfile(final Activity activity, MyHttpRequest myHttpRequest, RequestParams params, final OnBaseRequestListener onBaseRequestListener) {
        String url = ServiceUtilTT.validAPITT(activity,"v2/user/update");
        myHttpRequest.request(true, url, params, new MyHttpRequest.ResponseListener() {

            @Override
            public void onSuccess(int statusCode, String response) {
                handleDataUpdateUserProfile(activity, response, onBaseRequestListener);
            }

            @Override
            public void onFailure(int statusCode) {
                if (onBaseRequestListener != null) {
                    onBaseRequestListener.onResponse(false, activity.getString(R.string.msg_network_error), null);
                }
            }
        });
    }

    /**
     * On success the raw response body is passed as the data argument, so callers parse the
     * updated profile themselves. When the body is not JSON, the raw text is also passed, along
     * with the empty-data message.
     */
    private static void handleDataUpdateUserProfile(Activity activity, String response, OnBaseRequestListener onBaseRequestListener) {
        response = response.trim();
        JSONObject json = JsonParser.Companion.getJsonObject(response);
        if (json == null) {
            if (onBaseRequestListener != null) {
                onBaseRequestListener.onResponse(false, activity.getString(R.string.msg_empty_data), response);
            }
            return;
        }
        Integer status = JsonParser.Companion.getInt(json, "status");
        String msg = JsonParser.Companion.getString(json, "msg");

        if (status != 200) {
            if (onBaseRequestListener != null) {
                onBaseRequestListener.onResponse(false, msg, null);
            }
            return;
        }

        if (onBaseRequestListener != null) {
            onBaseRequestListener.onResponse(true, msg, response);
        }
    }

    /**
     * Deletes a notification for the logged-in user. With no user it reports failure with empty
     * strings. Any HTTP success is reported as success without reading the body.
     */
    public static void deleteNotification(final Activity activity, String idNoti, final OnBaseRequestListener onBaseRequestListener) {
        ItemUser user = MyApplication.getInstance().getDataManager().getItemUser();
        if (user == null) {
            if (onBaseRequestListener != null) {
                onBaseRequestListener.onResponse(false, "", "");
            }
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(activity);
        RequestParams params = new RequestParams();
        params.put("id", idNoti);
        params.put("access_token", user.getAccessToken());
        String url = validAPI("v1/message/delete");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (onBaseRequestListener != null) {
                    onBaseRequestListener.onResponse(true, "", response);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                if (onBaseRequestListener != null) {
                    onBaseRequestListener.onResponse(false, activity.getString(R.string.msg_network_error), null);
                }
            }
        });
    }

    /**
     * Posts a chat message tied to a voucher. With no logged-in user it returns without calling
     * the listener, so the caller gets no callback at all.
     */
    public static void addChatUseVoucher(final Activity activity, String idVoucher, String content, final OnResultListener onResultListener) {
        ItemUser user = MyApplication.getInstance().getDataManager().getItemUser();
        if (user == null) {
            return;
        }
        // The display name falls back to the phone number when the full name is empty.
        String username = !MyApplication.getInstance().isEmpty(user.getFullname()) ? user.getFullname() : user.getPhone();
        MyHttpRequest myHttpRequest = new MyHttpRequest(activity);
        RequestParams params = new RequestParams();
        params.put("userid", String.valueOf(user.getId()));
        params.put("id", idVoucher);
        params.put("chanel", "istudio");
        params.put("content", content);
        params.put("user_name", username);
        params.put("user_avatar", user.getAvatar());

        String url = ServiceUtilTT.validAPIDGTH(activity,"v2.1/istudio/myuse/chat/add");
        myHttpRequest.request(true, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {

                JSONObject json = JsonParser.Companion.getJsonObject(response);

                Integer status = JsonParser.Companion.getInt(json, "status");
                String msg = JsonParser.Companion.getString(json, "msg");
                if (onResultListener != null) {
                    // Success means only that the JSON status equals 200; the server's "msg" is
                    // passed either way.
                    onResultListener.onResult(status == 200, msg);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                if (onResultListener != null) {
                    onResultListener.onResult(false, activity.getString(R.string.msg_network_error));
                }
            }

        });
    }

    /**
     * Builds a URL by plain concatenation onto the application's base URL, so paths are given
     * without a leading slash.
     */
    public static String validAPI(String url) {
        String baseUrl = MyApplication.getInstance().getBaseApiUrl();
        url = (baseUrl + url);
        return url;
    }
    /**
     * Same concatenation onto a fixed base that ends in "/"; paths passed here start with a
     * version segment and no slash.
     */
    public static String validAPIDGTH(Context context,String url) {
        String baseUrl = "https://service-one.example/api/";
        url = (baseUrl + url);
        return url;
    }

    /**
     * Same concatenation onto a second fixed base that ends in "/".
     */
    public static String validAPITT(Context context,String url) {
        String baseUrl = "https://service-two.example/api/";
        url = (baseUrl + url);
        return url;
    }

    // Returns the difference from 100%, -100 when nothing, 0 when exactly equal
    public static int calculatorPercent(int value, int percent) {
        // Float division avoids int overflow in value * 100. Example: value 50, percent 200 gives
        // round(5000 / 200) = 25, which becomes 25 - 100 = -75.
        int ketqua = Math.round((value * 100f) / (percent));
        // The zero check runs after the division because float division by zero gives Infinity or
        // NaN instead of throwing; forcing 0 then maps the result to -100 below.
        if (percent == 0) {
            ketqua = 0;
        }
        // Results above 100 skip every branch and come back as the raw percentage. For example,
        // value 300 and percent 200 give 150, not 50.
        if (ketqua <= 0) {
            ketqua = -100;
        } else if (ketqua < 100) {
            ketqua = ketqua - 100;
        } else if (ketqua == 100) {
            ketqua = 0;
        }

        return ketqua;
    }

    /**
     * Fetches the interactive config for appId and parses the "result" field with Gson into
     * ItemInteractiveConfig.
     */
    public static void getConfigInteractive(final Context context,final String appId, final OnGetConfigInteractiveListener listenerGetConfig, final OnGetConfigInteractiveListener listenerCheckIsInteractive, int timePeriodMsInteractive) {
        if (context == null) {
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        params.put("appid", appId);
        String url = validAPIDGTH(context,"v2.1/istudio/app/setup");
        myHttpRequest.request(false, url, params, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                response=response.trim();
                JSONObject json = JsonParser.Companion.getJsonObject(response);

                Integer status = JsonParser.Companion.getInt(json, "status");
                String msg = JsonParser.Companion.getString(json, "msg");

                if (status != 200) {
                    if (listenerGetConfig != null) {
                        listenerGetConfig.onResponse(false, msg, null);
                    }
                    return;
                }

                ItemInteractiveConfig item = null;
                Gson gson = new Gson();
                String str = JsonParser.Companion.getString(json, "result");

                // A Gson syntax error leaves item null; the listener is still called with success
                // true and a null config.
                try {
                    item = gson.fromJson(str, ItemInteractiveConfig.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (listenerGetConfig != null) {
                    // server sends the period in seconds
                    if (item!=null&&item.getTime_period()!=null){
                        // Seconds become milliseconds here, so 30 from the server becomes 30000
                        // for the timers and for the comparison in the wrapping overload.
                        item.setTime_period(item.getTime_period().intValue()*1000);
                    }

                    // The shared config is replaced only inside this branch, so a call without a
                    // config listener parses the reply but neither stores it nor sets
                    // isGetConfigFirst.
                    itemInteractiveConfig = item;
                    listenerGetConfig.onResponse(true, msg, item);
                    isGetConfigFirst = true;

                }

            }

            @Override
            public void onFailure(int statusCode) {
                if (listenerGetConfig != null) {
                    listenerGetConfig.onResponse(false, context.getString(R.string.msg_network_error), null);
                }
            }
        });
    }

    /**
     * Calls a fixed absolute address without parameters and passes the raw response body to the
     * listener as its message.
     */
    public static void getIsInteractive(final Context context, final OnGetConfigInteractiveListener listener) {
        if (context == null) {
            return;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(context);
        RequestParams params = new RequestParams();
        String url = "https://api.service-one.example/api/vendor/Interactive";
        myHttpRequest.request(false, url, null, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {

                if (listener != null) {
                    listener.onResponse(true, response, null);
                }

            }

            @Override
            public void onFailure(int statusCode) {
                if (listener != null) {
                    listener.onResponse(false, context.getString(R.string.msg_network_error), null);
                }
            }
        });
    }

    /**
     * Replaces any running check timer. The first check runs at once, then repeats every
     * timePeriodMs. The try/catch keeps an exception from ending the Timer thread, since a Timer
     * stops for good after an uncaught exception in a task.
     */
    public static void startTimerRequestCheckIsInteractive(final Context context,final OnGetConfigInteractiveListener listener, int timePeriodMs) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    getIsInteractive(context,listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, timePeriodMs);
    }

    /**
     * Stops both timers, records appId in ConstantTT.CHANEL_ID, then polls the config at once and
     * every timePeriodMsGetConfig ms. A period of 0 or less creates the timer but schedules
     * nothing, so polling stays stopped.
     */
    public static void startTimerRequestConfig(final Context context, final String appId, final OnGetConfigInteractiveListener listenerGetConfig, final OnGetConfigInteractiveListener listenerCheckIsInteractive, final int timePeriodMsGetConfig, final int timePeriodMsInteractive) {
        stopRequestConfig();
        ConstantTT.CHANEL_ID = appId;
        timerGetConfig = new Timer();
        if (timePeriodMsGetConfig>0){
            timerGetConfig.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Loggers.e("TIME_REQUEST",timePeriodMsGetConfig);
                        getConfigInteractive(context, appId, listenerGetConfig, listenerCheckIsInteractive, timePeriodMsInteractive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, timePeriodMsGetConfig);
        }

    }

    /**
     * Polls the config and adjusts its own period to the one sent by the server. The caller's
     * listener is always told first; then, if the server period in ms differs from
     * timeRequestConfig, polling stops and restarts with the new period after a delay of that same
     * length. Example: start at 30000, server sends 60, which becomes 60000; polling stops, waits
     * 60000 ms on the main looper, then restarts with 60000. Later replies of 60000 match and
     * cause no restart.
     */
    public static void startTimerRequestConfig(final Context context, final String appId, final OnGetConfigInteractiveListener listenerGetConfig, final int timePeriodMs) {
        timeRequestConfig=timePeriodMs;
      startTimerRequestConfig(context, appId, new OnGetConfigInteractiveListener() {
          @Override
          public void onResponse(boolean isSuccess, String msg, ItemInteractiveConfig itemInteractiveConfig) {
              if (listenerGetConfig!=null){
                  listenerGetConfig.onResponse(isSuccess,msg,itemInteractiveConfig);
              }
              // restart polling with the period sent by the server when it changed
              if (itemInteractiveConfig!=null&&itemInteractiveConfig.getTime_period()!=null&&itemInteractiveConfig.getTime_period().intValue()!=timeRequestConfig){
                  stopRequestConfig();
                  // A negative period leaves polling stopped. A period of 0 restarts at once with
                  // period 0, and the six-argument overload then schedules nothing.
                  if (itemInteractiveConfig.getTime_period().intValue()>=0){
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run() {

                              restartConfig(itemInteractiveConfig);
                          }
                      },itemInteractiveConfig.getTime_period().intValue());
                  }

              }
          }

          // Passes this same wrapper back in, so the caller's listener and the period-tracking
          // logic carry over to the new timer. It uses the application context held by the
          // Facebook SDK, not the context first given.
          private void restartConfig(ItemInteractiveConfig item) {
             startTimerRequestConfig(FacebookSdk.getApplicationContext(), appId, this, item.getTime_period().intValue());

          }
      }, null, timePeriodMs, 0);
    }

    /**
     * Cancels both timers and drops cancelled tasks with purge. Setting the fields to null lets
     * the start methods build fresh timers, since a cancelled Timer cannot schedule again.
     */
    public static void stopRequestConfig() {
        try {
            if (timerGetConfig != null) {
                timerGetConfig.cancel();
                timerGetConfig.purge();
                timerGetConfig = null;

            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;

            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * True only when a config is stored and its detail type is the string "1"; the null-safe
     * equals makes a missing value count as false.
     */
    public static boolean isShowMainInteractiveFragment() {
        return itemInteractiveConfig != null && "1".equals(itemInteractiveConfig.getTypeShowDetail());
    }

    /**
     * Requires both the detail type and the home type to be "1"; setShowIcon uses this to decide
     * whether the sticker may appear.
     */
    public static boolean isEnableShowIconHome() {
        return itemInteractiveConfig != null && "1".equals(itemInteractiveConfig.getTypeShowDetail()) && "1".equals(itemInteractiveConfig.getTypeShowHome());
    }

    public static void setConfig(final Activity activity,final String appId, final ViewGroup layoutParent, int timePeriodMsGetConfig, final OnGetConfigInteractiveListener onGetConfigInteractiveListener, final OnRequireShowMainInteractiveListener onRequireShowMainInteractiveListener) {
     // Uses a bottom margin of 10 dp for the sticker.
     setConfig( activity, appId,  layoutParent,  timePeriodMsGetConfig, onGetConfigInteractiveListener, onRequireShowMainInteractiveListener,10);
    }
    /**
     * Sets up the sticker for a live activity and starts config polling. A destroyed or finishing
     * activity, or a null one, does nothing at all. A null layoutParent skips the sticker but
     * still starts polling.
     */
    public static void setConfig(final Activity activity,final String appId, final ViewGroup layoutParent, int timePeriodMsGetConfig, final OnGetConfigInteractiveListener onGetConfigInteractiveListener, final OnRequireShowMainInteractiveListener onRequireShowMainInteractiveListener,int bottomMarginDP) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.startService(new Intent(activity, OnClearFromRecentService.class));
            if (layoutParent != null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The view is inflated with attachToRoot false so the parent's layout params
                // apply; it is added to the parent later.
                View view = inflater.inflate(R.layout.layout_icon_home_interactive, layoutParent, false);
                RelativeLayout rltSticker = view.findViewById(R.id.layoutStickerInteractive);
                ImageView imgSticker = view.findViewById(R.id.imageStickerTT);
                RelativeLayout btnClose = view.findViewById(R.id.buttonCLoseTT);
                imgSticker.setOnClickListener(v -> {
                    if (onRequireShowMainInteractiveListener != null) {
                        isShowInteractiveNotify = false;
                        onRequireShowMainInteractiveListener.onRequireShowMainInteractive();
                    }
                });

                // The cast requires the sticker container's parent in this layout to be a
                // RelativeLayout; the margin is converted from dp to pixels for the activity's
                // screen density.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rltSticker.getLayoutParams();
                lp.bottomMargin = (int) GeneralUtils.Companion.convertDpToPixel(bottomMarginDP, activity);
                rltSticker.setLayoutParams(lp);

                // Closing hides the sticker at once and blocks it for TIME_DELAY_CLOSE. Clearing
                // the flag does not show it again; that waits for the next setShowIcon call, for
                // example after the next successful config response.
                btnClose.setOnClickListener(view1 -> {
                    rltSticker.setVisibility(View.GONE);
                    isHidebyButtonClose = true;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        isHidebyButtonClose = false;
                    }, TIME_DELAY_CLOSE);
                });

                // The view is added 100 ms later on the main looper. Until then setShowIcon cannot
                // find the sticker in the activity and makes no change.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    layoutParent.addView(view);
                }, 100);

            }

            // Polling uses the SDK's application context. Each response checks the activity again,
            // and failed responses are ignored here.
            startTimerRequestConfig(FacebookSdk.getApplicationContext(), appId, new OnGetConfigInteractiveListener() {
                @Override
                public void onResponse(boolean isSuccess, String msg, ItemInteractiveConfig itemInteractiveConfig) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    if (isSuccess) {
                        // Posted to the main looper so the view changes in setShowIcon and the
                        // callbacks run on the UI thread, whatever thread delivered the response.
                        new Handler(Looper.getMainLooper()).post(() -> {

                            // A pending show request is consumed once: the flag is cleared before
                            // the listener runs.
                            if (isShowInteractiveNotify && onRequireShowMainInteractiveListener != null) {
                                isShowInteractiveNotify = false;
                                onRequireShowMainInteractiveListener.onRequireShowMainInteractive();
                            }

                            ServiceUtilTT.setShowIcon( activity);
                            onGetConfigInteractiveListener.onResponse(isSuccess, msg, itemInteractiveConfig);
                        });
                    }
                }
            }, timePeriodMsGetConfig);
        }

    }


    /**
     * Updates the sticker from the stored config. It does nothing unless the activity is alive and
     * already contains the sticker layout. When the config allows the home icon, the icon image is
     * loaded from the config even if the sticker ends up hidden. Visibility needs the config to
     * allow it, isShowIcon to be true, and the close-button hold to be over.
     */
    public static void setShowIcon( Activity activity) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.findViewById(R.id.layoutStickerInteractive) != null) {

            if (isEnableShowIconHome()) {
                urlImg = ServiceUtilTT.itemInteractiveConfig.getIcon();
                try {
                    MyApplication.getInstance().loadImage(activity, (ImageView) activity.findViewById(R.id.imageStickerTT), urlImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isEnableShowIconHome() && isShowIcon && !isHidebyButtonClose) {
                activity.findViewById(R.id.layoutStickerInteractive).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.layoutStickerInteractive).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Stores the caller's choice first, so this call and any later refresh from config responses
     * follow it.
     */
    public static void setShowIcon(Activity activity, boolean isShow) {
        isShowIcon = isShow;
        setShowIcon(activity);
    }


}
