/*
 * Playback control bar that inflates its layout when given an anchor, adds itself to the bottom of
 * that anchor on show(), and removes itself when a delayed FADE_OUT message arrives. Buttons, seek
 * bar drags and media keys are passed to the ICustomMediaPlayerControl, which most actions need to
 * be set. A java.util.Timer ticks every second and posts to a Handler on the thread that built the
 * controls; that Handler asks HandlerCurrentTime to refresh the elapsed text and the seek bar from
 * the control's current position. The flags disableTimer, seekBarActivity and noHide are shared by
 * these paths to pause the ticks or block hiding. setAnchorView must run before the live and
 * fullscreen setters and before show(), and destroyTimer stops the ticks.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoControllerViewOld extends FrameLayout implements IVideoControllerView {

    private static final String TAG = "VIDEO_CONTROLLER_VIEW";

    /**
     * What of the delayed message that hides the controls; MessageHandler turns it into a hide()
     * call.
     */
    protected static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Holds this view only weakly, so a queued FADE_OUT does not keep the view reachable.
     */
    protected Handler mHandler = new MessageHandler(this);
    protected Context mContext;
    /**
     * Built again on each initControllerView, bound to the bar and start text of the latest
     * inflated layout.
     */
    protected HandlerCurrentTime handlerCurrentTime;
    protected boolean noHide = false;   // set to true to prevent the controls from being hidden.
    protected boolean disableTimer = false; // set to true to stop the update of the seekbar
    int min, sec, hour;
    private ICustomMediaPlayerControl iCustomMediaPlayerControl;
    private ViewGroup mAnchor;
    /**
     * True while this view is added to mAnchor; show() adds the view only when this is false, and
     * hide() clears it.
     */
    private boolean mShowing;
    private View mRoot;
    private SeekBar seekBar;
    /**
     * Read by the seek bar's touch listener at each touch, so changing it takes effect
     * immediately.
     */
    private boolean live;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private ImageButton buttonLeft, buttonRight;
    private RelativeLayout relative_seek;
    private TextView textLive, seekStop;
    /**
     * Created in initControllerView on the calling thread's looper; the Timer posts here so view
     * updates leave the Timer thread.
     */
    private Handler uiHandler;
    /**
     * Replaced on each initControllerView after the previous timer is cancelled.
     */
    private Timer myTimer;
    private int currentPos = 0;

    public VideoControllerViewOld(Context context) {
        this(context, true);
        Log.i(TAG, TAG);

    }

    public VideoControllerViewOld(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        Log.i(TAG, TAG);
    }

    @Override
    @Nullable
    public View getView() {
        return mRoot;
    }

    @Override
    public void onFinishInflate() {
        // mRoot is set only by makeControllerView, so nothing happens here until setAnchorView has
        // inflated a layout. Otherwise the listeners and timer are installed again.
        if (mRoot != null) {
            initControllerView(mRoot);
        }
        super.onFinishInflate();
    }

    @Override
    public void setICustomMediaPlayerControl(ICustomMediaPlayerControl customMediaPlayerControl) {
        iCustomMediaPlayerControl = customMediaPlayerControl;
        // Refreshes the play or pause icon at once, because the icon depends on the new control's
        // isPlaying.
        updatePausePlay();
    }

    @Override
    public void setLiveState(boolean live, boolean fullscreen) {
        // Uses views found by initControllerView, so setAnchorView must have run first.
        this.live = live;
        // The live branch hides the step and pause buttons and leaves relative_seek as it is; the
        // other branch makes relative_seek visible again.
        if (live) {
            buttonLeft.setVisibility(GONE);
            buttonRight.setVisibility(GONE);
            mPauseButton.setVisibility(GONE);
            textLive.setVisibility(VISIBLE);

        } else {
            relative_seek.setVisibility(VISIBLE);
            buttonLeft.setVisibility(VISIBLE);
            buttonRight.setVisibility(VISIBLE);
            mPauseButton.setVisibility(VISIBLE);
            textLive.setVisibility(GONE);
        }
    }

    /**
     * Sets the view to attach to when in fullscreen.
     *
     * @param view The VideoView that the MediaController will attach to.
     */
    @Override
    public void setAnchorView(ViewGroup view) {
        // show() adds this view to the anchor only when mAnchor is non-null, so this must run
        // before show().
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Drops any earlier controller layout so repeated calls do not stack copies;
        // makeControllerView also restarts the update timer.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    @Override
    public void setIconAtFlSState(boolean fullscreen) {
        // mFullscreenButton is found during inflation, so setAnchorView must run before this.
        if (fullscreen) {
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        } else {
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }

    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setAnchorView then adds it to this FrameLayout.
        mRoot = inflate.inflate(R.layout.media_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    @Override
    public void setDurationTextValue(int time) {

        // Splits a count of seconds into parts. For 3725: min 62, hour 1, then min 2 after % 60,
        // and sec 5, giving 01:02:05. %02d is a minimum width, so 100 hours or more shows three
        // hour digits.
        int min = time / 60;
        int hour = min / 60;
        min = min % 60;
        int sec = time % 60;
        seekStop.setText(String.format((Locale) null, "%02d:%02d:%02d", hour, min, sec));
    }

    @Override
    public void setDurationTextNone() {
        seekStop.setText("--:--");
    }

    @Override
    public void BitrateSetting(int[] bitrateSetBitrate) {

    }


    protected void initControllerView(View v) {


        // These four views are used without null checks, so the layout must contain them.
        buttonLeft = v.findViewById(R.id.mediacontrollerleft);
        buttonRight = v.findViewById(R.id.mediacontrollerright);
        relative_seek = v.findViewById(R.id.relative_mediacontroller_seek);
        textLive = v.findViewById(R.id.textViewLive);

        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back 10 progress units. From progress 5 the target of -5 is refused, but
                // the controls are still shown for the full timeout.
                int nextSeek = seekBar.getProgress() - 10;
                if (nextSeek >= 0) {
                    setProgress(nextSeek);
                }
                show();
            }
        });

        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextSeek = seekBar.getProgress() + 10;
                // The upper bound is the control's duration, the same value setDurationOnPlayer
                // uses as the bar maximum. With duration 100, progress 95 is refused at 105. The
                // player control must already be set here.
                if (nextSeek <= iCustomMediaPlayerControl.getDuration()) {
                    setProgress(nextSeek);
                }
                show();
            }
        });

        mPauseButton = v.findViewById(R.id.mediacontrollerplay);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mFullscreenButton = v.findViewById(R.id.mediacontrollerfullscreen);
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }


        seekBar = v.findViewById(R.id.seek_bar);
        if (seekBar != null) {
            seekBar.setOnTouchListener(new OnTouchListener() {

                // Returning true consumes the touch before the SeekBar handles it, so the bar
                // cannot be dragged while live; when live is false the bar behaves normally.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //Блокировка перемотки в прямом эфире
                    return live;
                }

            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // сработает один раз в начале перетягивания
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // seekBarActivity also turns hide() into a no-op, so the controls stay up for
                    // the whole drag.
                    seekBarActivity = true;//чтобы значения seekBar не менялись
                    disableTimer = true;//чтобы не работало обновление seekBar
                }

                //сработает один раз в конце перетягивания
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //чтобы спрятать плеер через 3сек
                    seekBarActivity = false;
                    // show() runs while disableTimer is still true and calls updatePausePlay; the
                    // next line then clears disableTimer whatever the play state is.
                    show();
                    disableTimer = false;
                    // fromUser holds the flag from the latest onProgressChanged, so a drag that
                    // never changed progress acts on the flag recorded before it.
                    if (fromUser) {
                        //изменение позиции проигрывания
                        iCustomMediaPlayerControl.changePosition(seekBar);

                        //изменение значения на табло
                        updateCurrentTimeText();

                        show();

                    }
                }

                // Kept between callbacks because onStopTrackingTouch receives no fromUser
                // argument.
                boolean fromUser;

                //вызвается регулярно когда seek изменился, progress текущий
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    this.fromUser = fromUser;

                }
            });
        }

        seekStop = v.findViewById(R.id.seek_stop);
        TextView seekStart = v.findViewById(R.id.seek_start);

        // new Handler() binds to the calling thread's looper, so time updates run on the thread
        // doing the inflation.
        handlerCurrentTime = new HandlerCurrentTime(seekBar, seekStart);
        // Cancels the timer from any earlier inflation before starting a new one, so only one
        // timer ticks at a time.
        destroyTimer();
        myTimer = new Timer();
//Handler для обновления TextView
        uiHandler = new Handler();

//метод run() выполняется каждую 1 секунду
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        //обновление SeekBar
                        if (disableTimer == false) {
                            // Skipped while dragging or while paused, since disableTimer is set in
                            // both cases.
                            updateCurrentTimeText();
                            updateCurrentTimeSeekBar();
                        }
                    }
                });
            }
        }, 0, 1000);

        installPrevNextListeners();
    }

    //обновление значения на табло
    public void updateCurrentTimeText() {
        if (iCustomMediaPlayerControl != null) {
            // getCurrentPosition is sent unchanged, and HandlerCurrentTime formats it as seconds.
            Message msg = handlerCurrentTime.obtainMessage(
                    HandlerCurrentTime.UPDATE_CURRENT_TIME_TEXT, iCustomMediaPlayerControl.getCurrentPosition());
            // Removes an update of the same kind that is still queued, so only the newest position
            // is pending. The new message is not queued yet, so it is not removed.
            handlerCurrentTime.removeMessages(HandlerCurrentTime.UPDATE_CURRENT_TIME_TEXT);
            handlerCurrentTime.sendMessage(msg);
        }
    }

    //обновление seekbar
    public void updateCurrentTimeSeekBar() {
        if (iCustomMediaPlayerControl != null) {
            Message msg = handlerCurrentTime.obtainMessage(
                    HandlerCurrentTime.UPDATE_CURRENT_TIME_SEEK_BAR, iCustomMediaPlayerControl.getCurrentPosition());
            // Same replace-then-send rule as the text update, so the bar never replays stale
            // positions.
            handlerCurrentTime.removeMessages(HandlerCurrentTime.UPDATE_CURRENT_TIME_SEEK_BAR);
            handlerCurrentTime.sendMessage(msg);
        }
    }

    /**
     * True only while the user drags the seek bar; hide() does nothing meanwhile.
     */
    private Boolean seekBarActivity = false;
    private int max_progress = 0;

    public void setProgress(int progress) {
        // The bar is set first because changePosition receives the bar itself. Both the inflated
        // bar and the player control must exist.
        seekBar.setProgress(progress);
        iCustomMediaPlayerControl.changePosition(seekBar);
    }

    public int getProgress(){
        return seekBar.getProgress();
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 3 seconds of inactivity.
     */
    @Override
    public void show() {
        show(VideoPlayerFragment.defaultControllerTimeout);
    }

    /**
     * Disable the pause button if the stream cannot be paused.
     */
    private void disableUnsupportedButtons() {
        if (iCustomMediaPlayerControl == null) {
            return;
        }
        try {
            // Only ever disables the button; setEnabled(true) re-enables it and then runs this
            // check again.
            if (mPauseButton != null && !iCustomMediaPlayerControl.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // An older interface without canPause(): assume the media
            // can be paused and leave the button enabled.
        }
    }


    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hide() is called.
     */
    @Override
    public void show(int timeout) {
        // Adds this view only on the first show after a hide, and only once an anchor exists.
        // Later calls just refresh the icon and restart the timeout.
        if (!mShowing && mAnchor != null) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();


            // Full width and wrapped height, pinned to the bottom edge of the anchor.
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );

            mAnchor.addView(this, tlp);
            mShowing = true;
        }
        updatePausePlay();

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // Each nonzero call cancels the pending fade and queues a new one, so the timeout counts
        // from the latest call. With 0 nothing new is queued, but a fade already queued stays in
        // place.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Does nothing while noHide is set, while the seek bar is dragged, or before an anchor
        // exists. A FADE_OUT skipped this way is not queued again; the next show() queues a new
        // one.
        if (!noHide && !seekBarActivity && mAnchor != null) {
            try {
                mAnchor.removeView(this);
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                // Any IllegalArgumentException from removal is reported and logged. mShowing is
                // cleared either way, so the next show() adds the view again.
                FirebaseCrash.report(ex);
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Returns false so the trackball event is not consumed here.
        show(VideoPlayerFragment.defaultControllerTimeout);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (iCustomMediaPlayerControl == null) {
            // With no player control every key is consumed, so none reaches the children or the
            // default handling.
            return true;
        }
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN counts, so held keys and key-up events do not act twice. The
        // matched keys below are still consumed for those events.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(VideoPlayerFragment.defaultControllerTimeout);
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play only starts a player that is not playing, and Stop or Pause below only pause
            // one that is playing, so neither toggles.
            if (uniqueDown && !iCustomMediaPlayerControl.isPlaying()) {
                iCustomMediaPlayerControl.start();
                updatePausePlay();
                show(VideoPlayerFragment.defaultControllerTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && iCustomMediaPlayerControl.isPlaying()) {
                iCustomMediaPlayerControl.pause();
                updatePausePlay();
                show(VideoPlayerFragment.defaultControllerTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys go to the default handling without showing the controls.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // Back and Menu hide the controls on their first press and are consumed, so they
                // go no further through this view.
                hide();
            }
            return true;
        }

        // Any other key shows the controls and then goes to the default handling.
        show(VideoPlayerFragment.defaultControllerTimeout);
        return super.dispatchKeyEvent(event);
    }

    private final OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            show(VideoPlayerFragment.defaultControllerTimeout);
        }
    };

    private final OnClickListener mFullscreenListener = new OnClickListener() {
        public void onClick(View v) {
            doToggleFullscreen();
            show(VideoPlayerFragment.defaultControllerTimeout);
        }
    };

    public void updatePausePlay() {
        // Returns early when called before inflation or before a control is set, as
        // setICustomMediaPlayerControl may be.
        if (mRoot == null || mPauseButton == null || iCustomMediaPlayerControl == null) {
            return;
        }

        // Ties the timer to play state: ticks update the text and bar only while playing.
        if (iCustomMediaPlayerControl.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.ic_media_pause);
            disableTimer = false;
        } else {
            mPauseButton.setImageResource(R.drawable.ic_media_play);
            disableTimer = true;
        }
    }

    private void doPauseResume() {
        if (iCustomMediaPlayerControl == null) {
            return;
        }

        if (iCustomMediaPlayerControl.isPlaying()) {
            iCustomMediaPlayerControl.pause();
        } else {
            iCustomMediaPlayerControl.start();
        }
        updatePausePlay();
    }

    private void doToggleFullscreen() {
        if (iCustomMediaPlayerControl == null) {
            return;
        }

        // Only forwards the request; the button icon changes only through setIconAtFlSState.
        iCustomMediaPlayerControl.onClickFullscreen();
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Enables the pause button first; disableUnsupportedButtons may then turn it off again
        // when the media cannot pause. So setEnabled(true) leaves it enabled only if canPause
        // holds.
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }

        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name as the accessibility class name instead of FrameLayout's.
        event.setClassName(VideoControllerViewOld.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoControllerViewOld.class.getName());
    }

    private void installPrevNextListeners() {
    }

    public void setDurationOnPlayer() {
        max_progress = sec;
        // The bar maximum is the control's getDuration, and the timer sets progress from
        // getCurrentPosition, so both must use the same unit as the 10-unit button steps.
        seekBar.setMax(iCustomMediaPlayerControl.getDuration());

    }

    @Override
    public void destroyTimer() {
        // Does nothing before the first initControllerView. A cancelled Timer cannot schedule
        // again, which is why initControllerView builds a new one after calling this.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * Hides the view on FADE_OUT. It does nothing once the view is collected or while no player
     * control is set, so a fade queued before setICustomMediaPlayerControl is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<VideoControllerViewOld> mView;

        MessageHandler(VideoControllerViewOld view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerViewOld view = mView.get();
            if (view == null || view.iCustomMediaPlayerControl == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
            }
        }
    }

    private static class HandlerVisibility extends Handler {
        private final WeakReference<VideoControllerViewOld> mView;

        public HandlerVisibility(VideoControllerViewOld view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerViewOld view = mView.get();
            if (view == null || view.iCustomMediaPlayerControl == null) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
            }
        }
    }
}
