package vn.galnodex.istudiocafe.listener

/** The player's state changes; PlayerFragment reports ready, end and error, and every method may be left out. */
interface OnPlayerStateChangeListener {
    fun onStateReady() {}
    fun onStateEnd() {}
    fun onPlayerError() {}
    fun onPlayerReady() {}
    fun onProgressChange(timeSeconds: Long, currentTimeDuration: Long, durationMilis: Long) {}
    fun onBufferingStart() {}
    fun onBufferingStop() {}
    fun onBufferingStateChange(state: Int) {}
    fun onPlaybackError(error: String) {}
    fun onEndlive(isError: Boolean) {}
    fun onPlayPreviousItem() {}
    fun onPlayNextItem() {}
    fun onFullscreenStateChange(isFullscreen: Boolean) {}
    fun onPlayerStateChange(isPlaying: Boolean) {}
}
