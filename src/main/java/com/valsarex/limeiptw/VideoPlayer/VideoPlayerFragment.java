/*
 * Adds a volume overlay and swipe-to-change-volume control on top of a video player that a
 * subclass supplies through root, mediaController and playVideo. onAttach keeps the host context
 * and its IVideoViewActData, and onCreateView restores the saved playback position. onResume finds
 * or creates the volume text view and installs a touch listener that turns vertical swipes into
 * STREAM_MUSIC volume changes and single taps into showing the controller. The volume text is
 * updated through a listener posted to the main looper, and a Handler hides it one second after
 * the last change; onPause removes both the touch listener and the volume listener.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.IVideoViewActData;
import com.valsarex.limeiptw.R;

public abstract class VideoPlayerFragment extends Fragment {
    public static final  String TAG = "VIDEO_PLAYER_FRAGMENT_TAG";
    protected static final String PLAYER_POSITION = "PLAYER_POSITION";
    public static final  String VOLUME_TAG = "VOLUME_TAG";

    public static final int defaultControllerTimeout = 3000;

    protected ViewGroup root;

    private Context context;

    protected IVideoViewActData iVideoViewActData;

    /**
     * Position read from PLAYER_POSITION in the saved state, or -1 when there is no saved state.
     */
    protected long playerPosition;

    protected IVideoControllerView mediaController;
    protected IVideoControllerView.ICustomMediaPlayerControl mediaPlayerControl;


    protected AspectRatioFrameLayout videoFrame;

    private ISetVolumeListener setVolumeListener;
    private AppCompatTextView volumeInd;

    public abstract void playVideo();

    public void controllerShow (){
        mediaController.show();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement IVideoViewActData.
        iVideoViewActData = (IVideoViewActData) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) playerPosition = savedInstanceState.getLong(PLAYER_POSITION);
        else playerPosition = -1L;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // root must already be set by the subclass here. Looking the indicator up by tag reuses
        // the one added on an earlier resume, so repeated resumes do not stack extra views.
        volumeInd = root.findViewWithTag(VOLUME_TAG);
        if (volumeInd == null) {
            volumeInd = new AppCompatTextView(context);
            AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
            volumeInd.setLayoutParams(layoutParams);
            volumeInd.setPadding(5,0,5,0);
            volumeInd.setTextColor(Color.WHITE);
            volumeInd.setBackgroundColor(Color.argb(70, 0,0,0));
            volumeInd.setTag(VOLUME_TAG);
            root.addView(volumeInd);
        }


        setVolumeListener = new ISetVolumeListener() {
            @Override
            public void callback(int volPercent) {
                volumeInd.setText(getString(R.string.volume) + String.valueOf(volPercent) + "%");
            }
        };

        // what == 0 hides the volume indicator, what == 1 shows it
        final Handler handlerVolumeIndVisibility = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        volumeInd.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        volumeInd.setVisibility(View.VISIBLE);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run next, and a plain
                // Handler does nothing there.
                return false;
            }
        });
        // Starts with the indicator hidden until the first volume change.
        handlerVolumeIndVisibility.sendMessage(handlerVolumeIndVisibility.obtainMessage(0));

        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Vertical swipes over the player change the music stream volume
        root.setOnTouchListener(new OnSwipeTouchListener(context)
        {
            float initVolPercent;
            // Read once when the listener is built; every percent below is relative to this
            // maximum.
            final int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            boolean stopChangeVolume;

            @Override
            public void onScrollGesture(MotionEvent e2, float distanceY) {
                if (!stopChangeVolume) {
                    // On Lollipop and later, a fixed-volume device blocks changes for the rest of
                    // this gesture and is reported once per gesture.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && am.isVolumeFixed()) {
                        stopChangeVolume = true;
                        FirebaseCrash.report(new Exception("Volume Fixed"));
                    }
                    else
                    if (isPointInsideView(e2.getRawX(), e2.getRawY(), root)) {
                        // distanceY is the total offset from the down point, not a per-event step,
                        // so the result is measured from initVolPercent. Example: maxVol 15,
                        // initVolPercent 0.5, finger 150 px up gives distanceY -150 and (0.5 +
                        // 0.25) * 15 = 11.25, cast to 11. A 600 px swipe spans the whole range.
                        int newVolVal = (int)((initVolPercent - distanceY / 600) * maxVol);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolVal, 0);
                        // The percent comes from the volume read back from the stream: 11 / 15 *
                        // 100 = 73.3, shown as 73.
                        onSetVolume((int)((float)am.getStreamVolume(AudioManager.STREAM_MUSIC)/maxVol * 100f));
                        // Dropping the pending hide and queuing a new one 1000 ms later keeps the
                        // indicator visible while swiping and hides it one second after the last
                        // change.
                        handlerVolumeIndVisibility.removeMessages(0);
                        handlerVolumeIndVisibility.sendMessage(handlerVolumeIndVisibility.obtainMessage(1));
                        handlerVolumeIndVisibility.sendMessageDelayed(handlerVolumeIndVisibility.obtainMessage(0), 1000);
                    }
                    else stopChangeVolume = true;
                }
            }

            @Override
            public void onDownGesture(MotionEvent event) {
                // Each gesture starts enabled, except when it begins on the controller's view, so
                // touches on the controls never change the volume.
                stopChangeVolume = false;
                View controllerView = mediaController.getView();
                if (controllerView != null) {
                    if (isPointInsideView(event.getRawX(), event.getRawY(), controllerView)) stopChangeVolume = true;
                }
                // Snapshot of the starting volume as a 0 to 1 fraction, the base for every scroll
                // in this gesture.
                if (!stopChangeVolume) initVolPercent = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)/maxVol;
            }

            @Override
            public void onSingleTapUpGesture() {
                controllerShow();
            }

            // Compares raw screen coordinates with the view's on-screen bounds; points exactly on
            // an edge count as outside.
            private boolean isPointInsideView(float x, float y, View view){
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                int viewX = location[0];
                int viewY = location[1];

                return !((x <= viewX) || (x >= viewX + view.getWidth()) || (y <= viewY) || (y >= viewY + view.getHeight()));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        root.setOnTouchListener(null);
        // With the listener cleared, updates already posted by onSetVolume do nothing when they
        // run.
        if (setVolumeListener != null) setVolumeListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaController is set by the subclass, so it may still be null here.
        if (mediaController != null) mediaController.destroyTimer();
    }

    @WorkerThread
    private void onSetVolume(final int volPercent) {
        // Posts to the main thread and checks the listener only when the runnable runs, so an
        // update that arrives after onPause is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (setVolumeListener != null) setVolumeListener.callback(volPercent);
            }
        });
    }

    private interface ISetVolumeListener {
        @MainThread
        void callback(int volPercent);
    }


    /**
     * Feeds every touch on root to a GestureDetectorCompat and reports down, vertical scroll and
     * single tap through the three abstract hooks.
     */
    private abstract class OnSwipeTouchListener implements View.OnTouchListener
    {
        private GestureDetectorCompat gestureDetector;

        private OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetectorCompat(context, new MyGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public abstract void onDownGesture(MotionEvent event);
        public abstract void onScrollGesture(MotionEvent e2, float distanceY);
        public abstract void onSingleTapUpGesture();

        final class MyGestureListener extends GestureDetector.SimpleOnGestureListener
        {

            @Override
           public boolean onDown(MotionEvent event){
                onDownGesture(event);
                // Returning true claims the touch sequence; without it the detector would not
                // receive the later scroll and tap events.
                return true;
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The down event can be null. The scroll is then skipped, with a report when both
                // events or only e2 are missing.
                if ((e1 == null) || (e2 == null)) {
                    if ((e1 == null) && (e2 == null)) FirebaseCrash.report(new Exception("e1 && e2 is null"));
                    else if (e2 == null) FirebaseCrash.report(new Exception("e2 is null"));
                    return false;
                }
                // Passes the vertical offset from the down event, positive downward, instead of
                // the detector's incremental distanceY.
                onScrollGesture(e2, e2.getY() - e1.getY());
                return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                onSingleTapUpGesture();
                return true;
            }
        }
    }
}
