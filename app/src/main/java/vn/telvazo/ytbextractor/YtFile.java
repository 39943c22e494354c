package vn.telvazo.ytbextractor;

/**
 * One stream format of a video: its itag (the format number) and its URL.
 */
public class YtFile {
    private final int itag;
    private final String url;

    public YtFile(int itag, String url) {
        this.itag = itag;
        this.url = url;
    }

    public int getItag() {
        return itag;
    }

    public String getUrl() {
        return url;
    }
}
