// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): HTTP(S) GET with HttpURLConnection, sending the user agent.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each data source reads the whole body into memory in one blocking call, unlike ExoPlayer's,
 * which opens a connection and streams chunked reads.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    /** The meter gets no transfer reports: nothing here adapts to bandwidth. */
    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> read(uri);
    }

    private byte[] read(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            int code = connection.getResponseCode();
            // A non-2xx code gives a plain IOException here, unlike ExoPlayer's
            // InvalidResponseCodeException.
            if (code < 200 || code > 299) throw new IOException("Response code " + code + " for " + uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
