/*
 * A FrameLayout overlay of playback controls that inflates its layout into itself when given an
 * anchor, adds itself to that anchor in show() and removes itself in hide(). A delayed FADE_OUT
 * message on handlerVisibility drives the auto-hide. The play/pause, skip, fullscreen and seek-bar
 * controls forward to an ICustomMediaPlayerControl, while three pop-up panels (crop, aspect ratio,
 * quality) are built at runtime as rows of buttons that push the choice to the scale and aspect
 * callbacks, CropAndAsceptPlayer, BitrateQuality and shared preferences. A Timer ticks every
 * second and posts to the UI thread to refresh the position text and seek bar through
 * HandlerCurrentTime. setAnchorView must run before show(), setLiveState, setIconAtFlSState or
 * BitrateSetting, because it creates the child views those methods touch.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.AspectRatioSettings;
import com.valsarex.limeiptw.Preferences.CropAndAsceptPlayer;
import com.valsarex.limeiptw.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoControllerView extends FrameLayout implements IVideoControllerView {
    /**
     * HandlerVisibility acts only on FADE_OUT; SHOW_PROGRESS appears here only in the
     * removeMessages call inside hide().
     */
    protected final static int FADE_OUT = 1;         // Идентификаторы для обработчика    (скрытие панели)
    protected final static int SHOW_PROGRESS = 2;         // Идентификаторы для обработчика    (время воспроизведения)
    protected CropSettings.IScaleSettings iScaleSettings;    // Интерфейс для изменения Crop
    protected AspectRatioSettings.IAspectRatioSettings iAspectRatioSettings;    // Интерфейс для изменения AspectRatio

    protected ICustomMediaPlayerControl iCustomMediaPlayerControl;        // Интерфейс для плеера
    protected Context mContext;    // Создание контекста
    /**
     * Delay in milliseconds handed to sendMessageDelayed by show() and by every button that
     * restarts the hide countdown.
     */
    protected int defaultControllerTimeout;
    /**
     * Created anew in each initControllerView; it owns the seek bar and the start-time text and
     * receives every position update as a message.
     */
    protected HandlerCurrentTime handlerCurrentTime;

    /**
     * mShowing records whether this view is currently a child of mAnchor, so show() adds it only
     * once. disableTimer, when true, skips the per-second refresh and makes hide() do nothing; it
     * is true while playback is paused and while the seek bar is being dragged.
     */
    protected boolean mShowing, disableTimer = false;
    /**
     * Inflated layout; it stays null until makeControllerView runs, and updatePausePlay returns
     * early while it is null.
     */
    protected View mRoot;
    /**
     * Parent that show() adds this view into and hide() removes it from; show() and hide() do
     * nothing to the tree while it is null.
     */
    protected ViewGroup mAnchor;

    protected ImageButton buttonLeft, buttonRight;
    protected ImageButton buttonLeft_mobile, buttonRight_mobile;
    protected ImageButton mPauseButton_mobile, mFullscreenButton;
    protected SeekBar seekBar;
    protected TextView seekStop, textLive;
    /**
     * Row of regular controls, visible in the non-adaptive layout and hidden in the adaptive and
     * live layouts.
     */
    LinearLayout cont_exoplayer;
    /**
     * Singleton whose boolean getters decide, per orientation and fullscreen state, which layout
     * PlayerAdaptiv and PlayerTextOnline apply.
     */
    PlayerSelectionContainer playerSelectionContainer;
    protected RelativeLayout relative_seek;
    protected ImageButton mPauseButton;
    private FrameLayout btn_quality;
    private LinearLayout group_quality;
    /**
     * Background timer behind the once-per-second position refresh; it is replaced on each
     * initControllerView and stopped only by destroyTimer().
     */
    private Timer myTimer;
    /**
     * One button per quality level, indexed like bitrateSet; BitrateSetting builds a fresh list on
     * every call.
     */
    private ArrayList<Button> btnQuality;
    private SharedPreferences sharedPrefBitrate;
    /**
     * Labels indexed by quality level 0 to 3; any index passed to putSettingBitrate must exist
     * both here and in btnQuality.
     */
    private String[] bitrateSet = {"Low", "Mid", "Hign", "HD"};
    /**
     * Index of the quality button that is currently highlighted, used by the click listener to
     * clear the old highlight before a new one is set.
     */
    private Integer bitrateUsers = null;

    // Crop_Data///////////////////////////////////////////////////////////////////////////
    private int currentCrop;
    /**
     * Read from iScaleSettings during initialization; it picks the crop button that starts
     * highlighted and the crop icon that is shown.
     */
    private int currentCropMode;
    private Button quality_image;
    private String[] cropSet = {"По ширине", "По высоте", "Вместить"};
    private LinearLayout group_crop;
    private FrameLayout btn_crops;
    private Button crops_image;
    /**
     * Index of the highlighted aspect-ratio button, set when the panel is built and on every
     * aspect click.
     */
    private int currentAscept;
    ///////////////////////////////////////////////////////////////////////////////////////

    // AspectRatio_Data////////////////////////////////////////////////////////////////////
    private LinearLayout group_aspectRatio;
    private Button btn_aspectRatio;
    /**
     * Nothing in this class changes it, so the aspect panel is always built with its first button,
     * "16:9", highlighted.
     */
    private int currentAspectRatioMode = 0;
    private String[] aspectSet = new String[]{"16:9", "4:3", "1:1"};
    private FrameLayout ascept_frame;
    ///////////////////////////////////////////////////////////////////////////////////////

    //Flag Fullscreen	/	True или false
    private boolean isFullScreen, live;
    /**
     * Holds only a weak reference to this view, so a pending delayed FADE_OUT does not keep a
     * discarded controller alive.
     */
    protected Handler handlerVisibility = new HandlerVisibility(this);
    /**
     * True while one of the three pop-up panels is open; hide() then does nothing, so the
     * controller stays on screen until a choice is made or the panel is closed.
     */
    protected boolean noHide = false;
    /**
     * Shared by the regular and the mobile play buttons: it toggles playback, updates both icons
     * and restarts the hide countdown.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPausePlay();
            show(defaultControllerTimeout);
        }
    };
    /**
     * Does nothing, not even restarting the countdown, until a player control has been set.
     */
    private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (iCustomMediaPlayerControl != null) {
                iCustomMediaPlayerControl.onClickFullscreen();
                show(defaultControllerTimeout);
            }
        }
    };/////////////////////////////////////////////////////////////////////////////////////

    /**
     * For each panel, true means the next click on its button opens it and false means it is open;
     * show() with a non-zero timeout resets all three to true.
     */
    protected boolean mShowBitrate = true;
    protected boolean mShowAspect = true;
    protected boolean mShowCrop = true;

    // Конструктор, timeout - время до скрытия панели
    public VideoControllerView(Context context, int timeout, CropSettings.IScaleSettings iScaleSettings, AspectRatioSettings.IAspectRatioSettings iAspectRatioSettings
    ) {
        // Only stores its arguments; no child views exist until setAnchorView inflates the layout.
        super(context);
        mContext = context;
        defaultControllerTimeout = timeout;
        this.iScaleSettings = iScaleSettings;    // Установка интерфейса IScaleSettings
        this.iAspectRatioSettings = iAspectRatioSettings;

    }

    @Override
    protected void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);        // Инициализация контроллера
        }
        super.onFinishInflate();
    }

    /**
     * The seek bar range becomes 0 to getDuration(), so seek-bar progress, the 10-unit skips and
     * positions sent to the player all share the player's duration unit.
     */
    public void setDurationOnPlayer() {
        if (iCustomMediaPlayerControl != null) {
            seekBar.setMax(iCustomMediaPlayerControl.getDuration());
        }
    }


    @Override
    public void show() {
        show(defaultControllerTimeout);
    }

    @Override
    public void setAnchorView(ViewGroup view) {
        // Clears all children and inflates a fresh layout, so a second call rebuilds every
        // control, rebuilds the crop and aspect panels and replaces the refresh timer.
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(

                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        removeAllViews();
        View v = makeControllerView();

        addView(v, frameParams);
    }

    @Override
    public void setIconAtFlSState(boolean fullscreen) {    //	При изменении состояния FullScreen выбираем иконку

        // In portrait getHeighPort() is used whatever fullscreen is; only landscape depends on
        // fullscreen.
        isFullScreen = fullscreen;    // Текущее состояние FullScreen
        if (fullscreen) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                PlayerAdaptiv(playerSelectionContainer.getWidthLand());
            } else {
                PlayerAdaptiv(playerSelectionContainer.getHeighPort());
            }
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                PlayerAdaptiv(playerSelectionContainer.getContainer());
            } else {
                PlayerAdaptiv(playerSelectionContainer.getHeighPort());
            }
            mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        }
    }

    @Override
    public void setICustomMediaPlayerControl(ICustomMediaPlayerControl mediaPlayerControl) {
        this.iCustomMediaPlayerControl = mediaPlayerControl;
        updatePausePlay();
    }

    @Override
    public void setLiveState(boolean live, boolean fullscreen) {
        // Stored before any layout step because PlayerAdaptiv and PlayerTextOnline both read this
        // field to decide what to do.
        this.live = live;
        if (live) {
            cont_exoplayer.setVisibility(View.GONE);
            buttonRight_mobile.setVisibility(View.GONE);
            buttonLeft_mobile.setVisibility(View.GONE);
            mPauseButton_mobile.setVisibility(View.GONE);
            // The same fullscreen and orientation flags that PlayerAdaptiv uses here only decide
            // whether the live label is shown.
            if (fullscreen) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerTextOnline(playerSelectionContainer.getWidthLand());
                } else {
                    PlayerTextOnline(playerSelectionContainer.getHeighPort());
                }
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerTextOnline(playerSelectionContainer.getContainer());
                } else {
                    PlayerTextOnline(playerSelectionContainer.getHeighPort());
                }
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
            }
            // The quality button is hidden in both the live and non-live branches; only
            // BitrateSetting makes it visible again.
            btn_quality.setVisibility(View.GONE);

        } else {

            if (fullscreen) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerAdaptiv(playerSelectionContainer.getWidthLand());
                } else {
                    PlayerAdaptiv(playerSelectionContainer.getHeighPort());
                }
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    PlayerAdaptiv(playerSelectionContainer.getContainer());
                } else {
                    PlayerAdaptiv(playerSelectionContainer.getHeighPort());
                }
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
            }

            // Restores the seek area and hides the live label that an earlier live state may have
            // shown.
            relative_seek.setVisibility(View.VISIBLE);
            textLive.setVisibility(GONE);
            btn_quality.setVisibility(View.GONE);
        }
    }

    // Вывод времени проигрывания
    @Override
    public void setDurationTextValue(int duration) {
        String timeString;

        int minutes = duration / 60;
        int hours = minutes / 60;
        minutes %= 60;
        duration %= 60;

        // A null Locale means String.format applies no localization to the digits.
        timeString = String.format((Locale) null, "%02d:%02d:%02d", hours, minutes, duration);
        seekStop.setText(timeString);
    }

    // Нет времени
    @Override
    public void setDurationTextNone() {
        seekStop.setText("--:--");
    }

    @Override
    public void BitrateSetting(final int[] bitrateSetBitrate) {
        // Preferences are read now, on the calling thread; the posted runnable only uses the
        // captured values.
        sharedPrefBitrate = PreferenceManager.getDefaultSharedPreferences(mContext);
        int bitrateQuality = Integer.parseInt(sharedPrefBitrate.getString("quality", "0"));
        final int bitrateUser = sharedPrefBitrate.getInt("quality_state_bitrate", 0);
        // Posting to the button runs the view work on the UI thread after the current message, so
        // this method can be called from another thread.
        btn_quality.post(new Runnable() {
            @Override
            public void run() {
                btn_quality.setVisibility(View.VISIBLE);
                btnQuality = new ArrayList<>(4);
                boolean stateBitrate = false;
                int kolBitrate = 0;
                // All buttons are created first, so the descending loop below can fetch any index
                // with get(i).
                for (int i = 0; i < bitrateSetBitrate.length; i++) {
                    btnQuality.add(new Button(mContext));
                }
                // Iterating from the last index adds the highest level to the panel first, so it
                // appears at the start of the row.
                for (int i = bitrateSetBitrate.length - 1; i >= 0; i--) {
                    btnQuality.get(i).setBackgroundResource(R.drawable.quality_setting_btn);
                    btnQuality.get(i).setText(bitrateSet[i]);    // Текст кнопки
                    btnQuality.get(i).setTextSize(13.5f);            // Размер шрифта
                    btnQuality.get(i).setTextColor(0xffffffff);
                    btnQuality.get(i).setPadding(0, 0, 0, 0);
                    // Only an entry whose value equals its index gets a click listener; for {0, 1,
                    // 3} the button at index 2 holds 3 and is shown but does nothing when pressed.
                    if (i == bitrateSetBitrate[i]) {
                        // kolBitrate is only ever set together with stateBitrate, so on the path
                        // where stateBitrate stays false kolBitrate is still 0.
                        if (bitrateUser == i) {
                            stateBitrate = true;
                            kolBitrate = i - 1;
                        }
                        final int finalI = i;
                        // This value is only provisional; putSettingBitrate overwrites
                        // bitrateUsers after the loop on every branch.
                        if (bitrateQuality == 0) {
                            bitrateUsers = bitrateUser;
                        } else bitrateUsers = bitrateQuality;
                        // On click: the old highlight is cleared, the choice is saved, the panel
                        // closes, the new level is published and highlighted, and noHide is
                        // cleared so auto-hide works again.
                        btnQuality.get(i).setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                SharedPreferences.Editor editor = sharedPrefBitrate.edit();
                                btnQuality.get(bitrateUsers).setBackgroundResource(R.drawable.quality_setting_btn);
                                editor.putInt("quality_state_bitrate", finalI).apply();
                                group_quality.setVisibility(View.GONE);
                                mShowBitrate = true;
                                putSettingBitrate(finalI);
                                noHide = false;
                            }
                        });
                    }
                    // Переход от пикселей к dpi
                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 35 by 70 dp to pixels, with + 0.5f rounding to nearest; at density
                    // 2.0 that is 70 by 140 px.
                    int height_parms = (int) (35 * scale + 0.5f);
                    int width_parms = (int) (70 * scale + 0.5f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_parms, height_parms);
                    // Margins are passed in raw pixels, not converted from dp.
                    params.setMargins(1, 1, 1, 1);    // присваиваем значения для margin`a
                    group_quality.addView(btnQuality.get(i), params);

                }

                // With the user-choice mode, a saved level that matched a listener-bearing button
                // is restored; otherwise kolBitrate is 0, so both remaining branches select index
                // 0.
                if (bitrateQuality == 0) {
                    if (stateBitrate) {
                        putSettingBitrate(bitrateUser);
                    } else {
                        if (bitrateUser == bitrateSetBitrate[kolBitrate]) {
                            putSettingBitrate(kolBitrate);
                        } else {
                            putSettingBitrate(0);
                        }
                    }
                } else if (bitrateQuality == 1) {
                    // With four levels this selects index 3, labelled "HD".
                    putSettingBitrate(bitrateSetBitrate.length - 1);
                } else putSettingBitrate(0);


            }
        });

    }


    /**
     * Publishes the level to the BitrateQuality singleton, relabels the quality button and
     * highlights the new choice; it does not clear the previous highlight, which the click
     * listener does before calling it.
     */
    public void putSettingBitrate(Integer bitrate) {
        BitrateQuality.getInstance().setBitrateQuality(bitrate);
        quality_image.setText(bitrateSet[bitrate]);
        btnQuality.get(bitrate).setBackgroundResource(R.drawable.quality_setting_active);
        bitrateUsers = bitrate;
    }


    // Методы IVideoControllerView

    @Override
    public void show(final int timeout) {
        if (!mShowing && mAnchor != null) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(

                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );

            // Fills the anchor and centres itself inside it.
            mAnchor.addView(this, tlp);
            mShowing = true;
        }
        updatePausePlay(); // Возможно не нужно

        // The message is obtained on every call but only sent when timeout is non-zero.
        Message msg = handlerVisibility.obtainMessage(FADE_OUT);    // Сообщение для скрытия панели

        if (timeout != 0) {
            mShowBitrate = true;
            mShowAspect = true;
            mShowCrop = true;
            group_crop.setVisibility(GONE);
            group_aspectRatio.setVisibility(GONE);
            group_quality.setVisibility(GONE);
            handlerVisibility.removeMessages(FADE_OUT);
            handlerVisibility.sendMessageDelayed(msg, timeout);
        }

    }

    /**
     * Returns null until setAnchorView has inflated the layout.
     */
    public View getView() {
        return mRoot;
    }

    // Завершение таймера
    public void destroyTimer() {
        // Must be called when the controller is discarded, otherwise the timer thread keeps
        // posting refreshes; a second cancel has no effect under Timer's contract.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    // Play/Pause

    protected void updatePausePlay() {
        // Returns until the layout, the regular play button and the player control all exist, so
        // setICustomMediaPlayerControl may be called before setAnchorView.
        if (mRoot == null || mPauseButton == null || iCustomMediaPlayerControl == null)
            return;


        if (iCustomMediaPlayerControl.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.ic_mediapause_mobile);
            mPauseButton_mobile.setImageResource(R.drawable.ic_mediapause);
            // Tying disableTimer to the play state freezes the per-second refresh while paused and
            // also stops hide(), so a paused controller stays visible.
            disableTimer = false;
        } else {
            mPauseButton.setImageResource(R.drawable.ic_mediaplay_mobile);
            mPauseButton_mobile.setImageResource(R.drawable.ic_mediaplay);
            disableTimer = true;
        }
    }

    // Инициализация контролера добавление
    protected View makeControllerView() {
        LayoutInflater inflator =
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its layout params come from the addView call in
        // setAnchorView.
        mRoot = inflator.inflate(R.layout.media_controller_exoplayer, null);
        playerSelectionContainer = PlayerSelectionContainer.getInstance();
        initControllerView(mRoot);
        return mRoot;
    }

    // Отображение фулскрин и обычного
    private void PlayerAdaptiv(boolean isPlayerAdaptiv) {
        // true selects the mobile overlay buttons and false the regular row; in the live state it
        // changes nothing, keeping the controls setLiveState hid.
        if (!live) {
            if (isPlayerAdaptiv) {
                cont_exoplayer.setVisibility(View.GONE);
                buttonRight_mobile.setVisibility(View.VISIBLE);
                buttonLeft_mobile.setVisibility(View.VISIBLE);
                mPauseButton_mobile.setVisibility(View.VISIBLE);
            } else {
                cont_exoplayer.setVisibility(View.VISIBLE);
                buttonRight_mobile.setVisibility(View.GONE);
                buttonLeft_mobile.setVisibility(View.GONE);
                mPauseButton_mobile.setVisibility(View.GONE);
            }
        }
    }

    private void PlayerTextOnline(boolean isPlayerOnline) {
        // The live label shows only when the layout flag is true and the stream is live.
        if (isPlayerOnline && live) {
            textLive.setVisibility(View.VISIBLE);
        } else {
            textLive.setVisibility(View.GONE);
        }
    }

    // Инициализация текста и кнопок
    protected void initControllerView(View view) {

        // Crop Обрезка//////////////////////////////////////////////////////////////////////////
        btn_crops = view.findViewById(R.id.crop);
        crops_image = view.findViewById(R.id.crop_image_btn);
        group_crop = view.findViewById(R.id.crop_panel);
        // The listener reads group_aspectRatio and group_quality only at click time; they are
        // assigned further down in this method, before any click can happen.
        btn_crops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one panel closes the other two and sets their flags back to true, so
                // exactly one panel is open at a time through these buttons.
                if (mShowCrop) {
                    noHide = true;
                    group_crop.setVisibility(View.VISIBLE);
                    group_aspectRatio.setVisibility(GONE);
                    group_quality.setVisibility(GONE);
                    mShowCrop = false;
                    mShowAspect = true;
                    mShowBitrate = true;
                } else {
                    noHide = false;
                    group_crop.setVisibility(GONE);
                    mShowCrop = true;
                }
            }
        });
        // iScaleSettings must be non-null here; setImageCrop also pushes the mode to
        // CropAndAsceptPlayer.
        currentCropMode = iScaleSettings.getScaleMode();
        setImageCrop(currentCropMode);
        // Crop buttons are 85 dp wide; the aspect buttons below use 55 dp.
        showButtonCreate(group_crop, 1, currentCropMode, cropSet, 85);
        /////////////////////////////////////////////////////////////////////////////////////////////

        // AscpectRatio//////////////////////////////////////////////////////////////////////////
        btn_aspectRatio = view.findViewById(R.id.aspect_image);
        ascept_frame = view.findViewById(R.id.aspect_ratio);
        group_aspectRatio = view.findViewById(R.id.aspect_panel);
        ascept_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowAspect) {
                    noHide = true;
                    group_aspectRatio.setVisibility(View.VISIBLE);
                    group_crop.setVisibility(GONE);
                    group_quality.setVisibility(GONE);
                    mShowAspect = false;
                    mShowCrop = true;
                    mShowBitrate = true;
                } else {
                    noHide = false;
                    group_aspectRatio.setVisibility(GONE);
                    mShowAspect = true;
                }
            }
        });
        showButtonCreate(group_aspectRatio, 2, currentAspectRatioMode, aspectSet, 55);
        ///////////////////////////////////////////////////////////////////////////////////////

        //Quality//////////////////////////////////////////////////////////////////////////
        btn_quality = view.findViewById(R.id.quality_player);
        quality_image = view.findViewById(R.id.quality_image);
        group_quality = view.findViewById(R.id.group_quality);
        btn_quality.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mShowBitrate) {
                    noHide = true;
                    group_quality.setVisibility(View.VISIBLE);
                    group_aspectRatio.setVisibility(GONE);
                    group_crop.setVisibility(GONE);
                    mShowBitrate = false;
                    mShowAspect = true;
                    mShowCrop = true;
                } else {
                    noHide = false;
                    group_quality.setVisibility(GONE);
                    mShowBitrate = true;
                }
            }
        });
        /////////////////////////////////////////////////////////////////////////////////////////

        //Mobile button//////////////////////////////////////////////////////////////////////////
        cont_exoplayer = view.findViewById(R.id.cont_exoplayer);
        buttonLeft_mobile = view.findViewById(R.id.medialeftmobile);
        buttonRight_mobile = view.findViewById(R.id.mediarightmobile);
        buttonLeft = view.findViewById(R.id.mediacontrollerleft);
        buttonRight = view.findViewById(R.id.mediacontrollerright);
        relative_seek = view.findViewById(R.id.relative_mediacontroller_seek);
        textLive = view.findViewById(R.id.textViewLive);
        // Steps back 10 seek-bar units; if that would go below zero, nothing moves, so progress 7
        // stays 7 instead of going to -3. The hide countdown is restarted either way.
        buttonLeft_mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int progress = seekBar.getProgress();    // Текущее значение
                progress -= 10;
                if (progress >= 0) {                        //если значение меньше, то не выполняем ненужные операции
                    seekBar.setProgress(progress);    // выставляем значение seekBar (отступаем на 10 сек идет)
                    iCustomMediaPlayerControl.changePosition(seekBar);    // присваиваем значение в плеере
                    updateCurrentTimeText();    // присваиваем текущее время
                }
                show();    // Сброс таймера скрытия
            }
        });
        // Steps forward 10 units only while the result stays within the duration; with duration
        // 100 and progress 95 the step to 105 is skipped.
        buttonRight_mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int progress = seekBar.getProgress();    // Текущее значение
                progress += 10;
                if (progress <= iCustomMediaPlayerControl.getDuration()) {    //если значение больше, то не выполняем ненужные операции
                    seekBar.setProgress(progress);    // выставляем значение seekBar (переходим на 10 сек вперед)
                    iCustomMediaPlayerControl.changePosition(seekBar);    // присваиваем значение в плеере
                    updateCurrentTimeText();    // присваиваем текущее время
                }
                show();    // Сброс таймера скрытия
            }
        });
        // The mobile play button shares the same listener as the regular one, so both toggle
        // playback the same way.
        mPauseButton_mobile = view.findViewById(R.id.mediaplaymobile);    // Старт видео мобильная версия
        if (mPauseButton_mobile != null) {
            mPauseButton_mobile.requestFocus();
            mPauseButton_mobile.setOnClickListener(mPauseListener);
        }
        /////////////////////////////////////////////////////////////////////////////////////////

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int progress = seekBar.getProgress();    // Текущее значение
                progress -= 10;
                if (progress >= 0) {                        //если значение меньше, то не выполняем ненужные операции
                    seekBar.setProgress(progress);    // выставляем значение seekBar (отступаем на 10 сек идет)
                    iCustomMediaPlayerControl.changePosition(seekBar);    // присваиваем значение в плеере
                    updateCurrentTimeText();    // присваиваем текущее время
                }
                show();    // Сброс таймера скрытия
            }
        });
        // Same forward step as the mobile right button, bounded by getDuration().
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int progress = seekBar.getProgress();    // Текущее значение
                progress += 10;
                if (progress <= iCustomMediaPlayerControl.getDuration()) {    //если значение больше, то не выполняем ненужные операции
                    seekBar.setProgress(progress);    // выставляем значение seekBar (переходим на 10 сек вперед)
                    iCustomMediaPlayerControl.changePosition(seekBar);    // присваиваем значение в плеере
                    updateCurrentTimeText();    // присваиваем текущее время
                }
                show();    // Сброс таймера скрытия
            }
        });

        mPauseButton = view.findViewById(R.id.mediacontrollerplay);            // Кнопка обычного режима
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);

        }

        mFullscreenButton = view.findViewById(R.id.mediacontrollerfullscreen);    // Кнопка fullscreenplayer
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        // Seekbar Установка
        seekBar = view.findViewById(R.id.seek_bar);
        if (seekBar != null) {
            // Returning true consumes the touch, so in the live state the user cannot drag the
            // seek bar; otherwise the SeekBar handles it normally.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return live;
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Remembers whether the last progress change came from the user, so a release
                // after a timer-driven update does not trigger a seek.
                private boolean fromUser;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    this.fromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing the refresh while dragging keeps the timer from moving the thumb
                    // under the finger; it also blocks hide() during the drag.
                    disableTimer = true;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Cleared on release; when the drag was the user's, show() then calls
                    // updatePausePlay, which sets it again from the current play state.
                    disableTimer = false;
                    if (fromUser) {
                        iCustomMediaPlayerControl.changePosition(seekBar);        // Если передвигаем
                        updateCurrentTimeText();        // Текущее время
                        show();
                    }
                }
            });
        }

        seekStop = view.findViewById(R.id.seek_stop);
        // All later text and seek-bar position updates go through this handler as messages.
        handlerCurrentTime = new HandlerCurrentTime(seekBar, view.findViewById(R.id.seek_start));
        // A new Timer is started each time the view is initialized, and it runs until
        // destroyTimer() cancels it; the one of an earlier initialization is cancelled first.
        destroyTimer();
        myTimer = new Timer();
        // Created on the thread running initControllerView, so posts land there; the TimerTask
        // itself runs on the Timer's own thread, where views must not be touched.
        final Handler uiHandler = new Handler();
        // Обновление времени и позиции каждую секунду в UI-потоке
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disableTimer) {
                            updateCurrentTimeText();
                            updateCurrentTimeSeekBar();
                        }
                    }
                });
            }
        }, 0, 1000L);
    }

    // menuSelect: 1 - Crop, 2 - AspectRatio
    private void showButtonCreate(final LinearLayout group_layout, final int menuSelect, final int currentMode, final String[] textSet, int width_params) {
        final ArrayList<Button> create_button = new ArrayList<>();
        for (int i = 0; i < 3; i++) {

            create_button.add(new Button(mContext));    // Создание кнопки

            // Выбор цвета кнопки
            if (currentMode == i) {
                create_button.get(i).setBackgroundResource(R.drawable.quality_setting_active);
                if (menuSelect == 1) currentCrop = i;    // Запоминание выбранной кнопки
                else currentAscept = i;
            } else {
                create_button.get(i).setBackgroundResource(R.drawable.quality_setting_btn);
            }
            create_button.get(i).setText(textSet[i]);    // Текст кнопки
            create_button.get(i).setTextSize(13.5f);            // Размер шрифта
            create_button.get(i).setTextColor(0xffffffff);
            create_button.get(i).setPadding(0, 0, 0, 0);


            // Выбор кнопки для установки
            final int finalI = i;
            create_button.get(i).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switch (menuSelect) {
                        case 1:
                            // The previously selected button is found through the shared field,
                            // un-highlighted, and then the clicked one is highlighted and stored.
                            create_button.get(currentCrop).setBackgroundResource(R.drawable.quality_setting_btn);
                            currentCrop = finalI;
                            create_button.get(finalI).setBackgroundResource(R.drawable.quality_setting_active);
                            iScaleSettings.setScaleMode(finalI);    // Присваиваем новые настройки Crop
                            setImageCrop(finalI);
                            break;
                        case 2:
                            // The aspect choice goes to both CropAndAsceptPlayer and
                            // iAspectRatioSettings, and the aspect button shows the chosen label.
                            create_button.get(currentAscept).setBackgroundResource(R.drawable.quality_setting_btn);
                            currentAscept = finalI;
                            create_button.get(finalI).setBackgroundResource(R.drawable.quality_setting_active);
                            CropAndAsceptPlayer.getInstance().setAscept(finalI);
                            iAspectRatioSettings.setAspectRatioMode(finalI);
                            btn_aspectRatio.setText(textSet[finalI]);
                            break;
                    }
                    group_layout.setVisibility(GONE);    // Скрытие панели
                    noHide = false;
                }
            });

            // Переход от пикселей к dpi
            float scale = getResources().getDisplayMetrics().density;
            int height_parm = (int) (35 * scale + 0.5f);
            // Width comes from the caller in dp, so the crop and aspect rows can differ in width
            // while sharing the 35 dp height.
            int width_parm = (int) (width_params * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_parm, height_parm);
            params.setMargins(1, 1, 1, 1);    // присваиваем значения для margin`a
            group_layout.addView(create_button.get(i), params);
        }
    }

    /**
     * Maps 1 to the fit-height icon and 2 to the fit-inside icon; any other value, including 0 and
     * out-of-range modes, selects crop 0 with the fit-width icon.
     */
    private void setImageCrop(int finalI) {
        switch (finalI) {
            case 1:
                CropAndAsceptPlayer.getInstance().setCrop(1);
                crops_image.setBackgroundResource(R.drawable.in_contain_height);
                break;

            case 2:
                CropAndAsceptPlayer.getInstance().setCrop(2);
                crops_image.setBackgroundResource(R.drawable.in_contain);
                break;
            default:
                CropAndAsceptPlayer.getInstance().setCrop(0);
                crops_image.setBackgroundResource(R.drawable.in_contain_width);
                break;
        }
    }

    /**
     * The position travels as the message object; removing any queued text update first leaves
     * only the newest position pending.
     */
    public void updateCurrentTimeText() {
        if (iCustomMediaPlayerControl != null) {
            Message msg = handlerCurrentTime.obtainMessage(HandlerCurrentTime.UPDATE_CURRENT_TIME_TEXT,
                    iCustomMediaPlayerControl.getCurrentPosition());    // Сообщение для отображения времени
            handlerCurrentTime.removeMessages(HandlerCurrentTime.UPDATE_CURRENT_TIME_TEXT);
            handlerCurrentTime.sendMessage(msg);
        }
    }

    /**
     * Toggles on the player's current state and then refreshes both icons and disableTimer;
     * without a player control it does nothing.
     */
    private void doPausePlay() {        // Универсальный метод паузы
        if (iCustomMediaPlayerControl != null) {
            if (iCustomMediaPlayerControl.isPlaying()) {
                iCustomMediaPlayerControl.pause();
            } else {
                iCustomMediaPlayerControl.start();
            }
            updatePausePlay();
        }
    }

    /**
     * Same pattern as the text update but for the seek bar, under a separate message id so the two
     * never cancel each other.
     */
    public void updateCurrentTimeSeekBar() {
        if (iCustomMediaPlayerControl != null) {
            Message msg = handlerCurrentTime.obtainMessage(HandlerCurrentTime.UPDATE_CURRENT_TIME_SEEK_BAR,
                    iCustomMediaPlayerControl.getCurrentPosition());    // Сообщение для отображения позиции
            handlerCurrentTime.removeMessages(HandlerCurrentTime.UPDATE_CURRENT_TIME_SEEK_BAR);
            handlerCurrentTime.sendMessage(msg);
        }
    }

    /**
     * Does nothing while a panel is open or while disableTimer is set, so the fade message is
     * ignored while paused or dragging.
     */
    public void hide() {
        if (!noHide && !disableTimer) {
            if (mAnchor == null)
                return;

            // An IllegalArgumentException from removeView is reported and logged rather than
            // thrown; mShowing is cleared in every case, so the next show() adds the view again.
            try {
                mAnchor.removeView(this);
                handlerVisibility.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                FirebaseCrash.report(ex);    //отправка ошибки
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Static so that it holds no implicit reference to the controller; only the weak reference
     * below reaches it.
     */
    private static class HandlerVisibility extends Handler {    // Обработчик

        private final WeakReference<VideoControllerView> mView;        // Слабая ссылка, чтобы не мешать сборщику мусора

        public HandlerVisibility(VideoControllerView view) {
            mView = new WeakReference<VideoControllerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {        // Контроль всех сообщений

            VideoControllerView view = mView.get();        // Слабая ссылка

            // Messages are dropped once the controller has been collected or while no player
            // control is set.
            if (view == null || view.iCustomMediaPlayerControl == null) {    // Если нет слабой ссылки, то выходим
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
