/*
 * Fetches a watch page and cuts the player-response JSON out of it by brace matching. It then
 * turns the JSON's videoDetails into a VideoMeta and its stream formats into an itag-keyed
 * SparseArray for the listener. start sends the request, and both its callbacks end in complete.
 * complete does nothing once cancel has run or while no listener is set, so the listener has to be
 * set before the response arrives. A page without a parsable player response gives (null, null).
 */
package vn.telvazo.ytbextractor;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.istudiocafe.service.MyHttpRequest;

/**
 * Reads the stream formats of a video from its watch page: the page's ytInitialPlayerResponse
 * JSON lists them under streamingData.formats and adaptiveFormats, each with its itag and url.
 * The page is fetched with the app's MyHttpRequest, so it honours the istudio.server setting.
 * The listener gets the formats keyed by itag (null when none were found), on the main thread.
 */
public class YoutubeExtractor {
    /**
     * Marker searched for in the page; the JSON starts at the first '{' after it.
     */
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse";

    public interface OnAsyncTaskListener {
        void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
    }

    private final MyHttpRequest myHttpRequest;
    private OnAsyncTaskListener onAsyncTaskListener;
    /**
     * Set by cancel and checked in complete, so a response that arrives after cancel is dropped
     * instead of reaching the listener.
     */
    private boolean isCancelled;

    public YoutubeExtractor(Context context) {
        myHttpRequest = new MyHttpRequest(context);
    }

    public void setOnAsyncTaskListener(OnAsyncTaskListener onAsyncTaskListener) {
        this.onAsyncTaskListener = onAsyncTaskListener;
    }

    public void start(String url) {
        myHttpRequest.request(false, url, null, true, new MyHttpRequest.ResponseListener() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                complete(responseString);
            }

            @Override
            public void onFailure(int statusCode) {
                Loggers.e("YoutubeExtractor", "failure " + statusCode);
                // A failed fetch is passed on as a null page, which parsePlayerResponse turns into
                // a (null, null) callback.
                complete(null);
            }
        });
    }

    public void cancel(boolean mayInterruptIfRunning) {
        isCancelled = true;
        myHttpRequest.cancel();
    }

    private void complete(String page) {
        if (isCancelled || onAsyncTaskListener == null) return;
        JSONObject playerResponse = parsePlayerResponse(page);
        if (playerResponse == null) {
            onAsyncTaskListener.onExtractionComplete(null, null);
            return;
        }
        JSONObject details = playerResponse.optJSONObject("videoDetails");
        // Missing fields become an empty string or false through optString and optBoolean instead
        // of throwing; a missing videoDetails object gives a null VideoMeta even when formats are
        // found.
        VideoMeta videoMeta = details == null ? null : new VideoMeta(details.optString("videoId"),
                details.optString("title"), details.optBoolean("isLive"));
        SparseArray<YtFile> ytFiles = new SparseArray<>();
        JSONObject streamingData = playerResponse.optJSONObject("streamingData");
        if (streamingData != null) {
            addFormats(ytFiles, streamingData.optJSONArray("formats"));
            // adaptiveFormats are added after formats, so when both lists hold the same itag the
            // adaptive entry replaces the earlier one in the SparseArray.
            addFormats(ytFiles, streamingData.optJSONArray("adaptiveFormats"));
        }
        onAsyncTaskListener.onExtractionComplete(ytFiles.size() == 0 ? null : ytFiles, videoMeta);
    }

    private static void addFormats(SparseArray<YtFile> ytFiles, JSONArray formats) {
        if (formats == null) return;
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            // Entries without a url field are skipped; optInt gives itag 0 when the itag field is
            // missing, so such entries share key 0 and the last one wins.
            if (format == null || format.optString("url").isEmpty()) continue;
            int itag = format.optInt("itag");
            ytFiles.put(itag, new YtFile(itag, format.optString("url")));
        }
    }

    /**
     * The JSON object that follows "ytInitialPlayerResponse =" in the page, cut at its matching
     * closing brace (braces inside strings are skipped).
     */
    private static JSONObject parsePlayerResponse(String page) {
        if (page == null) return null;
        int start = page.indexOf(PLAYER_RESPONSE);
        // The brace search starts at the marker's position, not at 0, which ties the object to the
        // marker; a page without the marker, or without a brace after it, gives null.
        start = start < 0 ? -1 : page.indexOf('{', start);
        if (start < 0) return null;
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < page.length(); i++) {
            char c = page.charAt(i);
            if (inString) {
                // A backslash skips the next character, so an escaped quote inside a string does
                // not end the string early.
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                try {
                    return new JSONObject(page.substring(start, i + 1));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // Reaching the end of the page with depth still above 0 means the object was cut short.
        return null;
    }
}
