/*
 * Wraps one shared OkHttpClient for the app: request builds a GET or POST from RequestParams,
 * passes the URL through route, tracks the call in calls and enqueues it. OkHttp's callback hands
 * the status and body to deliver, which posts to the main thread, drops the result if its call was
 * cancelled or is no longer tracked, updates hasLoaded and then calls the listener. cancel cancels
 * and forgets every tracked call at once, so all requests of one instance are cancelled together.
 */
package vn.galnodex.istudiocafe.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import vn.galnodex.istudiocafe.util.SharedPreferencesManager;

/**
 * HTTP calls of the app. GET sends the params as a query string; POST sends them as a form, or as
 * multipart when a key ends in "_file" (its value is a local file path). The listener is called on
 * the main thread. When the system property "istudio.server" is set, every request goes to
 * {@code <istudio.server>/<host[:port]>/<path+query>} of the original URL.
 */
public class MyHttpRequest {
    /**
     * One client for every instance, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Handler on the main looper; deliver posts each result here so listeners and hasLoaded
     * updates run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Calls enqueued by this instance and not yet delivered or cancelled; guarded by its own
     * monitor because request, cancel and the OkHttp callbacks can run on different threads.
     */
    private final List<Call> calls = new ArrayList<>();
    private boolean hasLoaded;

    public MyHttpRequest(Context context) {
        this.context = context;
    }

    public void request(boolean isPost, String url, RequestParams params, ResponseListener listener) {
        request(isPost, url, params, (Map<String, String>) null, listener);
    }

    /** isPage: the caller fetches a whole page (the player's YouTube lookup); it is sent the same way. */
    public void request(boolean isPost, String url, RequestParams params, boolean isPage, ResponseListener listener) {
        request(isPost, url, params, (Map<String, String>) null, listener);
    }

    public void request(boolean isPost, String url, RequestParams params, Map<String, String> headers, ResponseListener listener) {
        // Marks this instance busy before anything can fail; deliver sets it back to true once no
        // tracked call is left.
        hasLoaded = false;
        Request.Builder builder = new Request.Builder();
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot parse
        // or whose scheme is not http or https; that case is reported as a failure with status 0
        // through deliver with no call, so nothing is tracked and hasLoaded turns true.
        try {
            if (isPost) {
                builder.url(route(url)).post(buildBody(params));
            } else {
                builder.url(route(addQuery(url, params)));
            }
        } catch (IllegalArgumentException e) {
            deliver(null, listener, 0, null);
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        final Call call = CLIENT.newCall(builder.build());
        // Tracked before enqueue so a fast response cannot reach deliver before the call is in the
        // list; deliver drops any call it does not find there.
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // No HTTP status exists here, so 0 is passed; a cancelled call also ends in
                // onFailure and is then dropped by deliver.
                deliver(call, listener, 0, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body().string();
                    // Only a 2xx status passes the body on; for example a 404 reaches the listener
                    // as onFailure(404) with its body discarded.
                    deliver(call, listener, response.code(), response.isSuccessful() ? body : null);
                } catch (IOException e) {
                    deliver(call, listener, response.code(), null);
                } finally {
                    // Closing the response releases its connection back to the pool on every path.
                    response.close();
                }
            }
        });
    }

    /** Uploads the image as "avatar_file" with the signed-in user's saved access_token. */
    public void uploadImage(String url, String filePath, ResponseListener listener) {
        RequestParams params = new RequestParams();
        params.put("access_token", SharedPreferencesManager.getAccessToken(context));
        // The _file suffix makes buildBody send multipart, and typedata then sets that part's
        // media type; for a path ending in photo.JPG, typeext is jpg.
        params.put("avatar_file", filePath);
        // A null path becomes an empty name so constructing the File does not throw.
        File file = new File(filePath == null ? "" : filePath);
        params.put("typedata", getMimeType(file));
        params.put("typeext", getExtension(file.getName()));
        request(true, url, params, listener);
    }

    /** Cancels every request of this object still running; their listeners are not called. */
    public void cancel() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            // Emptying the list also stops results already posted to the main thread: deliver no
            // longer finds their calls and returns before any listener method.
            calls.clear();
        }
        hasLoaded = true;
    }

    /** False while a request is running. */
    public boolean isHasLoaded() {
        return hasLoaded;
    }

    public String getMimeType(File file) {
        String type = null;
        if (file != null) {
            String ext = getExtension(file.getName());
            // Android's extension table first, then the JDK's guess from the file name, else
            // application/octet-stream; e.g. a.png gives image/png.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(file.getName());
            }
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** The part after the last dot, lower case, without the dot ("" when there is none). */
    public String getExtension(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        // Examples: Photo.tar.GZ gives gz; a name ending in a dot, or one with no dot at all,
        // gives an empty string.
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
    }

    private void deliver(Call call, ResponseListener listener, int statusCode, String body) {
        MAIN.post(() -> {
            if (call != null) {
                synchronized (calls) {
                    // A cancelled call, or one removed by cancel, is dropped with no listener call
                    // at all; the remove also makes each result arrive at most once.
                    if (call.isCanceled() || !calls.remove(call)) {
                        return;
                    }
                    // Only the last outstanding call of this instance sets hasLoaded back to true.
                    hasLoaded = calls.isEmpty();
                }
            } else {
                hasLoaded = true;
            }
            if (listener == null) {
                return;
            }
            // body is non-null only for a 2xx response whose body was read; success calls
            // onSuccess(code, body), onSuccess(body) and onConnectResponse(body, true) in that
            // order, failure calls onFailure(code) then onConnectResponse(null, false), so a
            // listener overriding several methods gets each of them.
            if (body != null) {
                listener.onSuccess(statusCode, body);
                listener.onSuccess(body);
                listener.onConnectResponse(body, true);
            } else {
                listener.onFailure(statusCode);
                listener.onConnectResponse(null, false);
            }
        });
    }

    /** {@code scheme://host[:port]/path?query} becomes {@code <istudio.server>/host[:port]/path?query}. */
    static String route(String url) {
        String server = System.getProperty("istudio.server");
        int start = url == null ? -1 : url.indexOf("://");
        // An unset or empty property, a null url, or a url without :// leaves the url unchanged.
        if (server == null || server.isEmpty() || start < 0) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + url.substring(start + 3);
    }

    private static String addQuery(String url, RequestParams params) {
        if (url == null || params == null || params.size() == 0) {
            return url;
        }
        StringBuilder query = new StringBuilder(url);
        // The separator depends on what is already there: a/b gets ?, a?x=1 gets &, and a? or
        // a?x=1& get none; so a/b with x=1 then y=two words becomes a/b?x=1&y=two+words.
        char last = url.charAt(url.length() - 1);
        if (url.indexOf('?') < 0) {
            query.append('?');
        } else if (last != '?' && last != '&') {
            query.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> param : params.getUrlParams().entrySet()) {
            if (!first) {
                query.append('&');
            }
            first = false;
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding turns spaces into + and reserved characters into percent escapes;
            // every Java platform must support UTF-8, so the fallback is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private RequestBody buildBody(RequestParams params) {
        Map<String, String> values = params == null ? null : params.getUrlParams();
        boolean hasFile = false;
        if (values != null) {
            for (String key : values.keySet()) {
                // One key ending in _file is enough to switch the whole body to multipart.
                hasFile |= key.endsWith("_file");
            }
        }
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            if (values != null) {
                for (Map.Entry<String, String> param : values.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            return form.build();
        }
        // One media type serves every file part: typedata if present, else mime_type, else each
        // file's own guess; these keys are also sent as ordinary text parts.
        String mime = values.get("typedata") != null ? values.get("typedata") : values.get("mime_type");
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : values.entrySet()) {
            if (param.getKey().endsWith("_file")) {
                File file = new File(param.getValue());
                MediaType type = MediaType.parse(mime != null ? mime : getMimeType(file));
                // The part carries only the file's name, not its directory, and OkHttp reads the
                // file from disk when the body is written; MediaType.parse returns null for an
                // unparseable type, giving a part without a content type.
                multipart.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(file, type));
            } else {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        return multipart.build();
    }

    /** Every method has an empty default, so a listener overrides only what it needs. */
    public interface ResponseListener {
        default void onSuccess(int statusCode, String responseString) {
        }

        default void onFailure(int statusCode) {
        }

        default void onSuccess(String responseString) {
        }

        default void onConnectResponse(String respondString, boolean isNetworkConnect) {
        }
    }
}
