// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): reads an HLS playlist and its variants; it loads no segment.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {
    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final Pattern RESOLUTION = Pattern.compile("[:,]RESOLUTION=\\d+x(\\d+)");
    private static final Pattern EXTINF = Pattern.compile("^#EXTINF:([\\d.]+)", Pattern.MULTILINE);

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /** The handler and listener of the source's load events go unused: the stand-in reports none. */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Reads the playlist at the Uri. A master playlist gives one track group of its variants
     * (#EXT-X-STREAM-INF), and its first variant's media playlist is read for the window; a media
     * playlist is one track of unknown format. The window is seekable; with #EXT-X-ENDLIST it has
     * ended and lasts the sum of its #EXTINF segments, else it is live (dynamic, no duration).
     */
    @Override
    public TrackGroupArray load(Timeline.Window window) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        String playlist = read(dataSource, manifestUri);
        List<Format> variants = new ArrayList<>();
        String firstVariantUri = null;
        String streamInf = null;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith(STREAM_INF)) {
                streamInf = line;
            } else if (streamInf != null && !line.isEmpty() && !line.startsWith("#")) {
                variants.add(variantFormat(streamInf));
                if (firstVariantUri == null) firstVariantUri = line;
                streamInf = null;
            }
        }
        String mediaPlaylist = playlist;
        if (firstVariantUri == null) {
            variants.add(new Format(Format.NO_VALUE));
        } else {
            String variantUri = URI.create(manifestUri.toString()).resolve(firstVariantUri).toString();
            mediaPlaylist = read(dataSource, Uri.parse(variantUri));
        }

        boolean ended = mediaPlaylist.contains("#EXT-X-ENDLIST");
        window.isSeekable = true;
        window.isDynamic = !ended;
        window.durationMs = ended ? segmentsDurationMs(mediaPlaylist) : C.TIME_UNSET;
        return new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
    }

    private static String read(DataSource dataSource, Uri uri) throws IOException {
        String playlist = new String(dataSource.read(uri), StandardCharsets.UTF_8);
        if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
        return playlist;
    }

    private static Format variantFormat(String streamInf) {
        Matcher resolution = RESOLUTION.matcher(streamInf);
        return new Format(resolution.find() ? Integer.parseInt(resolution.group(1)) : Format.NO_VALUE);
    }

    private static long segmentsDurationMs(String mediaPlaylist) {
        double seconds = 0;
        Matcher segment = EXTINF.matcher(mediaPlaylist);
        while (segment.find()) seconds += Double.parseDouble(segment.group(1));
        return Math.round(seconds * 1000);
    }
}
