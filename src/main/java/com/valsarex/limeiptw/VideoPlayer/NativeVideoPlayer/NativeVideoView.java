package com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform video view of the native player and of the video ad; it is built from the player
 * layout or in code.
 */
public class NativeVideoView extends VideoView {

    public NativeVideoView(Context context) {
        super(context);
    }

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
