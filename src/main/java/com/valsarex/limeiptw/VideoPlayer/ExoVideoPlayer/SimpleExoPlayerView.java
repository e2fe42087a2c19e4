package com.valsarex.limeiptw.VideoPlayer.ExoVideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valsarex.limeiptw.VideoPlayer.AspectRatioFrameLayout;

/**
 * View of the ExoPlayer: the picture area is a centred AspectRatioFrameLayout, so the crop and
 * aspect settings of the controller resize it and the parts outside this view are cut off.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setBackgroundColor(Color.BLACK);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The player stand-in draws no picture, so the view keeps nothing of it.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }

    /**
     * @param resizeMode 0 - fit, 1 - full width, 2 - full height
     */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * @param aspectRatio width to height; 0 - the picture fills the view
     */
    public void setAspectRatio(float aspectRatio) {
        contentFrame.setAspectRatio(aspectRatio);
    }
}
