/*
 * Holds the id, title and live flag read from a watch page's videoDetails object; the constructor
 * sets all three once and the getters only read them.
 */
package vn.telvazo.ytbextractor;

/**
 * What the watch page says about the video itself.
 */
public class VideoMeta {
    private final String videoId;
    private final String title;
    private final boolean isLive;

    public VideoMeta(String videoId, String title, boolean isLive) {
        this.videoId = videoId;
        this.title = title;
        this.isLive = isLive;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLive() {
        return isLive;
    }
}
