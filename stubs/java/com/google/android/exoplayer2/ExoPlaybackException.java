// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the error a failed source read reports through EventListener.onPlayerError.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
