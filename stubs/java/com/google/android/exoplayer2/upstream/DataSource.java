// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): reads a resource whole.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Reads all bytes at uri (blocking, so off the main thread). */
    byte[] read(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
