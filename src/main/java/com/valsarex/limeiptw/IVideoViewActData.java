/*
 * Services that the video screen's host activity offers its fragments: fullscreen and orientation
 * control, channel and telecast data, and add and remove pairs for three kinds of change
 * receivers. Each add needs a matching remove. HeaderVideoFragment adds its receiver in
 * onCreateView and removes it in onDestroyView.
 */
package com.valsarex.limeiptw;

import android.support.annotation.Nullable;

import com.valsarex.limeiptw.Data.Telecast;

public interface IVideoViewActData {

    boolean isFullscreenState();

    void setRequestedOrientation(int orientation);

    void addChangeTlsLastArchiveReceiver(VideoViewActivity.IChangeTlsLastArchiveReceiver iChangeTlsLastArchiveReceiver);

    void removeChangeTlsLastArchiveReceiver(VideoViewActivity.IChangeTlsLastArchiveReceiver iChangeTlsLastArchiveReceiver);

    void addChangeTlsPlayedReceiver(VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver);

    void removeChangeTlsPlayedReceiver(VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver);

    void addChangeTlsOnlineReceiver(VideoViewActivity.IChangeTlsOnlineReceiver iChangeTlsOnlineReceiver);

    void removeChangeTlsOnlineReceiver(VideoViewActivity.IChangeTlsOnlineReceiver iChangeTlsOnlineReceiver);

    void OnCompleteVideo();

    boolean channelWithTvProgram();

    float getAspectRatio();

    boolean isTlsOnline();

    void onToggleFullscreen();

    long getChannelId();

    String getChannelName();

    /**
     * May be null. HeaderVideoFragment then shows no_data and opens no description dialog.
     */
    @Nullable
    Telecast getTlsPlayed();

    @Nullable
    String getPath();

    Integer getTlsPlayedDuration();

    void setFullscreenState(boolean fullscreenState);

    void toFullscreen();

    void fromFullscreen();
}
