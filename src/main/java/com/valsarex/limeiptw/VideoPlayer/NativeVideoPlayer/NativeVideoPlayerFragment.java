/*
 * Plays a stream in a NativeVideoView inside a fragment and drives a VideoControllerViewOld
 * controller through the inner CustomMediaPlayerControl. playVideo reads the path and telecast
 * state from iVideoViewActData, loads the URI, refreshes the duration text and restores a saved
 * position. It runs on each resume, on completion and after an error. The position is kept in
 * playerPosition, where -1 means nothing is pending: onPause and the error listener store the
 * controller's progress, and playVideo consumes it. Between onResume and onPause a receiver is
 * registered so that telecast changes update the controller's duration on the main thread.
 */
package com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.AspectRatioSettings;
import com.valsarex.limeiptw.Data.Telecast;
import com.valsarex.limeiptw.DateClass;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.VideoPlayer.CropSettings;
import com.valsarex.limeiptw.VideoPlayer.IVideoControllerView;
import com.valsarex.limeiptw.VideoPlayer.VideoControllerViewOld;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;
import com.valsarex.limeiptw.VideoViewActivity;

public class NativeVideoPlayerFragment extends VideoPlayerFragment {
    private String url;
    private NativeVideoView videoPlayer;
    private ProgressBar pg;

    private VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver;


    /**
     * Hides the spinner that playVideo showed once the source is ready, then starts playback and
     * shows the controller.
     */
    MediaPlayer.OnPreparedListener myVideoViewPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            pg.setVisibility(View.GONE);
            mp.start();

            //この２つを呼ぶと、動画を操作しなくても、バーがちゃんと動く
            ((VideoControllerViewOld) mediaController).updateCurrentTimeText();
            ((VideoControllerViewOld) mediaController).updateCurrentTimeSeekBar();
            controllerShow();

        }
    };
    /**
     * When a stream ends, playVideo fetches the path from iVideoViewActData again and restarts, so
     * what plays next depends on what getPath returns at that moment.
     */
    MediaPlayer.OnCompletionListener myVideoViewCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playVideo();



        }

    };
    /**
     * Recovers from any player error by pausing, saving the controller's progress and reloading.
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    MediaPlayer.OnErrorListener myVideoViewErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaPlayerControl.pause();
            playerPosition = ((VideoControllerViewOld) mediaController).getProgress();
            playVideo();
            return true;
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.native_video_player_view, container, false);
        root = view.findViewById(R.id.root);
        videoPlayer = view.findViewById(R.id.surfaceView);
        videoFrame = view.findViewById(R.id.videoFrame);


        new CropSettings.IScaleSettings() {
            private int currentScale;


            @Override
            public void setScaleMode(int scaleMode) {

            }

            @Override
            public int getScaleMode() {
                return currentScale;
            }
        };

        new AspectRatioSettings.IAspectRatioSettings() {
            private int currentAspectRatioMode;


            @Override
            public void setAspectRatioMode(int aspectRatioMode) {

            }

            @Override
            public int getAspectRatioMode() {
                return currentAspectRatioMode;
            }
        };






        // The controller is wired to the inner control object, which routes play, pause, seek and
        // fullscreen requests back to videoPlayer and iVideoViewActData.
        mediaController = new VideoControllerViewOld(getContext());
        mediaPlayerControl = new CustomMediaPlayerControl();
        mediaController.setICustomMediaPlayerControl(mediaPlayerControl);
        mediaController.setAnchorView(root);
        mediaController.setIconAtFlSState(iVideoViewActData.isFullscreenState());
        videoPlayer.setOnErrorListener(myVideoViewErrorListener);
        videoPlayer.setOnCompletionListener(myVideoViewCompletionListener);
        videoPlayer.setOnPreparedListener(myVideoViewPreparedListener);
        pg = view.findViewById(R.id.progress_bar);

        // The callback is marked as running on a worker thread, so all controller updates are
        // posted to the main looper. The duration text shows the played telecast's length only for
        // channels with a TV program; otherwise it is set to none.
        iChangeTlsPlayedReceiver = new VideoViewActivity.IChangeTlsPlayedReceiver() {
            @WorkerThread
            @Override
            public void callback() {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure here is only printed, so the duration text below still gets
                        // updated.
                        try {
                            ((VideoControllerViewOld) mediaController).setDurationOnPlayer();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        Integer duration = null;
                        if (iVideoViewActData.channelWithTvProgram())
                            duration = iVideoViewActData.getTlsPlayedDuration();

                        if (duration != null) {
                            mediaController.setDurationTextValue(duration);
                        } else {
                            mediaController.setDurationTextNone();
                        }

                    }
                });
            }
        };

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player; the null check covers a fragment destroyed before onCreateView
        // assigned it.
        if (videoPlayer != null) videoPlayer.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Playback reloads from the path on every resume. The receiver is registered only while
        // the fragment is resumed and is removed again in onPause.
        playVideo();
        iVideoViewActData.addChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iChangeTlsPlayedReceiver != null) {
            iVideoViewActData.removeChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
        }

        mediaPlayerControl.pause();
        // Stores the progress so that the next playVideo call, made in onResume, restores it.
        playerPosition = ((VideoControllerViewOld) mediaController).getProgress();

    }

    @Override
    public void playVideo() {
        // The spinner stays visible until onPrepared runs. If getPath returns null, it is never
        // hidden and nothing plays.
        pg.setVisibility(View.VISIBLE);

        url = iVideoViewActData.getPath();

        if (url != null) {

            videoPlayer.setVideoURI(Uri.parse(url));

            mediaController.setLiveState(iVideoViewActData.isTlsOnline(), iVideoViewActData.isFullscreenState());

            try {
                ((VideoControllerViewOld) mediaController).setDurationOnPlayer();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Integer duration = null;
            if (iVideoViewActData.channelWithTvProgram())
                duration = iVideoViewActData.getTlsPlayedDuration();

            if (duration != null) {
                mediaController.setDurationTextValue(duration);
            }

            // -1 marks no pending position. It is reset after use so that a later reload does not
            // jump back to the same point.
            if (playerPosition != -1) {
                ((VideoControllerViewOld) mediaController).setProgress((int) playerPosition);
                playerPosition = -1;
            }

            videoPlayer.start();

        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the controller's progress under PLAYER_POSITION before the superclass writes its
        // own state.
        outState.putLong(PLAYER_POSITION, ((VideoControllerViewOld) mediaController).getProgress());

        super.onSaveInstanceState(outState);
    }

    private class CustomMediaPlayerControl implements IVideoControllerView.ICustomMediaPlayerControl {

        @Override
        public void start() {
            videoPlayer.start();
        }

        @Override
        public void pause() {
            videoPlayer.pause();
        }

        /**
         * Length of the played telecast in the same units as getCurrentPosition, or 0 when the
         * channel has no program or no duration is known.
         */
        @Override
        public int getDuration() {
            Integer duration = null;
            if (iVideoViewActData.channelWithTvProgram())
                duration = iVideoViewActData.getTlsPlayedDuration();
            return (duration != null) ? duration : 0;
        }

        @Override
        public int getCurrentPosition() {
            // Stays 0 for channels without a TV program.
            int time = 0;
            if (iVideoViewActData.channelWithTvProgram()) {
                if (iVideoViewActData.isTlsOnline()) {
                    Telecast tls = iVideoViewActData.getTlsPlayed();
                    if (tls != null) {
                        // Live telecast: the seconds elapsed from its begin time to
                        // DateClass.getMoscowTime(), independent of the player's own position.
                        time = (int) ((DateClass.getMoscowTime().getTimeInMillis() - tls.getBeginTime().getTimeInMillis()) / 1000L);
                    }
                } else {
                    // Recorded telecast: the player's whole seconds, scaled by telecast length
                    // over stream length. For example, 90500 ms with a 3600 s telecast and an
                    // 1800000 ms stream gives 90 × 2.0 = 180.
                    time = (int) Math.ceil(videoPlayer.getCurrentPosition() / 1000 * (getDuration() * 1000.0F / videoPlayer.getDuration()));
                }
            }
            return time;
        }

        @Override
        public void seekTo(int pos) {
            videoPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return videoPlayer.isPlaying();
        }

        /**
         * No buffering progress is reported, and the audio session id below is a constant 0.
         */
        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

        @Override
        public void changePosition(SeekBar seekBar) {

            // Seeking is ignored for live telecasts; otherwise the bar's progress, in seconds, is
            // converted to milliseconds for the player.
            if (!iVideoViewActData.isTlsOnline()) {
                videoPlayer.seekTo(seekBar.getProgress() * 1000);
            }
        }

        @Override
        public void onClickFullscreen() {
            // The icon is refreshed after the toggle so that it matches the new fullscreen state.
            iVideoViewActData.onToggleFullscreen();

            if (mediaController != null) {
                mediaController.setIconAtFlSState(iVideoViewActData.isFullscreenState());
            } else {
                FirebaseCrash.report(new Exception("iVideoViewActData is null in onClickFullscreen"));
                Log.d("NativeVideoPlayerFrag", "iVideoViewActData is null in onClickFullscreen");
            }

        }
    }
}
