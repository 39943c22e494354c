/*
 * Hosts an ExoPlayer in a fragment that plays either a direct stream link or a link resolved from
 * a YouTube address, with a fallback list for when resolution fails. onViewCreated reads state
 * from saved state or arguments and builds the views; when auto-play is set and the tab is
 * selected, it calls checkPlayLink. checkPlayLink either plays linkPlay at once or starts a page
 * request (live) or the extractor (on demand). Their callbacks write linkPlay, or a separate video
 * and audio link, and post playLink to the UI thread. playLink releases and rebuilds the player on
 * every call except when resuming a paused on-demand item, and fullscreen moves the same
 * PlayerView between the layout frame and a dialog.
 */
package vn.galnodex.istudiocafe.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import vn.telvazo.ytbextractor.VideoMeta;
import vn.telvazo.ytbextractor.YoutubeExtractor;
import vn.telvazo.ytbextractor.YtFile;
import vn.galnodex.istudiocafe.R;
import vn.galnodex.istudiocafe.activity.BaseActivity;
import vn.galnodex.istudiocafe.activity.MainActivity;
import vn.galnodex.istudiocafe.app.Loggers;
import vn.galnodex.istudiocafe.app.MyApplication;
import vn.galnodex.istudiocafe.listener.OnPlayerControllerListener;
import vn.galnodex.istudiocafe.listener.OnPlayerStateChangeListener;
import vn.go.fenvibex.model.ItemSimpleParam;
import vn.galnodex.istudiocafe.service.MyHttpRequest;
import vn.galnodex.istudiocafe.util.MyDialog;

public class PlayerFragment extends Fragment implements Player.Listener, PlayerControlView.VisibilityListener {
    /**
     * Shared by every instance. initUI installs it as the process-wide default cookie handler, and
     * the ACCEPT_ORIGINAL_SERVER policy keeps cookies only when they come from the server that set
     * them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Null until initializePlayer runs, and set back to null by releasePlayer, so most methods
     * check it before use.
     */
    private SimpleExoPlayer player;
    /**
     * Rebuilt by playLink before any media source is built, because buildMediaSource reads this
     * field for segment and progressive loading.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private ImageButton buttonFullScreen;
    private DefaultTimeBar timeBar;
    /**
     * Fallback links; handleGetYoutubeError only ever plays the value of the first entry.
     */
    private ArrayList<ItemSimpleParam> itemLinkList;
    /**
     * Serves as the audio artwork in loadImageArtwork and as the placeholder image in
     * showImagePlacholder.
     */
    private String imageThumbnailAudioUrl;
    /**
     * Last placeholder drawable that loaded; showImagePlacholder uses it when there is no network.
     */
    private Drawable imgPlacholderDrawable;
    private SeekBar seekBarVolume;
    private ImageButton buttonSelectQuality;
    private MyDialog dialogQuality;

    public String getImageThumbnailAudioUrl() {
        return imageThumbnailAudioUrl;
    }

    private boolean isAudio;
    private boolean isAutoPlay;// tu dong play khi vao man hinh

    private boolean isPausedFragment;

    public boolean isAudio() {
        return isAudio;
    }
    public String getCurrentTabTag() {
        return currentTabTag;
    }
    public void setCurrentTabTag(String currentTabTag) {
        this.currentTabTag = currentTabTag;
    }

    private String currentTabTag;

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    /**
     * While false, a live stream that ends or fails triggers handleGetYoutubeError exactly once.
     * That method sets this to true, so the fallback link never triggers a second fallback.
     */
    private boolean isYoutubeError;

    public String getLinkPlay() {
        return linkPlay;
    }
    public void setLinkPlay(String linkPlay) {
        this.linkPlay = linkPlay;
    }
    private String linkPlay = ""; //youtube, link live..
    /**
     * The link as first given in arguments or saved state, restored into linkPlay by
     * handleGetYoutubeError when itemLinkList is empty.
     */
    private String linkPlayFirst = "";
    private String type;
    private String youtubeUrl;

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener onPlayerStateChangeListener) {
        this.onPlayerStateChangeListener = onPlayerStateChangeListener;
    }

    private OnPlayerStateChangeListener onPlayerStateChangeListener;


    private boolean isPlayerVideoBox;
    public void setOnFullScreenButtonListener(OnFullScreenButtonListener onFullScreenButtonListener) {
        this.onFullScreenButtonListener = onFullScreenButtonListener;
    }
    private OnFullScreenButtonListener onFullScreenButtonListener;

    public void setImageThumbnailAudioUrl(String imageThumbnailAudioUrl) {
        this.imageThumbnailAudioUrl = imageThumbnailAudioUrl;
    }

    /**
     * Used by buildMediaSource only for URIs whose scheme is rtmp.
     */
    private RtmpDataSource.Factory rtmpDataSourceFactory = new RtmpDataSource.Factory();

    private boolean isTabSelected = false;
    private boolean isLiveStream = false;
    /**
     * Applied once to a newly built player and then reset to true, so every later rebuild starts
     * playing.
     */
    private boolean playWhenReady = true;

    private int heightPlayer = 0;
    /**
     * Starts at -1, but onViewCreated clamps negatives to 0. playLink seeks here only in auto-play
     * mode.
     */
    private long startPosition = -1;

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
    public long getStartPosition() {
        return startPosition;
    }

    /**
     * One request object reused for the live page. While it has not finished loading,
     * getLinkStreamYoutube and playLink both return early.
     */
    private MyHttpRequest myHttpRequestYoutube;
    private Dialog mFullScreenDialog;
    /**
     * True while playerView sits inside the fullscreen dialog rather than the framePlayer layout.
     */
    private boolean mExoPlayerFullscreen;

    private String videoTitle = "";

    public void setTabSelected(boolean tabSelected) {
        isTabSelected = tabSelected;
    }

    /**
     * A touch listener that returns true consumes every touch, so the user cannot drag-seek a live
     * stream, while false hands touches back to the time bar. Before the views exist, only the
     * flag is stored, and initUI applies the blocking listener later.
     */
    public void setLiveStream(boolean liveStream) {
        isLiveStream = liveStream;
        if(timeBar == null)
            return;
        if(isLiveStream){
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else{
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }
    private boolean isHideTimebar;
    private ImageView buttonPlayCenter;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only when there is a container; with null, no view exists and
        // onViewCreated does not run.
        if(container == null)
            return null;
        this.rootView = inflater.inflate(
                R.layout.fragment_player_istudio
                , container
                , false);
        return rootView;
    }

    public void showProgressbar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onViewCreated. "data" holds the current linkPlay, which may
        // already be a resolved stream link, so after a restore linkPlayFirst becomes that link.
        outState.putString("TAB_TAG", currentTabTag);
        outState.putString("data", linkPlay);
        outState.putString("YOUTUBE_URL", youtubeUrl);
        outState.putString("type", type);
        outState.putBoolean("IS_AUDIO", isAudio);
        outState.putBoolean("IS_RUN_PLAY", isAutoPlay);
        outState.putBoolean("PLAY_WHEN_READY", playWhenReady);
        // Refreshes the position from the live player first, so the saved value is the current
        // one, or 0 if playback had reached the end.
        updateStartPosition();
        outState.putLong("TIME_START_POSITION", startPosition);
        outState.putBoolean("isTabSelected", isTabSelected);
        outState.putBoolean("isLiveStream", isLiveStream);
        outState.putBoolean("isPlayerVideoBox", isPlayerVideoBox);
        outState.putInt("FRAME_PLAYER_HEIGHT", heightPlayer);
        outState.putString("IMAGE", imageThumbnailAudioUrl);
        outState.putBoolean("IS_HIDE_PLAYER_TIMEBAR", isHideTimebar);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over arguments. If both are missing, the method returns before any view
        // or listener is set up.
        if (savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }
        if (savedInstanceState == null) {
            return;
        }
        currentTabTag = savedInstanceState.getString("TAB_TAG");
        linkPlay = savedInstanceState.getString("data");
        linkPlayFirst = savedInstanceState.getString("data");
        youtubeUrl = savedInstanceState.getString("YOUTUBE_URL", null);

        type = savedInstanceState.getString("type");
        isAudio = savedInstanceState.getBoolean("IS_AUDIO", false);
        isShowPlaceHolder = savedInstanceState.getBoolean("IS_SHOW_IMG_ART", false);
        isAutoPlay = savedInstanceState.getBoolean("IS_RUN_PLAY");
        playWhenReady = savedInstanceState.getBoolean("PLAY_WHEN_READY", true);
        // getLong returns 0 when the key is absent, so a missing position starts from the
        // beginning.
        startPosition = savedInstanceState.getLong("TIME_START_POSITION");
        isTabSelected = savedInstanceState.getBoolean("isTabSelected");
        isLiveStream = savedInstanceState.getBoolean("isLiveStream");
        isPlayerVideoBox = savedInstanceState.getBoolean("isPlayerVideoBox", false);
        heightPlayer = savedInstanceState.getInt("FRAME_PLAYER_HEIGHT");
        imageThumbnailAudioUrl = savedInstanceState.getString("IMAGE");
        isHideTimebar = savedInstanceState.getBoolean("IS_HIDE_PLAYER_TIMEBAR", false);
        buttonPlayCenter = rootView.findViewById(R.id.buttonPlayCenter);

        // In hidden-timebar mode the bottom shadow stays, the time bar and volume controls
        // disappear, and a centre button becomes the only play/pause control.
        if(isHideTimebar){
            rootView.findViewById(R.id.viewPlayerControllerBottomShadow).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layoutTimebar).setVisibility(View.INVISIBLE);
            if(seekBarVolume == null)
                seekBarVolume = rootView.findViewById(R.id.seekBarVolume);
            seekBarVolume.setVisibility(View.GONE);
            ImageView imageVolume = rootView.findViewById(R.id.imageSeekBarVolume);
            imageVolume.setVisibility(View.GONE);
            if(buttonPlayCenter != null){
                buttonPlayCenter.setVisibility(View.VISIBLE);
                buttonPlayCenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(player != null){

                            // The selected state means playing. For example, a click while
                            // selected sets playWhenReady to false and clears the selection.
                            boolean playWhenReady = !buttonPlayCenter.isSelected();
                            player.setPlayWhenReady(playWhenReady);
                            buttonPlayCenter.setSelected(playWhenReady);
                        }
                    }
                });
            }
        }
        // A restored -1 becomes 0, so seekTo in playLink never gets a negative position.
        if(startPosition < 0 ){
            startPosition = 0;
        }
        // initUI must run first: playLink, reached through initData, needs playerView, and
        // initControl needs buttonFullScreen.
        initUI();
        initFullscreenDialog();
        // Without auto-play nothing loads here; playback waits for an outside call to
        // checkPlayLink or playLink.
        if(isAutoPlay){
            initData();
        }
        initControl();
        initVolumeControl();
        initQuality();
    }

    public RecyclerView getRecyclerViewListChannelPlayer() {
        return recyclerViewListChannelPlayer;
    }

    private RecyclerView recyclerViewListChannelPlayer;

    /**
     * Finds the views, installs the shared cookie manager, blocks time-bar seeking for live
     * streams and shows the placeholder until the player reports STATE_READY.
     */
    private void initUI(){
        recyclerViewListChannelPlayer =  rootView.findViewById(R.id.recyclerViewListChannelPlayer);
        playerView = rootView.findViewById(R.id.playerView);
        progressBar = rootView.findViewById(R.id.player_view_progress_bar);
        // The check avoids resetting the default on every view creation once this manager is
        // installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        buttonFullScreen = rootView.findViewById(R.id.buttonFullScreen);
        timeBar = rootView.findViewById(R.id.exo_progress);
        if(isLiveStream){
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        buttonSelectQuality =  rootView.findViewById(R.id.buttonSelectQuality);

        loadImageArtwork();
        // The placeholder stays up until onPlaybackStateChanged reaches STATE_READY and hides it.
        showImagePlacholder(true);

    }
    /**
     * Artwork is used only for audio items that have a thumbnail URL, and is switched off
     * otherwise. The loaded drawable becomes the default artwork and is also set directly on the
     * exo_artwork view, so it appears at once.
     */
    public void loadImageArtwork(){

        if(getActivity() == null)
            return;

        if(!isAudio || MyApplication.getInstance().isEmpty(imageThumbnailAudioUrl)){
            playerView.setUseArtwork(false);

            return;
        }
        playerView.setUseArtwork(true);
        MyApplication.getInstance().loadImageListener(getActivity(), imageThumbnailAudioUrl, new MyApplication.OnLoadImageListener() {
            @Override
            public void onResourceReady(final Drawable resource) {
                if (playerView != null) {


                    playerView.setDefaultArtwork(resource);

                    final ImageView imgartwork = playerView.findViewById(R.id.exo_artwork);
                    if (imgartwork != null) {
                        imgartwork.setVisibility(View.VISIBLE);
                        imgartwork.setImageDrawable(resource);
                    }
                }
            }
        });
    }

    private ImageView imgPlacholder;
    private boolean isShowPlaceHolder;
    public void setAndLoadImagePlacholder(String urlImage){
        // Empty URL or no activity leaves the current placeholder settings as they are.
        if(MyApplication.getInstance().isEmpty(urlImage))
            return;
        if(getActivity() == null)
            return;
        isShowPlaceHolder = true;
        imageThumbnailAudioUrl = urlImage;
        // Preloads the drawable without caching it, so showImagePlacholder has something to show
        // when offline.
        MyApplication.getInstance().loadImageListenerNoPlaceholderNocache(getActivity(), imageThumbnailAudioUrl, new MyApplication.OnLoadImageListener() {
            @Override
            public void onResourceReady(final Drawable resourceTemp) {
                imgPlacholderDrawable = resourceTemp;
            }
        });
    }

    /**
     * Hiding is immediate. Showing needs the placeholder to be enabled and a URL to exist: online,
     * the image reloads each time and is set on the UI thread if the activity is still alive;
     * offline, the last loaded drawable is shown, or nothing if none loaded yet.
     */
    public void showImagePlacholder(boolean show){
        if(getActivity() == null)
            return;

        imgPlacholder = rootView.findViewById(R.id.img_placeholder);
        if(imgPlacholder == null)
            return;
        if(!show){
            imgPlacholder.setVisibility(View.GONE);
        }else{

            if( !isShowPlaceHolder || MyApplication.getInstance().isEmpty(imageThumbnailAudioUrl)){
                imgPlacholder.setVisibility(View.GONE);
            }else{
                if(MyApplication.getInstance().isNetworkConnect()){

                    MyApplication.getInstance().loadImageListenerNoPlaceholderNocache(getActivity(), imageThumbnailAudioUrl, new MyApplication.OnLoadImageListener() {
                        @Override
                        public void onResourceReady(final Drawable resourceTemp) {
                            imgPlacholderDrawable = resourceTemp;
                            if(getActivity() != null && !getActivity().isDestroyed() && imgPlacholder != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(() -> {
                                    imgPlacholder.setImageDrawable(resourceTemp);
                                    imgPlacholder.setVisibility(View.VISIBLE);
                                });
                            }


                        }
                    });
                }else{
                    if(imgPlacholderDrawable != null){
                        imgPlacholder.setImageDrawable(imgPlacholderDrawable);
                        imgPlacholder.setVisibility(View.VISIBLE);
                    }

                }


            }
        }
    }

    public void setItemLinkList(ArrayList<ItemSimpleParam> itemLinkList) {
        this.itemLinkList = itemLinkList;
    }

    /**
     * Loading starts only for the selected tab, so fragments in hidden tabs do not all start
     * playing at once.
     */
    private void initData(){
        if(isTabSelected){

            checkPlayLink();
        }

    }
    /**
     * Mirrors the system music stream on the bar. For example, a maximum of 15 and a current
     * volume of 7 put the bar at 7 of 15.
     */
    public void checkSeekBarVolumeProgress(){
        if(seekBarVolume == null)
            return;
        AudioManager audioManager = (AudioManager)getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBarVolume.setProgress(currentVolume);
    }
    /**
     * Bar progress maps one to one onto the music stream's volume index. The listener also fires
     * on programmatic setProgress, which writes the same value back.
     */
    private void initVolumeControl(){
        if(seekBarVolume == null)
            seekBarVolume = (SeekBar)rootView.findViewById(R.id.seekBarVolume);
        checkSeekBarVolumeProgress();
        final AudioManager audioManager = (AudioManager)getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags of 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Builds a fresh player with an adaptive track selector, attaches this fragment as player and
     * controller-visibility listener, and binds the player to playerView.
     */
    private void initializePlayer() {

        playerView.setControllerVisibilityListener( this);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());
        player
                = new SimpleExoPlayer.Builder(getActivity(), renderersFactory)
                .setTrackSelector(trackSelector)
                .build();
        player.addListener(this);
        playerView.setUseController(true);
        playerView.setPlayer(player);
        // Starts in fill mode; onVideoSizeChanged switches to fit for portrait or square video
        // once the size is known.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // The stored flag matters only for this first build and is then reset, so later rebuilds
        // from playLink always autoplay.
        player.setPlayWhenReady(playWhenReady);
        playWhenReady = true;
    }

    /**
     * The content type is inferred from the URI, since the override extension passed by playLink
     * is empty. For example, a path ending in .m3u8 becomes HLS, and an rtmp URI with no known
     * extension becomes OTHER.
     */
    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {

        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                // The manifest loads through a fresh HTTP factory, while chunks load through
                // mediaDataSourceFactory.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory())
                        .createMediaSource(mediaItem);
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory())
                        .createMediaSource(mediaItem);
            case C.CONTENT_TYPE_HLS:
                // Video HLS uses the default extractors; audio HLS gets an extractor factory built
                // with the flags given here.
                if (!isAudio) {
                    return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
                }
                HlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory(
                        4, true);

                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setExtractorFactory(extractorFactory)
                        .createMediaSource(mediaItem);

            case C.CONTENT_TYPE_OTHER:
                // An rtmp scheme needs the RTMP data source, because the HTTP factory cannot open
                // it.
                if(uri.getScheme()!= null && uri.getScheme().equals("rtmp"))
                    return new ProgressiveMediaSource.Factory(rtmpDataSourceFactory)
                            .createMediaSource(mediaItem);
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            // Any type not handled above is tried as HLS.
            default: {
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            }
        }
    }
    
    /**
     * Returns a new HTTP factory on each call, with a fixed user agent, 45 second connect and read
     * timeouts, and redirects allowed between http and https.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.2.3986.149 Safari/517.32");
        dataSourceFactory.setConnectTimeoutMs(45000);
        dataSourceFactory.setReadTimeoutMs(45000);
        dataSourceFactory.setAllowCrossProtocolRedirects(true);
        return dataSourceFactory;

    }
    /**
     * A wider-than-tall video fills the frame, and anything else fits inside it. For example,
     * 1280x720 gives fill, while 720x1280 or 500x500 gives fit.
     */
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int resizeMode;
        if(videoSize.width > videoSize.height){

            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
        }else {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

        }
        playerView.setResizeMode(resizeMode);

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState){
            // On end, the centre button shows paused and listeners hear onStateEnd. A live stream
            // that was resolved from YouTube then falls back once through handleGetYoutubeError.
            case Player.STATE_ENDED:
                if(buttonPlayCenter != null)
                    buttonPlayCenter.setSelected(false);
                if(onPlayerStateChangeListener != null)
                    onPlayerStateChangeListener.onStateEnd();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isLiveStream && !isYoutubeError){
                            handleGetYoutubeError();
                        }
                    }
                });
                break;
            case Player.STATE_BUFFERING:
                // Buffering shows the spinner and marks the centre button as playing, since the
                // player is trying to play.
                progressBar.setVisibility(View.VISIBLE);
                if(buttonPlayCenter != null){
                    buttonPlayCenter.setSelected(true);
                }
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                if(buttonPlayCenter != null){
                    // This reflects the player's current intent, not the field, which
                    // initializePlayer has reset to true.
                    buttonPlayCenter.setSelected(player != null && player.getPlayWhenReady());
                }
                if(onPlayerStateChangeListener != null)
                    onPlayerStateChangeListener.onStateReady();
                // Ready is the point where real frames or artwork can replace the placeholder
                // image.
                loadImageArtwork();
                //cancel place holder img
                showImagePlacholder(false);
                break;
            case Player.STATE_IDLE:
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        // Errors that arrive after the fragment has left its activity are dropped, because the UI
        // work below needs getActivity.
        if(this.isDetached() || !this.isAdded())
            return;

        if(onPlayerStateChangeListener != null)
            onPlayerStateChangeListener.onPlayerError();
        e.printStackTrace();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Brings back the placeholder and stops the spinner. Only a live stream resolved
                // from YouTube tries the fallback, and only once.
                showImagePlacholder(true);
                progressBar.setVisibility(View.GONE);
                if(isLiveStream && !isYoutubeError){
                    handleGetYoutubeError();
                }


            }
        });
    }

    /**
     * Callbacks for fullscreen changes. initControl and the dialog's back handling call onExpand
     * or onMinimize after each toggle, according to the new fullscreen state.
     */
    public interface OnFullScreenButtonListener {
        public void onScrollToTop();
        public void onExpand();
        public void onMinimize();
    }
    public void setOnPlayerControllerListener(OnPlayerControllerListener onPlayerControllerListener) {
        this.onPlayerControllerListener = onPlayerControllerListener;
    }

    private OnPlayerControllerListener onPlayerControllerListener;
    /**
     * Only VISIBLE and GONE are passed on; any other visibility value is ignored.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if(onPlayerControllerListener != null){
            if(visibility == View.VISIBLE)
                onPlayerControllerListener.onShow();
            else if(visibility == View.GONE)
                onPlayerControllerListener.onHide();
        }

    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Does nothing unless the view and activity are alive, the tab is selected, linkPlay is set
     * and no live-page request is still loading. A paused on-demand item resumes in place;
     * otherwise the player is released, rebuilt and prepared with a new source.
     */
    public void playLink(){
        if(playerView == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || this.isDetached()){
            return;
        }
        if(!isTabSelected)
            return;

        if(MyApplication.getInstance().isEmpty(linkPlay))
            return;

        Loggers.e("MY_CHECK_PLAYEFRAGMENT","B_  isTabselected = " + isTabSelected + " _ link=" +linkPlay);
        //nếu bị lỗi ko cho phép
        if( myHttpRequestYoutube != null
                && !myHttpRequestYoutube.isHasLoaded()){
            return;
        }
        //play lại ko viết lại link
        if(!isLiveStream){
            // Resuming needs a paused player with a position above 0, so a finished item reset to
            // 0 or a live stream always rebuilds from the link.
            if (player != null && !player.getPlayWhenReady() && player.getCurrentPosition() > 0) {
                player.setPlayWhenReady(true);
                return;
            }
        }

        // Release also saves the current position and cancels any running extractor before the
        // rebuild.
        releasePlayer();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressbar();

            }
        });
        //nếu bị lỗi ko cho phép
        if( myHttpRequestYoutube != null
                && !myHttpRequestYoutube.isHasLoaded()){
            return;
        }
        // releasePlayer has just set player to null, so a new player is built here on every
        // rebuild.
        if (player == null) {
            initializePlayer();
        }

        mediaDataSourceFactory = buildDataSourceFactory();
        MediaSource firstSource ;
        // When both split links are set, one source merges separate video and audio so they play
        // together; otherwise linkPlay is played alone.
        if(!MyApplication.getInstance().isEmpty(linkOnlyVideo) && !MyApplication.getInstance().isEmpty(linkOnlyAudio)){
            Loggers.e("PlayerFragment_linkOnlyVideoHD", ""+linkOnlyVideo);
            Loggers.e("PlayerFragment_linkOnlyAudioHD", ""+linkOnlyAudio);
            MediaSource mediaSource1 = buildMediaSource(Uri.parse(linkOnlyVideo), "");
            MediaSource mediaSource2 = buildMediaSource(Uri.parse(linkOnlyAudio),"");
             firstSource = new MergingMediaSource(mediaSource1, mediaSource2);

        }else {
            Loggers.e("PlayerFragment_linkPlay", ""+linkPlay);
            firstSource = buildMediaSource(Uri.parse(linkPlay), "");
        }

        isYoutubeError();
        // In auto-play mode the seek happens first, and passing false keeps that position.
        // Otherwise, passing true starts from the default position.
        if(isAutoPlay){
            player.seekTo(startPosition);
            player.setMediaSource(firstSource, false);
        }else{
            player.setMediaSource(firstSource, true);
        }
        player.prepare();

        playerView.requestFocus();



    }


    /**
     * Keeps the player and its position, unlike releasePlayer.
     */
    public void pause(){
        if (player != null) {
            Loggers.e("PlayerFrg", "pause");
            player.setPlayWhenReady(false);
        }
    }
    /**
     * Saves the position before releasing, because after release the player is null and the
     * position can no longer be read. Errors from release are logged and ignored.
     */
    public void releasePlayer() {
        updateStartPosition();
        cancelGetLinkVodYoutube();
        if (player != null) {
            try {
                Loggers.e("PlayerFrg", "releasePlayer");
                player.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            player = null;
        }

    }

    /////////////video full screen
    private void initFullscreenDialog() {

        // A full-screen dialog that hosts playerView in fullscreen. Back leaves fullscreen,
        // requests portrait and tells the listener, then lets the dialog handle back as usual.
        mFullScreenDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    closeFullscreenDialog();
                    if(onFullScreenButtonListener == null)
                        return;

                    // closeFullscreenDialog has normally cleared the flag by now, so onMinimize is
                    // what gets reported.
                    if(mExoPlayerFullscreen){
                        onFullScreenButtonListener.onExpand();
                    }else{
                        onFullScreenButtonListener.onMinimize();
                    }
                }
                super.onBackPressed();
            }
        };
    }

    /**
     * Re-parents playerView into the dialog. It must be removed from its current parent first,
     * because a view can have only one parent.
     */
    private void openFullscreenDialog() {
        if(mFullScreenDialog == null)
            initFullscreenDialog();
        if(playerView == null || buttonFullScreen == null)
            return;
        ((ViewGroup) playerView.getParent()).removeView(playerView);

        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonFullScreen.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_fullscreen_minimize));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();

        if(getActivity() instanceof MainActivity) {
            Loggers.e("PlayerFrg_openFullscreenDialog", ((MainActivity) getActivity()).getCurrentTabTag() + " - " + currentTabTag);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if( getActivity() == null)
                    return;
                if(getActivity() instanceof MainActivity){
                    if(((MainActivity) getActivity()).isStopAutoRotate()){


                    }
                }
            }
        },2000);
    }

    /**
     * Reverses openFullscreenDialog by putting playerView back into the framePlayer layout and
     * restoring the expand icon.
     */
    private void closeFullscreenDialog() {
        if(mFullScreenDialog == null)
            initFullscreenDialog();
        if(playerView == null || buttonFullScreen == null)
            return;
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) rootView.findViewById(R.id.framePlayer)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        buttonFullScreen.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_fullscreen_expand));

        if(getActivity() instanceof MainActivity) {
            Loggers.e("PlayerFrg_closeFullscreenDialog",((MainActivity) getActivity()).getCurrentTabTag() + " - " + currentTabTag);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null)
                    return;
                if(getActivity() instanceof MainActivity){
                    if(((MainActivity) getActivity()).isStopAutoRotate()){


                    }
                }
            }
        },2000);
    }

    /**
     * The button requests landscape or portrait, switches the dialog to match, and then reports
     * the new state to the listener.
     */
    private void initControl(){
        buttonFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mExoPlayerFullscreen) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    openFullscreenDialog();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    closeFullscreenDialog();
                }
                if(onFullScreenButtonListener == null)
                    return;

                if(mExoPlayerFullscreen){
                    onFullScreenButtonListener.onExpand();
                }else{
                    onFullScreenButtonListener.onMinimize();
                }
            }
        });

    }

    @SuppressWarnings("unused")
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    private boolean allowRunBackground = false;

    public void setAllowRunBackground(boolean allowRunBackground) {
        this.allowRunBackground = allowRunBackground;
    }

    /**
     * Pauses playback unless background play is allowed, and always drops the activity's
     * keep-screen-on while the fragment is paused.
     */
    @Override
    public void onPause() {
        isPausedFragment = true;

        if (player != null && !allowRunBackground) {
            Loggers.e("My_Check_PlayerFrg", "onPause");
            player.setPlayWhenReady(false);

        }

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeKeepScreenOn();
        }
        super.onPause();
    }



    /**
     * Resuming the fragment only restores keep-screen-on; playback restarts only through
     * resumePlayer or playLink.
     */
    @Override
    public void onResume() {
        isPausedFragment = false;

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).keepScreenOn();
        }
        super.onResume();
    }
    public void resumePlayer(){
        if(player != null){
            player.setPlayWhenReady(true);
        }

    }

    /**
     * Stores the current position, but resets it to 0 when the whole seconds played reach the
     * whole seconds of duration. For example, 60,100 ms of 60,200 gives 60 >= 60, so the position
     * resets; 59,500 gives 59 < 60, so it is kept. An unknown duration, C.TIME_UNSET, is hugely
     * negative, which also resets the position to 0.
     */
    private void updateStartPosition() {

        if (player != null) {
            startPosition = player.getCurrentPosition();
            //nếu chạy hết dùng lại ko set time đã xong

            long duration = (long) player.getDuration();
            long geted = startPosition / 1000;
            long gup = duration / 1000;
            if(geted >= gup) {
                startPosition = 0;
            }
        }
    }

    /////load youtube
    private YoutubeExtractor youTubeExtractor;
    /**
     * When both split links are non-empty, playLink merges them. checkPlayLink and
     * getLinkVodYoutube clear them before each resolution.
     */
    private String linkOnlyVideo = "";
    private String linkOnlyAudio = "";
    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }
    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public boolean isYoutubeError() {
        return isYoutubeError;
    }

    /**
     * Entry point for loading. Without a YouTube address it plays linkPlay at once. Otherwise it
     * resolves a live link from the page or an on-demand link through the extractor, and the
     * callbacks start playback.
     */
    public void checkPlayLink(){
        linkOnlyVideo = "";
        linkOnlyAudio = "";
        // Starts as true, so a plain link never triggers a fallback; it becomes false only when a
        // YouTube address is about to be resolved.
        isYoutubeError = true;
        //start play
        showProgressbar();

        if (MyApplication.getInstance().isEmpty(youtubeUrl)) {
            Loggers.e("PlayerFragment_checkPlayLink", "youtubeUrl empty");
            playLink();
        } else {
            Loggers.e("PlayerFragment_checkPlayLink", "youtubeUrl = "+youtubeUrl);
            isYoutubeError = false;
            if(isLiveStream){
                getLinkStreamYoutube();
            }else{
                getLinkVodYoutube();
            }
        }
    }

    /**
     * Skips the request while one is still loading, cancels any earlier one, and fetches the page.
     * A failure falls back only while the fragment is still attached.
     */
    private void getLinkStreamYoutube() {
        if( myHttpRequestYoutube != null
                && !myHttpRequestYoutube.isHasLoaded()){
            return;
        }
        if (myHttpRequestYoutube == null) {
            myHttpRequestYoutube = new MyHttpRequest(getActivity());
        } else {
            myHttpRequestYoutube.cancel();
        }
        myHttpRequestYoutube.request(false, youtubeUrl, null, true, new MyHttpRequest.ResponseListener() {
            @Override
            public void onFailure(int statusCode) {
                if(getActivity() != null && !isDetached()){

                    handleGetYoutubeError();
                }

            }

            @Override
            public void onSuccess( int statusCode, String responseString) {
                handleGetLinkStreamYoutube(responseString);
            }
        });
    }

    /**
     * The live flag comes from the text after "isLiveNow" up to the next comma, with backslashes,
     * quotes and colons removed. For example, \"isLiveNow\":false, gives false. The manifest link
     * comes from the text after "hlsManifestUrl", cut at the closing quote and brace and stripped
     * the same way. For example, ":"U"}, gives U.
     */
    private void handleGetLinkStreamYoutube(String responseString) {
        if(MyApplication.getInstance().isEmpty(responseString)){
            handleGetYoutubeError();
        }else{
            //livetream ko chac lay isLiveNow = true
            //isLiveNow
            String isLiveNow[] = responseString.split("\"isLiveNow");
            if(isLiveNow.length <= 1)
                handleGetYoutubeError();
            else {
                String isLiveAl = isLiveNow[1];
                String[] isLiveAl_s = isLiveAl.split(",");

                String isLiveAl0 = isLiveAl_s[0];
                isLiveAl0 = isLiveAl0.replace("\\", "");
                isLiveAl0 = isLiveAl0.replace("\":", "");
                isLiveAl0 = isLiveAl0.replace("\"", "");
                isLiveAl0 = isLiveAl0.replace(":", "").trim();
                // Despite the name, this is true when the page says the stream is not live, and
                // that case is treated as an error.
                boolean bIsLiveNow = isLiveAl0.equals("false");
                //stream xong
                if(bIsLiveNow){
                    handleGetYoutubeError();
                }else{
                    //hlsManifestUrl
                    String hlsManifestUrl[] = responseString.split("\"hlsManifestUrl");

                    if(hlsManifestUrl.length <= 1) {

                        handleGetYoutubeError();
                    }else {
                        String liveStream = hlsManifestUrl[1];

                        liveStream = liveStream.split("\"\\}")[0];
                        String[] liveStream_s = liveStream.split("\",");
                            linkPlay = liveStream_s[0];
                            linkPlay = linkPlay.replace("\\", "");
                            linkPlay = linkPlay.replace("\":\"", "");
                            linkPlay = linkPlay.replace("\"},", "");
                            linkPlay = linkPlay.replace("\"", "");
                            linkPlay = linkPlay.trim();
                        // Playback is started from the UI thread, and a player the user has paused
                        // is left paused.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && !player.getPlayWhenReady())
                                    return;
                                playLink();
                            }
                        });
                    }

                }
            }


        }
    }

    /**
     * Drops the YouTube address, so a later checkPlayLink plays the link directly, and marks the
     * error so the fallback runs only once. It plays the first fallback entry if there is one, or
     * else the original link.
     */
    public void handleGetYoutubeError(){
        Loggers.e("PlayerFragment_handleGetLinkVODYoutube", "handleGetYoutubeError");

        showProgressbar();
        isYoutubeError = true;
        youtubeUrl = "";

        if(itemLinkList != null && itemLinkList.size() > 0){
            linkPlay = itemLinkList.get(0).getValue();
            // The same pause check as elsewhere stops the fallback from restarting a player the
            // user has paused.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (player != null && !player.getPlayWhenReady())
                        return;
                    playLink();
                }
            });
            return;
        }
        linkPlay = linkPlayFirst;
        playLink();

    }

    /**
     * Cancels any earlier extraction and starts a new one; handleGetLinkVODYoutube receives its
     * result.
     */
    private void getLinkVodYoutube() {
        linkOnlyVideo = "";
        linkOnlyAudio = "";
        if (youTubeExtractor != null) {
            cancelGetLinkVodYoutube();
        }
        youTubeExtractor = new YoutubeExtractor(requireContext());
        youTubeExtractor.setOnAsyncTaskListener(new YoutubeExtractor.OnAsyncTaskListener() {
            @Override
            public void onExtractionComplete(@Nullable SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                handleGetLinkVODYoutube(ytFiles, videoMeta);
            }

        });
        youTubeExtractor.start(youtubeUrl);

    }

    /**
     * Tries format keys in a fixed order: 22, then 18 as single links, then 135 or 136 video
     * paired with 140 audio. The first usable entry wins, and if none fits, it falls back through
     * handleGetYoutubeError.
     */
    private void handleGetLinkVODYoutube(@Nullable SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
        if(ytFiles == null || ytFiles.size() == 0){
            handleGetYoutubeError();
        }else{
            YtFile ytFile = ytFiles.get(22);
            if( ytFile != null){
                String link  = ytFile.getUrl();
                if(!MyApplication.getInstance().isEmpty(link)) {
                    linkPlay = link.trim();
                    handlePlayLinkYoutube();
                    return;
                }
            }
            ytFile = ytFiles.get(18);
            if( ytFile != null) {
                String link = ytFile.getUrl();
                if (!MyApplication.getInstance().isEmpty(link)) {
                    linkPlay = link.trim();
                    handlePlayLinkYoutube();
                    return;
                }
            }

            ytFile = ytFiles.get(135);
            if( ytFile != null) {
                linkOnlyVideo = ytFile.getUrl();
                if (!MyApplication.getInstance().isEmpty(linkOnlyVideo)) {
                    linkOnlyVideo = linkOnlyVideo.trim();
                    ytFile = ytFiles.get(140);
                    if( ytFile != null) {
                        linkOnlyAudio = ytFile.getUrl();
                        if (!MyApplication.getInstance().isEmpty(linkOnlyAudio)){
                            linkOnlyAudio = linkOnlyAudio.trim();
                            // linkPlay gets the video link so that playLink's empty-link check
                            // passes; the merge itself uses linkOnlyVideo and linkOnlyAudio.
                            linkPlay = linkOnlyVideo;
                            handlePlayLinkYoutube();
                            return;
                        }
                    }
                }
            }
            ytFile = ytFiles.get(136);
            if( ytFile != null) {
                linkOnlyVideo = ytFile.getUrl();
                if (!MyApplication.getInstance().isEmpty(linkOnlyVideo)) {
                    linkOnlyVideo = linkOnlyVideo.trim();
                    ytFile = ytFiles.get(140);
                    if( ytFile != null) {
                        linkOnlyAudio = ytFile.getUrl();
                        if (!MyApplication.getInstance().isEmpty(linkOnlyAudio)){
                            linkOnlyAudio = linkOnlyAudio.trim();
                            linkPlay = linkOnlyVideo;
                            handlePlayLinkYoutube();
                            return;
                        }
                    }
                }
            }
            // Clears a half-found pair, so the fallback link is not merged with stale split links.
            linkOnlyVideo = "";
            linkOnlyAudio = "";
            handleGetYoutubeError();

        }
    }
    /**
     * Starts playback on the UI thread unless the current player has been paused.
     */
    private void handlePlayLinkYoutube() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null && !player.getPlayWhenReady())
                    return;
                playLink();
            }
        });
    }

    /**
     * Errors while cancelling are logged and ignored; the extractor reference is kept.
     */
    public void cancelGetLinkVodYoutube(){
        if (youTubeExtractor != null) {
            try {
                youTubeExtractor.cancel(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }



        }
    }

    /**
     * Rotation to landscape enters fullscreen and any other orientation leaves it. Inside
     * MainActivity, only the fragment whose tab tag matches the activity's current tab reacts.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getActivity() == null)
            return;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(getActivity() instanceof MainActivity){
            String activityTabTag = ((MainActivity) getActivity()).getCurrentTabTag();
            Loggers.e("PlayerFrg_onConfigChange", activityTabTag + " - " + currentTabTag);
            // only the player of the visible tab follows the rotation
            if(activityTabTag == null || !activityTabTag.equals(currentTabTag))
                return;
        }
        if(isLandscape){
            openFullscreenDialog();
        }else{
            closeFullscreenDialog();
        }
    }

    /**
     * Releases the player and cancels the live-page request, so no callback arrives after detach.
     */
    @Override
    public void onDetach() {
        releasePlayer();
        if(myHttpRequestYoutube != null)
            myHttpRequestYoutube.cancel();
        super.onDetach();
    }

    /**
     * The remaining listener methods are left empty; only size, state and error events are
     * handled.
     */
    @Override
    public void onIsLoadingChanged(boolean b) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }
    private void initQuality(){
    }
}
