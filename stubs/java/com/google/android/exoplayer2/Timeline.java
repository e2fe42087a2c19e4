// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the one window that a prepared source offers.
package com.google.android.exoplayer2;

public final class Timeline {
    private final Window window;

    Timeline(Window window) {
        this.window = window;
    }

    /** Copies window windowIndex (only 0 exists) into window and returns it. */
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex != 0) throw new IndexOutOfBoundsException("No window " + windowIndex);
        window.isSeekable = this.window.isSeekable;
        window.isDynamic = this.window.isDynamic;
        window.durationMs = this.window.durationMs;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
        /** True while the source may still grow: a live playlist, without #EXT-X-ENDLIST. */
        public boolean isDynamic;
        public long durationMs = C.TIME_UNSET;
    }
}
