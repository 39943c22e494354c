/*
 * Stand-in for ExoPlayer's RTMP extension (extension-rtmp, whose native librtmp no registry serves): an RTMP
 * DataSource that cannot reach RTMP here, so opening a stream fails as a DataSource fails, with an IOException
 * (DataSourceException) that the player reports as a playback error.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSource extends BaseDataSource {

    public RtmpDataSource() {
        super(true);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        throw new DataSourceException("RTMP is not available: " + dataSpec.uri,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return C.RESULT_END_OF_INPUT;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public void close() {
    }

    public static final class Factory implements DataSource.Factory {
        @Override
        public RtmpDataSource createDataSource() {
            return new RtmpDataSource();
        }
    }
}
